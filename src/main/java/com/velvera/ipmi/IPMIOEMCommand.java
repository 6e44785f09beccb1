package com.velvera.ipmi;

/**
 * OEM queries of network function 30h, command 70h, picked by a group byte and a function byte.
 */
public class IPMIOEMCommand extends IPMICommand {
	public IPMIOEMCommand(IPMIInterface ipmiInterface) {
		super(ipmiInterface);
	}

	/** OEM 30h/70h, group 69h: the board ID, two bytes. */
	public byte[] getBoardModelByte() throws IPMIException {
		// Returns the reply bytes as they come; nothing here checks that two bytes arrived.
		return request(0x30, 0x70, (byte) 0x69, (byte) 0x00);
	}
}
