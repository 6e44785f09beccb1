package com.velvera.ipmi;

import java.nio.charset.StandardCharsets;

/**
 * A full (type 01h) or compact (type 02h) sensor data record (IPMI v2.0, section 43). Readings and
 * thresholds of a full record convert as y = L[(M x + B 10^Bexp) 10^Rexp].
 */
public class SDRRecord {
	static final int FULL = 0x01, COMPACT = 0x02;

	final byte[] raw;

	SDRRecord(byte[] raw) {
		this.raw = raw;
	}

	public int getRecordID() {
		return ByteUtility.twoBytesToIntLSB(raw);
	}

	public byte getSensorNumber() {
		return raw[7];
	}

	public byte getSensorType() {
		return raw[12];
	}

	public byte getEventReadingTypeCode() {
		return raw[13];
	}

	public String getSensorName() {
		// The name's type/length byte is at 47 in a full record and 31 in a compact one; its low
		// five bits are the length.
		int at = raw[3] == FULL ? 47 : 31;
		// Clamped to the bytes present, so a short record gives a shorter name.
		int length = Math.min(raw[at] & 0x1F, raw.length - at - 1);
		return new String(raw, at + 1, Math.max(0, length), StandardCharsets.ISO_8859_1).trim();
	}

	/** Whether the sensor returns an analog reading (analog data format other than 11b). */
	public boolean isIsValueAvailable() {
		// Bits 7:6 of byte 20 are the analog data format.
		return (raw[20] & 0xC0) != 0xC0;
	}

	public String getUnit() {
		// Base unit code in byte 21; codes not listed give an empty string.
		switch (raw[21]) {
		case 1: return "C";
		case 2: return "F";
		case 4: return "V";
		case 5: return "A";
		case 6: return "W";
		case 18: return "RPM";
		default: return "";
		}
	}

	public double calSensorReading(int reading) {
		// Compact records have no conversion factors, so the raw value is returned.
		if (raw[3] != FULL)
			return reading;
		int x = reading & 0xFF;
		switch ((raw[20] & 0xFF) >> 6) {
		case 1: // one's complement
			// Example: FEh gives ~FEh & 7Fh = 1, so -1.
			x = (x & 0x80) != 0 ? -(~x & 0x7F) : x;
			break;
		case 2: // two's complement
			x = (byte) x;
			break;
		}
		// M is at 24/25 and B at 26/27; byte 29 holds Rexp in the high nibble and Bexp in the low.
		int m = tenBits(raw[24], raw[25]);
		int b = tenBits(raw[26], raw[27]);
		// Example: M = 2, B = 0, Rexp = -1 and reading 100 give 20.0.
		double y = (m * x + b * Math.pow(10, fourBits(raw[29]))) * Math.pow(10, fourBits(raw[29] >> 4));
		// Linearization code in the low seven bits of byte 23; 0 and codes not listed return y
		// unchanged.
		switch (raw[23] & 0x7F) {
		case 1: return Math.log(y);
		case 2: return Math.log10(y);
		case 3: return Math.log(y) / Math.log(2);
		case 4: return Math.exp(y);
		case 5: return Math.pow(10, y);
		case 6: return Math.pow(2, y);
		case 7: return 1 / y;
		case 8: return y * y;
		case 9: return y * y * y;
		case 10: return Math.sqrt(y);
		case 11: return Math.cbrt(y);
		default: return y;
		}
	}

	/** A 10-bit two's complement value: 8 low bits, then bits 7:6 of the next byte. */
	static int tenBits(byte low, byte high) {
		int v = (low & 0xFF) | (high & 0xC0) << 2;
		// Example: 3FFh gives -1.
		return (v & 0x200) != 0 ? v - 0x400 : v;
	}

	/** A 4-bit two's complement exponent. */
	static int fourBits(int v) {
		v &= 0x0F;
		// Example: 0Fh gives -1, and 08h gives -8.
		return (v & 0x08) != 0 ? v - 16 : v;
	}

	/**
	 * A threshold of a full record by its bit in the readable threshold mask (0 lower
	 * non-critical .. 5 upper non-recoverable); 0 when it is not readable.
	 */
	double threshold(int bit) {
		// An unreadable threshold returns 0, the same as a real threshold of 0.
		if (raw[3] != FULL || (raw[18] & (1 << bit)) == 0)
			return 0;
		// Upper non-recoverable is at 36 and lower non-critical at 41, so the bits map in reverse
		// order.
		int[] offsets = { 41, 40, 39, 38, 37, 36 };
		return calSensorReading(raw[offsets[bit]]);
	}

	public double getLowNR() { return threshold(2); }
	public double getLowCT() { return threshold(1); }
	public double getHighCT() { return threshold(4); }
	public double getHighNR() { return threshold(5); }
	public double getLowLimit() { return getLowCT(); }
	public double getHiLimit() { return getHighCT(); }

	public String doubleToString(double value) {
		// %.3f follows the default locale, so the decimal mark may be a comma.
		return String.format("%.3f", value);
	}
}
