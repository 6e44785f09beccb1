package com.velvera.ipmi;

public class IPMIX9BIOSOEMCommand extends IPMICommand {
	public IPMIX9BIOSOEMCommand(IPMIInterface ipmiInterface) {
		super(ipmiInterface);
	}

	/** OEM 30h/70h, group 6Ah: whether the BMC can update the BIOS out of band. */
	public boolean checkIfSupportBIOSUpdate() throws IPMIException {
		// Only a first reply byte of exactly 1 counts as support.
		return request(0x30, 0x70, (byte) 0x6A, (byte) 0x00)[0] == 1;
	}
}
