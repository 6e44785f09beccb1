package com.velvera.ipmi;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * The MicroBlade CMM's OEM commands (network function 30h, command 70h, group 6Eh): queries of the
 * chassis modules, and node power, UID, name and BMC LAN settings addressed by blade and node.
 */
public class IPMIMicroBladeOEMCommand extends IPMICommand {
	/**
	 * Query function numbers; the index bytes of query follow them.
	 */
	public static final int NODE = 0x00, BLADE = 0x01, POWER_SUPPLY = 0x02, SWITCH = 0x03, CMM2CMM = 0x04, REDUNDANT_CMM = 0x05;
	static final int SET_POWER = 0x10, SET_UID = 0x11, SET_NAME = 0x12, SET_LAN_MODE = 0x13, SET_IP = 0x14, SET_MASK = 0x15,
			SET_GATEWAY = 0x16;
	/** Offset of the LAN mode (1 static, 2 DHCP) in a node record. */
	static final int NODE_LAN_MODE = 20;

	public IPMIMicroBladeOEMCommand(IPMIInterface ipmiInterface) {
		super(ipmiInterface);
	}

	/** The raw reply of a query function, for the records of com.velvera.ipmi.microblade. */
	public byte[] query(int function, int... index) throws IPMIException {
		// The request is group 6Eh, the function, then one byte per index. Each index keeps only
		// its low 8 bits.
		byte[] data = new byte[2 + index.length];
		data[0] = 0x6E;
		data[1] = (byte) function;
		for (int i = 0; i < index.length; i++)
			data[2 + i] = (byte) index[i];
		return request(0x30, 0x70, data);
	}

	byte[] set(int function, int blade, int node, byte... value) throws IPMIException {
		// A set request is the group, function, blade and node, then the value bytes.
		byte[] data = new byte[4 + value.length];
		data[0] = 0x6E;
		data[1] = (byte) function;
		data[2] = (byte) blade;
		data[3] = (byte) node;
		System.arraycopy(value, 0, data, 4, value.length);
		return request(0x30, 0x70, data);
	}

	/** option: 0 off, 1 on, 2 cycle, 3 reset, 5 graceful shutdown, 24 AC cycle */
	public void setNodeStatus(int blade, int node, int option) throws IPMIException {
		set(SET_POWER, blade, node, (byte) option);
	}

	/** 1 turns the UID LED on, 0 off. */
	public boolean setNodeUIDLED(int blade, int node, byte on) throws IPMIException {
		set(SET_UID, blade, node, on);
		// Returns true whenever no exception was thrown.
		return true;
	}

	/**
	 * ISO-8859-1 gives one byte per char, so the name is cut to its first 16 chars. Chars outside
	 * that charset become '?'.
	 */
	public boolean setNodeName(int blade, int node, String name) {
		try {
			set(SET_NAME, blade, node, Arrays.copyOf(name.getBytes(StandardCharsets.ISO_8859_1), Math.min(16, name.length())));
			return true;
		} catch (IPMIException ex) {
			return false;
		}
	}

	/** "DHCP" or "Static". */
	public String getNodeLanDHCP(int blade, int node) throws IPMIException {
		// Every mode byte other than 2 reads as Static, unknown values included. A reply shorter
		// than 21 bytes throws.
		return query(NODE, blade, node)[NODE_LAN_MODE] == 2 ? "DHCP" : "Static";
	}

	/** 1 static, 2 DHCP */
	public boolean setNodeLanDHCP(int blade, int node, int mode) throws IPMIException {
		set(SET_LAN_MODE, blade, node, (byte) mode);
		return true;
	}

	public boolean setNodeLanIP(int blade, int node, String ip) throws IPMIException {
		return setAddress(SET_IP, blade, node, ip);
	}

	public boolean setNodeLanSubnetMask(int blade, int node, String mask) throws IPMIException {
		return setAddress(SET_MASK, blade, node, mask);
	}

	public boolean setNodeLanGateway(int blade, int node, String gateway) throws IPMIException {
		return setAddress(SET_GATEWAY, blade, node, gateway);
	}

	boolean setAddress(int function, int blade, int node, String address) throws IPMIException {
		// Only a valid dotted quad is sent. Anything else returns false without a request.
		if (!IPMILanCommand.isIPAddress(address))
			return false;
		set(function, blade, node, IPMILanCommand.quad(address));
		return true;
	}
}
