package com.velvera.ipmi;

public class IPMIChassisCommand extends IPMICommand {
	public IPMIChassisCommand(IPMIInterface ipmiInterface) {
		super(ipmiInterface);
	}

	/** Get Chassis Status: bit 0 of the current power state. */
	public boolean isPowerOn() throws IPMIException {
		// Byte 0 of the reply is the current power state, and only bit 0 is read.
		return (request(0x00, 0x01)[0] & 0x01) != 0;
	}

	/** Chassis Control: 0 down, 1 up, 2 cycle, 3 hard reset, 5 soft shutdown. */
	boolean control(int action) {
		// Any failure becomes false, and the completion code is not passed on.
		try {
			request(0x00, 0x02, (byte) action);
			return true;
		} catch (IPMIException ex) {
			return false;
		}
	}

	public boolean powerDown() { return control(0); }
	public boolean powerUp() { return control(1); }
	public boolean powerCycle() { return control(2); }
	public boolean reset() { return control(3); }
	public boolean softShutdown() { return control(5); }
}
