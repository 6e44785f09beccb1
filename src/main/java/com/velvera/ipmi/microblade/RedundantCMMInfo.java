package com.velvera.ipmi.microblade;

import java.nio.charset.StandardCharsets;

import com.velvera.ipmi.IPMILanCommand;

/** The other CMM: firmware version (8 characters), firmware build time (20) and MAC address. */
public class RedundantCMMInfo {
	final byte[] raw;

	RedundantCMMInfo(byte[] raw) {
		// raw is kept as given, and every getter reads it when called.
		this.raw = raw;
	}

	public String getVersion() {
		// trim drops the spaces and NULs that pad the fixed 8-byte field.
		return new String(raw, 0, 8, StandardCharsets.ISO_8859_1).trim();
	}

	public String getFWbuildTime() {
		return new String(raw, 8, 20, StandardCharsets.ISO_8859_1).trim();
	}

	/**
	 * Version is bytes 0 to 7 and build time 8 to 27, so the MAC starts at 28.
	 */
	public String getMac() {
		return IPMILanCommand.mac(raw, 28);
	}
}
