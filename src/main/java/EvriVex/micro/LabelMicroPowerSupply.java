package EvriVex.micro;

import com.velvera.ipmi.microblade.MicroBladeEntity;
import com.velvera.ipmi.microblade.PowerSupplyInfo;

import java.awt.Dimension;
import java.awt.Graphics;
import java.util.Observable;

import javax.swing.SwingUtilities;

/** A power supply tile; a click opens the power supply's card "P<number>". */
public class LabelMicroPowerSupply extends LabelMicroBladeComponent {
	final boolean top;

	/** top: a supply of the upper row (0 to 3), whose icons sit at its top edge. */
	public LabelMicroPowerSupply(boolean top) {
		this.top = top;
		setPreferredSize(new Dimension(56, 26));
		setMinimumSize(getPreferredSize());
		openCardOnClick("P");
	}

	@Override
	public void paintComponent(Graphics g) {
		// The label is one-based, so number 0 draws as "PS1".
		paintModule(g, "PS" + (number + 1), top);
	}

	@Override
	public void update(Observable o) {
		super.update(o);
		// number must be below the length of the entity's power supply array, or this throws.
		PowerSupplyInfo info = ((MicroBladeEntity) o).getPowerSupplyInfos()[number];
		// Labels are changed on the event thread. Any nonzero error shows the alert, and supplies
		// get no UID mark here.
		SwingUtilities.invokeLater(() -> {
			setPowerStatus(info.powerStatus);
			setAlertVisible(info.error != 0);
		});
	}
}
