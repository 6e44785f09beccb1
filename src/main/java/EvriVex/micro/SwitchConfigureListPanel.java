/*
 * Lists a switch module's presence, power, UID LED and health; the constructor and each later
 * update call fill the rows the same way.
 */
package EvriVex.micro;

import EvriVex.CMMSessionPanel;

import com.velvera.ipmi.microblade.SwitchInfo;

/** A switch module's state as the CMM reports it. */
public class SwitchConfigureListPanel extends InfoTablePanel {
	public SwitchConfigureListPanel(SwitchInfo switchInfo, CMMSessionPanel cmmSessionPanel) {
		update(switchInfo);
	}

	public void update(SwitchInfo info) {
		// Any nonzero error code reads Error.
		show(new String[][] { { "Present", info.isPresent() ? "Yes" : "No" }, { "Power", power(info.getPowerStatus()) },
				{ "UID LED", info.getUid() ? "On" : "Off" }, { "Health", info.error == 0 ? "Normal" : "Error" } });
	}
}
