package com.velvera.ipmi;

import java.nio.charset.StandardCharsets;

/** The CMM firmware's OEM text queries (network function 30h, command 70h, group 6Dh). */
public class IPMIRaritanOEMCommand extends IPMICommand {
	public IPMIRaritanOEMCommand(IPMIInterface ipmiInterface) {
		super(ipmiInterface);
	}

	/** 1 the firmware version, 2 its tag; null on failure. */
	public String getFirmwareVersionFromIPMI(int which) {
		try {
			// ISO-8859-1 maps every byte to one char, so any reply decodes. trim drops the spaces
			// and control bytes around the text.
			return new String(request(0x30, 0x70, (byte) 0x6D, (byte) which), StandardCharsets.ISO_8859_1).trim();
		} catch (IPMIException ex) {
			return null;
		}
	}
}
