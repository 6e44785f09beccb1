package com.velvera.ipmi;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Get and Set LAN Configuration Parameters of LAN channel 1 (IPMI v2.0, table 23-4). The getters
 * return null (or -1 and 0) when the device does not answer.
 */
public class IPMILanCommand extends IPMICommand {
	/**
	 * Every parameter here is read from and written to channel 1 only.
	 */
	static final int CHANNEL = 1;
	static final int IP_SOURCE = 4, IP = 3, MAC = 5, SUBNET_MASK = 6, GATEWAY = 12, COMMUNITY = 16, DESTINATIONS = 17,
			DESTINATION_TYPE = 18, DESTINATION_ADDRESS = 19;

	public IPMILanCommand(IPMIInterface ipmiInterface) {
		super(ipmiInterface);
	}

	/** A dotted quad of four numbers from 0 to 255. */
	public static boolean isIPAddress(String ip) {
		return ip != null && ip.matches("((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");
	}

	/** The parameter's data, after the revision byte. */
	byte[] get(int parameter, int set) throws IPMIException {
		// The request is channel, parameter, set selector, then block selector 0. Bit 7 of the
		// channel byte is 0, so the data comes back and not only the revision.
		byte[] reply = request(0x0C, 0x02, (byte) CHANNEL, (byte) parameter, (byte) set, (byte) 0);
		// Byte 0 of the reply is the parameter revision. It is dropped so that index 0 is the
		// first data byte.
		return Arrays.copyOfRange(reply, 1, reply.length);
	}

	boolean set(int parameter, byte... data) {
		// A set request is the channel, the parameter, then the data.
		byte[] request = new byte[2 + data.length];
		request[0] = CHANNEL;
		request[1] = (byte) parameter;
		System.arraycopy(data, 0, request, 2, data.length);
		try {
			request(0x0C, 0x01, request);
			return true;
		} catch (IPMIException ex) {
			// false covers both a missing reply and any nonzero completion code.
			return false;
		}
	}

	String address(int parameter) {
		try {
			return dotted(get(parameter, 0), 0);
		} catch (IPMIException ex) {
			return null;
		}
	}

	/** Four bytes from off as a dotted quad. */
	public static String dotted(byte[] b, int off) {
		return (b[off] & 0xFF) + "." + (b[off + 1] & 0xFF) + "." + (b[off + 2] & 0xFF) + "." + (b[off + 3] & 0xFF);
	}

	static byte[] quad(String ip) {
		int v = ByteUtility.ipToInt(ip);
		return new byte[] { (byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v };
	}

	public String getIP() { return address(IP); }
	public String getSubnetMask() { return address(SUBNET_MASK); }
	public String getGatewayIP() { return address(GATEWAY); }
	public boolean setIP(String ip) { return set(IP, quad(ip)); }
	public boolean setSubnetMask(String mask) { return set(SUBNET_MASK, quad(mask)); }
	public boolean setGatewayIP(String gateway) { return set(GATEWAY, quad(gateway)); }

	/** The MAC address as 02:00:00:0A:0B:0C. */
	public String getMAC2Ex() throws IPMIException {
		return mac(get(MAC, 0), 0);
	}

	/** Six bytes from off as a MAC address, 02:00:00:0A:0B:0C. */
	public static String mac(byte[] b, int off) {
		StringBuilder s = new StringBuilder();
		for (int i = off; i < off + 6; i++)
			s.append(i == off ? "" : ":").append(ByteUtility.byteToHex(b[i]));
		return s.toString();
	}

	public String getMAC() {
		try {
			return getMAC2Ex();
		} catch (IPMIException ex) {
			return null;
		}
	}

	/** 1 static, 2 DHCP, 5 DHCP failover (MicroBlade); -1 when unknown. */
	public int getLanSettingType() {
		try {
			// Only bits 3:0 hold the address source, so the upper bits are masked off.
			return get(IP_SOURCE, 0)[0] & 0x0F;
		} catch (IPMIException ex) {
			return -1;
		}
	}

	public boolean setLanSettingType(byte type) {
		return set(IP_SOURCE, type);
	}

	public String getCommunityString() {
		try {
			byte[] community = get(COMMUNITY, 0);
			// Trailing zero padding is cut off at the first zero byte.
			return ByteUtility.zeroEndedString(community, 0, community.length);
		} catch (IPMIException ex) {
			return null;
		}
	}

	public boolean setCommunityString(String community) {
		// Always sent as 18 bytes, padded with zeros or cut: a 20-char string loses its last 2.
		// Chars outside ISO-8859-1 become '?'.
		return set(COMMUNITY, Arrays.copyOf(community.getBytes(StandardCharsets.ISO_8859_1), 18));
	}

	public int getNumberOfDestination() {
		try {
			// Bits 3:0 hold the destination count, which is also 0 when the read fails.
			return get(DESTINATIONS, 0)[0] & 0x0F;
		} catch (IPMIException ex) {
			return 0;
		}
	}

	/** The alerting IP address of a destination. */
	public String getDestinationIP(byte index) {
		try {
			// The data starts with set selector, address format and gateway selector, so the IP
			// begins at offset 3.
			return dotted(get(DESTINATION_ADDRESS, index), 3);
		} catch (IPMIException ex) {
			return null;
		}
	}

	/** Destination address: IPv4, default gateway, then the alerting IP and MAC. */
	public boolean setDesitnationIPandMAC(byte index, String ip, String mac) {
		// The 13 bytes are the selector, format 0, gateway 0, the IP at 3 to 6 and the MAC at 7 to
		// 12.
		byte[] data = new byte[13];
		data[0] = index;
		System.arraycopy(quad(ip), 0, data, 3, 4);
		// The MAC needs at least six colon-separated hex parts, or this throws.
		String[] octets = mac.split(":");
		for (int i = 0; i < 6; i++)
			data[7 + i] = (byte) Integer.parseInt(octets[i], 16);
		return set(DESTINATION_ADDRESS, data);
	}

	/** Destination type: PET trap without acknowledge, 1 s timeout, 3 retries. */
	public boolean setDefaultPEFDestinationType(byte index) {
		return set(DESTINATION_TYPE, index, (byte) 0x00, (byte) 0x01, (byte) 0x03);
	}
}
