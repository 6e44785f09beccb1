package com.velvera.ipmi;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ByteUtility {

	/** Writes v into dst[off] and dst[off+1], least significant byte first. */
	public static void intTo2Bytes(byte[] dst, int off, int v) {
		// The casts keep 8 bits each and drop bits above 16: 0x12345 writes 45h then 23h.
		dst[off] = (byte) v;
		dst[off + 1] = (byte) (v >> 8);
	}

	/** {0x50, 0x00} gives 80. */
	public static int twoBytesToIntLSB(byte[] b) {
		return twoBytesToIntLSB(b, 0);
	}

	public static int twoBytesToIntLSB(byte[] b, int off) {
		// Masking with 0xFF stops sign extension, so bytes FFh 00h give 255, not -1.
		return (b[off] & 0xFF) | (b[off + 1] & 0xFF) << 8;
	}

	/** Most significant byte first, signed: {0x80, 0x00} gives -32768. */
	public static int twoBytesToInt(byte[] b) {
		// The short cast sign-extends bit 15. Mask with 0xFFFF for an unsigned value.
		return (short) ((b[0] & 0xFF) << 8 | (b[1] & 0xFF));
	}

	public static int fourBytesToIntByLSBFirst(byte[] b) {
		return fourBytesToIntByLSBFirst(b, 0);
	}

	public static int fourBytesToIntByLSBFirst(byte[] b, int off) {
		// The top byte lands in the sign bit, so values of 80000000h and above come back negative.
		return (b[off] & 0xFF) | (b[off + 1] & 0xFF) << 8 | (b[off + 2] & 0xFF) << 16 | (b[off + 3] & 0xFF) << 24;
	}

	/** Two hex digits per byte, each followed by a space: {3, 0} gives "03 00 ". */
	public static String bytesToHex(byte[] b) {
		StringBuilder s = new StringBuilder();
		for (byte x : b)
			s.append(byteToHex(x)).append(' ');
		return s.toString();
	}

	public static String bytesToHexNoSpace(byte[] b) {
		StringBuilder s = new StringBuilder();
		for (byte x : b)
			s.append(byteToHex(x));
		return s.toString();
	}

	public static String byteToHex(byte b) {
		// The mask keeps a negative byte to two digits: -1 gives "FF".
		return String.format("%02X", b & 0xFF);
	}

	/** Up to length bytes from off as ISO-8859-1 text, ending at the first zero byte. */
	public static String zeroEndedString(byte[] b, int off, int length) {
		// With no zero byte in range, all length bytes are taken. Bytes are read only up to the
		// first zero.
		int end = off;
		while (end < off + length && b[end] != 0)
			end++;
		// ISO-8859-1 maps each byte to one char, so the text length equals the byte count.
		return new String(b, off, end - off, StandardCharsets.ISO_8859_1);
	}

	/** "192.168.1.2" gives 0xC0A80102. */
	public static int ipToInt(String ip) {
		int v = 0;
		// Each part must parse as a number, or parseInt throws. Parts above 255 keep only their
		// low 8 bits, and a fifth part shifts the first one out.
		for (String part : ip.trim().split("\\."))
			v = v << 8 | (Integer.parseInt(part) & 0xFF);
		return v;
	}

	public static String getDateTimeShortString() {
		// A new formatter on each call means none is shared between threads. The result is 14
		// digits in local time, year first, so strings sort in time order.
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	}

	public static String getDateShortString() {
		return new SimpleDateFormat("yyyyMMdd").format(new Date());
	}

	public static String getTimeShortString() {
		return new SimpleDateFormat("HHmmss").format(new Date());
	}
}
