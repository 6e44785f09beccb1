package EvriVex.micro;

import com.velvera.ipmi.microblade.MicroBladeEntity;
import com.velvera.ipmi.microblade.SwitchInfo;

import java.awt.Dimension;
import java.awt.Graphics;
import java.util.Observable;

import javax.swing.SwingUtilities;

/** A switch tile; a click opens the switch's card "S<number>". */
public class LabelMicroBladeSwitch extends LabelMicroBladeComponent {
	final boolean top;

	/** top: switch 0 or 1, whose icons sit at its top edge. */
	public LabelMicroBladeSwitch(boolean top) {
		this.top = top;
		setPreferredSize(new Dimension(56, 26));
		setMinimumSize(getPreferredSize());
		openCardOnClick("S");
	}

	@Override
	public void paintComponent(Graphics g) {
		// The label is one-based, so number 0 draws as "SW1". top puts the icons at the upper
		// edge.
		paintModule(g, "SW" + (number + 1), top);
	}

	@Override
	public void update(Observable o) {
		super.update(o);
		// number indexes the entity's switch array directly, so it must be below that array's
		// length.
		SwitchInfo info = ((MicroBladeEntity) o).getSwitchInfos()[number];
		// Labels are changed only on the event thread. Any nonzero error code shows the alert.
		SwingUtilities.invokeLater(() -> {
			setPowerStatus(info.getPowerStatus());
			setUidVisible(info.getUid());
			setAlertVisible(info.error != 0);
		});
	}
}
