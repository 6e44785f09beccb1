package com.velvera.ipmi.microblade;

/** One switch module: presence, power status, UID LED and error. */
public class SwitchInfo {
	final byte[] raw;
	public int error;

	SwitchInfo(byte[] raw) {
		this.raw = raw;
		// error is read once, here. The other getters read raw on each call.
		error = raw[3];
	}

	public boolean isPresent() { return raw[0] != 0; }
	public int getPowerStatus() { return raw[1]; }
	public boolean getUid() { return raw[2] != 0; }
}
