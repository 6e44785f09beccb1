package com.velvera.ipmi;

public class IPMIChassisCommand extends IPMICommand {
	public IPMIChassisCommand(IPMIInterface ipmiInterface) {
		super(ipmiInterface);
	}

	/** Get Chassis Status: bit 0 of the current power state. */
	public boolean isPowerOn() throws IPMIException {
		return (request(0x00, 0x01)[0] & 0x01) != 0;
	}
}
