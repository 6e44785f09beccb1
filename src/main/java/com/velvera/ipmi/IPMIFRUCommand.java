/*
 * Reads a controller's FRU inventory: asks its size, reads it in pieces of at most 32 bytes, and
 * parses the joined bytes into FRUInfo.
 */
package com.velvera.ipmi;

public class IPMIFRUCommand extends IPMICommand {
	public IPMIFRUCommand(IPMIInterface ipmiInterface) {
		super(ipmiInterface);
	}

	/** Reads the whole FRU inventory in 32-byte pieces; null on failure. */
	public FRUInfo getFRUData(byte fruId) {
		try {
			int size = ByteUtility.twoBytesToIntLSB(request(0x0A, 0x10, fruId));
			byte[] data = new byte[size];
			for (int at = 0; at < size;) {
				byte[] piece = request(0x0A, 0x11, fruId, (byte) at, (byte) (at >> 8), (byte) Math.min(32, size - at));
				int count = Math.min(piece[0] & 0xFF, size - at);
				// A zero count would never advance at, so it ends the read.
				if (count == 0)
					return null;
				System.arraycopy(piece, 1, data, at, count);
				at += count;
			}
			return new FRUInfo(data);
		} catch (IPMIException | RuntimeException ex) {
			return null;
		}
	}
}
