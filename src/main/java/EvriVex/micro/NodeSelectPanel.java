package EvriVex.micro;

import com.velvera.ipmi.microblade.MicroBladeEntity;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * The chassis front: a tile per node, in two rows (A and B) of 14 blades with 4 nodes each. A
 * node shows when its blade is present and the node has come up.
 */
public class NodeSelectPanel extends JPanel implements Observer {
	final LabelMicroBladeNode[] nodes = new LabelMicroBladeNode[NodeStatusPanel.numberOfNodes];
	final MicroBladeEntity microbladeEntity;

	public NodeSelectPanel(MicroBladeEntity microbladeEntity, NodeStatusPanel nodestatusPanel) {
		this.microbladeEntity = microbladeEntity;
		// Two rows of 14 blade panels, filled row by row.
		setLayout(new GridLayout(2, 14, 2, 2));
		// Node i sits on blade i / 4. Blades 0 to 13 are titled A1 to A14, and the rest B1 onward.
		for (int blade = 0; blade < nodes.length / 4; blade++) {
			JPanel bladePanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 1, 0));
			bladePanel.setBorder(new TitledBorder((blade < 14 ? "A" : "B") + (blade % 14 + 1)));
			for (int i = blade * 4; i < blade * 4 + 4; i++) {
				nodes[i] = new LabelMicroBladeNode();
				nodestatusPanel.componentGroup.add(nodes[i]);
				nodes[i].setComponentGroup(nodestatusPanel.componentGroup);
				nodes[i].setNodestatusPanel(nodestatusPanel);
				nodes[i].setNumber(i);
				bladePanel.add(nodes[i]);
			}
			add(bladePanel);
		}
		// Fills the tiles once before any change notice arrives.
		update(microbladeEntity, null);
	}

	public void update(Observable o, Object arg) {
		for (int i = 0; i < nodes.length; i++) {
			// Both arrays are read for every tile, so they must cover nodes.length / 4 blades and
			// nodes.length nodes.
			nodes[i].setExist(microbladeEntity.getBladeRemoteInfos()[i / 4].isPresent()
					&& microbladeEntity.getNodeStatusInfos()[i].initialized());
			nodes[i].update(microbladeEntity);
		}
	}
}
