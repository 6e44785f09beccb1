/*
 * Shows a node's settings as label and value rows, filled once at construction.
 */
package EvriVex.micro;

import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.microblade.NodeSensorInfo;

/** A node's configuration as the CMM reports it. */
public class NodeConfigureListPanel extends InfoTablePanel {
	public NodeConfigureListPanel(NodeSensorInfo info) {
		// Masking with FFFFh undoes the sign from twoBytesToInt, so bytes 80h 00h show as 8000h;
		// blade and node indexes show one-based.
		show(new String[][] { { "Server Name", info.getServerName() }, { "BMC IP", info.getBMCIP() },
				{ "BMC Subnet Mask", info.getBMCMask() }, { "BMC Gateway", info.getBMCGateway() },
				{ "Board ID", String.format("%04Xh", ByteUtility.twoBytesToInt(info.boardId) & 0xFFFF) },
				{ "Blade / Node", (info.getBladeIndex() + 1) + " / " + (info.getIndex() + 1) } });
	}
}
