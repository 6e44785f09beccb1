/*
 * Identifies controller families and reaches devices behind a controller. Master Write-Read goes
 * out as a raw message (netFn 06h, command 52h) through the session interface, and the system GUID
 * can be read inside a session or, by address alone, outside one. The family checks compare GUID
 * bytes 14 and 15, read most significant first, against each mark.
 */
package com.velvera.ipmi;

public class IPMIMessagingCommand extends IPMICommand {

	/**
	 * Each controller family ends its system GUID with a two-byte family mark (bytes 14 and 15).
	 */
	static final int ATEN = 0x5E01, ATEN_ASPEED = 0x5E02, ATEN_SUPERBLADE = 0x5E03, MICROBLADE_NODE = 0x5E04,
			MICROBLADE_CMM = 0x5E05, SAS3_946E90 = 0x5E06, AST2400 = 0x5E07, AST2500 = 0x5E08, P8DTU = 0x5E09,
			AMI_X9 = 0x5E0A, OSA = 0x5E0B;

	public IPMIMessagingCommand(IPMIInterface ipmiInterface) {
		super(ipmiInterface);
	}

	/**
	 * Master Write-Read on private bus `bus`: writes data to slaveAddr, then reads readCount bytes.
	 */
	public IPMIMessage masterWriteReadCommand(byte bus, byte slaveAddr, byte readCount, byte[] data) {
		byte[] request = new byte[3 + data.length];
		// The bus number goes in bits 1 and up with bit 0 set, so bus 2 gives 05h.
		request[0] = (byte) (bus << 1 | 1);
		request[1] = slaveAddr;
		request[2] = readCount;
		System.arraycopy(data, 0, request, 3, data.length);
		IPMIMessage message = new IPMIMessage();
		message.setCommandAndData((byte) (0x06 << 2), (byte) 0x52, request);
		// Unlike request, the reply comes back as is, its completion code unchecked, and null when
		// none comes.
		return ipmiInterface.send(message);
	}

	public byte[] getSystemGUID() throws IPMIException {
		return request(0x06, 0x37);
	}

	/**
	 * Get System GUID outside a session; null when the device does not answer.
	 */
	public static byte[] getSystemGUIDByIP(String ip) {
		IPMIInterfaceConfig config = new IPMIInterfaceConfig();
		config.setIp(ip);
		// Only the address is set, so the other settings keep their defaults.
		IPMIMessage response = RMCPPlusSession.sendOutsideSession(config, (byte) (0x06 << 2), (byte) 0x37, new byte[0]);
		return response == null || response.completionCode != 0 ? null : response.data;
	}

	static boolean isFamily(byte[] guid, int mark) {
		// Anything but a 16-byte GUID fails, so a null from getSystemGUIDByIP matches no family;
		// bytes 5Eh 04h give 5E04h, the MicroBlade node mark.
		return guid != null && guid.length == 16 && ((guid[14] & 0xFF) << 8 | (guid[15] & 0xFF)) == mark;
	}

	public static boolean isATENGUID(byte[] guid) { return isFamily(guid, ATEN); }
	public static boolean isATENAspeedGUID(byte[] guid) { return isFamily(guid, ATEN_ASPEED); }
	public static boolean isATENSuperBladeGUID(byte[] guid) { return isFamily(guid, ATEN_SUPERBLADE); }
	public static boolean isMicroBladeNodeGUID(byte[] guid) { return isFamily(guid, MICROBLADE_NODE); }
	public static boolean isMicroBladeCMMGUID(byte[] guid) { return isFamily(guid, MICROBLADE_CMM); }
	public static boolean isSAS3_946E90GUID(byte[] guid) { return isFamily(guid, SAS3_946E90); }
	public static boolean isAST2400GUID(byte[] guid) { return isFamily(guid, AST2400); }
	public static boolean isAST2500GUID(byte[] guid) { return isFamily(guid, AST2500); }
	public static boolean isP8DTUGUID(byte[] guid) { return isFamily(guid, P8DTU); }
	public static boolean isAMIX9GUID(byte[] guid) { return isFamily(guid, AMI_X9); }
	public static boolean isOSAGUID(byte[] guid) { return isFamily(guid, OSA); }
}
