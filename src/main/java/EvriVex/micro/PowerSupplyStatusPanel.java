package EvriVex.micro;

import EvriVex.CMMSessionPanel;
import EvriVex.blade.JFanPanel;

import com.velvera.ipmi.microblade.PowerSupplyInfo;
import com.velvera.ipmi.microblade.SystemMiscInfo;

import java.awt.BorderLayout;

import javax.swing.SwingUtilities;

/**
 * One power supply's state, with its fan speed on a meter that runs to 15000 RPM and turns red
 * below 1000 RPM; N/A when the supply reports no reading.
 */
public class PowerSupplyStatusPanel extends InfoTablePanel {
	static final int LOW_RPM = 1000, FULL_SCALE_RPM = 15000;
	final JFanPanel fanPanel = new JFanPanel();

	public PowerSupplyStatusPanel(CMMSessionPanel cmmSessionPanel, int psIndex) {
		// The low mark goes in as a meter position: meter(1000) is 1000 * 255 / 15000 = 17.
		fanPanel.init("Fan " + (psIndex + 1), (byte) 0, meter(LOW_RPM), "0", String.valueOf(LOW_RPM));
		add(fanPanel, BorderLayout.EAST);
		update(cmmSessionPanel.microbladeEntity.getPowerSupplyInfos()[psIndex], cmmSessionPanel.microbladeEntity.getSystemMiscInfo());
	}

	public void update(PowerSupplyInfo info, SystemMiscInfo systemMiscInfo) {
		// A speed of 0 or less counts as no reading, so the table shows N/A.
		show(new String[][] { { "Present", info.isPresent() ? "Yes" : "No" }, { "Power", power(info.powerStatus) },
				{ "Health", info.error == 0 ? "Normal" : "Error" },
				{ "Fan Speed", info.getFanSpeed() > 0 ? info.getFanSpeed() + " RPM" : "N/A" } });
		// The table is filled on the calling thread, while the meter changes on the event thread.
		SwingUtilities.invokeLater(() -> {
			if (info.getFanSpeed() > 0)
				fanPanel.updateValue(meter(info.getFanSpeed()), String.valueOf(info.getFanSpeed()));
			else
				fanPanel.setNA();
		});
	}

	/** The meter's needle position, 0 to 255 over the full scale. */
	static byte meter(int rpm) {
		// Multiplying first keeps small speeds: 6000 RPM gives 6000 * 255 / 15000 = 102. Speeds
		// above 15000 hold at 255, which the cast turns into the byte -1.
		return (byte) Math.min(255, rpm * 255 / FULL_SCALE_RPM);
	}
}
