package com.velvera.ipmi.microblade;

import java.util.Arrays;

import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.IPMILanCommand;

/**
 * One node as the CMM reports it: flags (bit 0 initialized), power status, UID, error, board ID,
 * BMC IP, mask and gateway, power in watts, LAN mode, server name and the BMC's account.
 */
public class NodeSensorInfo {
	final int bladeIndex, index;
	final byte[] raw;
	public byte[] boardId;

	NodeSensorInfo(int bladeIndex, int index, byte[] raw) {
		this.bladeIndex = bladeIndex;
		this.index = index;
		// Padding to 73 bytes keeps every getter in range on a short reply: the last field, the
		// password, ends at 53 + 20 = 73. Missing bytes read as 0.
		this.raw = Arrays.copyOf(raw, 73);
		// Bytes 4 and 5. This is a copy, so changing it does not change raw.
		boardId = Arrays.copyOfRange(this.raw, 4, 6);
	}

	boolean initialized() {
		return (raw[0] & 0x01) != 0;
	}

	/** 0 off, 1 on, 2 failure */
	public int getPowerStatus() { return raw[1]; }
	/** 2 when the UID LED is on */
	public int getUid() { return raw[2]; }
	/** 0 when there is none */
	public int error() { return raw[3]; }

	/** "" when the node has no BMC address. */
	public String getBMCIP() {
		// Only the IP checks the initialized bit. The mask and gateway are read whatever the flags
		// say.
		return initialized() ? address(6) : "";
	}

	public String getBMCMask() { return address(10); }
	public String getBMCGateway() { return address(14); }
	public int getCurPower() { return ByteUtility.twoBytesToIntLSB(raw, 18); }
	/**
	 * The fixed fields follow one another: name 21 to 36, user 37 to 52, password 53 to 72.
	 */
	public String getServerName() { return text(21, 16); }
	public String getDecryptedUsername() { return text(37, 16); }
	public String getDecryptedPassword() { return text(53, 20); }
	public int getBladeIndex() { return bladeIndex; }
	/** The node's index in its blade, 0 to 3. */
	public int getIndex() { return index; }

	String address(int off) {
		return IPMILanCommand.dotted(raw, off);
	}

	String text(int off, int length) {
		return ByteUtility.zeroEndedString(raw, off, length);
	}
}
