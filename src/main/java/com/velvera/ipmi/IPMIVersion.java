package com.velvera.ipmi;

public class IPMIVersion {
	/**
	 * Asks the device for its channel authentication capabilities outside a session. Returns a
	 * session controller for a device that speaks IPMI v2.0 (RMCP+), or null when none answers.
	 */
	public static ISessionController getSessionController(IPMIInterfaceConfig config) {
		// NetFn App (06h) in bits 7:2 with LUN 0, and command 38h, Get Channel Authentication
		// Capabilities.
		IPMIMessage capabilities = RMCPPlusSession.sendOutsideSession(config, (byte) (0x06 << 2), (byte) 0x38,
				new byte[] { (byte) 0x8E, config.privilege });
		if (capabilities == null || capabilities.completionCode != 0 || capabilities.data.length < 4)
			return null;
		// extended capabilities present, and IPMI v2.0 connections supported
		if ((capabilities.data[1] & 0x80) == 0 || (capabilities.data[3] & 0x02) == 0)
			return null;
		return new RMCPPlusSession();
	}
}
