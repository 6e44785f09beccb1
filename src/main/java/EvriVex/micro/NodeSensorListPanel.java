/*
 * Lists a node's power, draw, UID LED and health; the constructor fills the rows and update
 * refills them.
 */
package EvriVex.micro;

import com.velvera.ipmi.microblade.NodeSensorInfo;

/** A node's readings as the CMM reports them. */
public class NodeSensorListPanel extends InfoTablePanel {
	public NodeSensorListPanel(NodeSensorInfo nodesensorInfo) {
		update(nodesensorInfo);
	}

	public void update(NodeSensorInfo info) {
		// Only a UID value of 2 reads On.
		show(new String[][] { { "Power", power(info.getPowerStatus()) }, { "Power Consumption", info.getCurPower() + " W" },
				{ "UID LED", info.getUid() == 2 ? "On" : "Off" }, { "Health", info.error() == 0 ? "Normal" : "Error" } });
	}
}
