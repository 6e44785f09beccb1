package com.velvera.ipmi.microblade;

import com.velvera.ipmi.ByteUtility;

/** One power supply: presence, power status, error, and its fan speed in RPM (0 when unknown). */
public class PowerSupplyInfo {
	final boolean present;
	public int powerStatus;
	public int error;
	final int fanSpeed;

	PowerSupplyInfo(byte[] raw) {
		// Any nonzero byte counts as present.
		present = raw[0] != 0;
		powerStatus = raw[1];
		error = raw[2];
		// Reads bytes 3 and 4, so raw needs at least five bytes.
		fanSpeed = ByteUtility.twoBytesToIntLSB(raw, 3);
	}

	public boolean isPresent() {
		return present;
	}

	public int getFanSpeed() {
		return fanSpeed;
	}
}
