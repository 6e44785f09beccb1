package com.velvera.ipmi;

/** The reply to Get SDR Repository Info. */
public class SDRInfo {
	final byte[] data;

	SDRInfo(byte[] data) {
		this.data = data;
	}

	public int getRecordCount() {
		// Record count, LSB first, at bytes 1 and 2 of the reply.
		return ByteUtility.twoBytesToIntLSB(data, 1);
	}
}
