package com.velvera.ipmi.microblade;

/**
 * The CMM this session reaches and its partner: its slot (0 or 1), then flags: master, other CMM
 * present, other CMM alive, LAN between them ready, data synchronized.
 */
public class CMM2CMMInfo {
	public int cmmSlot;
	final int flags;

	CMM2CMMInfo(byte[] raw) {
		// raw needs at least two bytes; only the bits tested below are read from flags.
		cmmSlot = raw[0];
		flags = raw[1];
	}

	public boolean isMaster() { return (flags & 0x01) != 0; }
	public boolean isOtherCMMPresent() { return (flags & 0x02) != 0; }
	public boolean isOtherCMMAlive() { return (flags & 0x04) != 0; }
	public boolean isLanReady() { return (flags & 0x08) != 0; }
	public boolean isDataSync() { return (flags & 0x10) != 0; }
}
