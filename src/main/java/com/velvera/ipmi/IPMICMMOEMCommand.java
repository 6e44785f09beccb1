package com.velvera.ipmi;

/** The blade CMM's OEM commands (network function 30h, command 70h, group 6Bh). */
public class IPMICMMOEMCommand extends IPMICommand {
	public IPMICMMOEMCommand(IPMIInterface ipmiInterface) {
		super(ipmiInterface);
	}

	/** 0 Enterprise, 1 Office */
	public byte getBladeMode() throws IPMIException {
		// The mode is the first reply byte, so an empty reply throws.
		return request(0x30, 0x70, (byte) 0x6B, (byte) 0x00)[0];
	}

	public boolean setBladeMode(byte mode) throws IPMIException {
		// Returns true only on success; a failure throws instead of returning false.
		request(0x30, 0x70, (byte) 0x6B, (byte) 0x01, mode);
		return true;
	}
}
