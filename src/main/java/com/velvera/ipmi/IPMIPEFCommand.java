package com.velvera.ipmi;

/** Set PEF Configuration Parameters (IPMI v2.0, section 30). */
public class IPMIPEFCommand extends IPMICommand {
	static final int EVENT_FILTER_TABLE = 6, ALERT_POLICY_TABLE = 9;

	public IPMIPEFCommand(IPMIInterface ipmiInterface) {
		super(ipmiInterface);
	}

	/**
	 * Network function 04h, command 12h. Any IPMI failure becomes false, so the caller cannot tell
	 * why a set failed.
	 */
	boolean set(byte... data) {
		try {
			request(0x04, 0x12, data);
			return true;
		} catch (IPMIException ex) {
			return false;
		}
	}

	/** An enabled filter that sends an alert with the policy for every event of any sensor. */
	public boolean setDefaultEventFilterTableEntry(byte entry, byte policyNo) {
		// The parameter selector followed by a 21-byte filter entry; bytes not set below stay
		// zero.
		byte[] data = new byte[22];
		data[0] = EVENT_FILTER_TABLE;
		data[1] = entry;
		data[2] = (byte) 0x80; // enabled
		data[3] = 0x01; // alert
		data[4] = policyNo;
		// FFh is the wildcard in bytes 6 to 12, so the filter matches every event.
		for (int i = 6; i <= 12; i++)
			data[i] = (byte) 0xFF; // any generator, sensor type, sensor, trigger and offset
		return set(data);
	}

	/** An enabled entry of the policy that always alerts the destination over LAN channel 1. */
	public boolean setDefaultAlertPolicyTableEntry(byte entry, byte policyNo, byte destIndex) {
		// Byte 2 is the policy number in the high nibble with enable bit 08h. Byte 3 is channel 1
		// in the high nibble and the destination index in the low one.
		return set((byte) ALERT_POLICY_TABLE, entry, (byte) (policyNo << 4 | 0x08), (byte) (1 << 4 | destIndex), (byte) 0);
	}
}
