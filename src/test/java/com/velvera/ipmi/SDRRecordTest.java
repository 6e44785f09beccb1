/*
 * Checks sensor data record conversion and threshold checks on full sensor records built in
 * memory, plus discrete state texts. full fills a zeroed 48-byte record at fixed offsets. Readings
 * follow (M·x + B·10^Bexp)·10^Rexp, and then the linearization is applied.
 */
package com.velvera.ipmi;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.velvera.ipmi.text.IPMISensorCommand;

class SDRRecordTest {

	/** A full sensor record with the given conversion factors and lower/upper critical thresholds. */
	static SDRRecord full(int sensorType, int units1, int linearization, int m, int mHigh, int b, int exponents, int lc, int uc,
			int readable) {
		// Bytes that full does not set stay zero, so B, the exponents and the thresholds default
		// to 0.
		byte[] r = new byte[48];
		// Record type 0x01 marks a full sensor record.
		r[3] = 0x01;
		r[12] = (byte) sensorType;
		// The readable threshold mask: 0x12 sets bits 1 and 4, the lower and upper critical
		// limits.
		r[18] = (byte) readable;
		r[20] = (byte) units1;
		r[23] = (byte) linearization;
		r[24] = (byte) m;
		// The top two bits of this byte are the high bits of the 10-bit M.
		r[25] = (byte) mHigh;
		r[26] = (byte) b;
		// The high nibble is the R exponent and the low nibble is the B exponent, each a signed
		// 4-bit value.
		r[29] = (byte) exponents;
		r[40] = (byte) lc;
		r[37] = (byte) uc;
		return new SDRRecord(r);
	}

	@Test
	void readingsConvertWithFactorsFormatsAndLinearization() {
		// 64 × 190 = 12160, and R nibble 0xD is -3, giving 12.16.
		assertEquals(12.16, full(2, 0x00, 0, 64, 0, 0, 0xD0, 0, 0, 0).calSensorReading(190), 1e-9, "M 64, R -3");
		// Data format bits 0x80 make 0xFB two's complement, which is -5.
		assertEquals(-5, full(1, 0x80, 0, 1, 0, 0, 0, 0, 0, 0).calSensorReading(0xFB), 1e-9, "two's complement");
		// Data format bits 0x40 make 0xFE one's complement, which is -1.
		assertEquals(-1, full(1, 0x40, 0, 1, 0, 0, 0, 0, 0, 0).calSensorReading(0xFE), 1e-9, "one's complement");
		// 2 × 100 + 5 × 10^1 = 250.
		assertEquals(250, full(1, 0x00, 0, 2, 0, 5, 0x01, 0, 0, 0).calSensorReading(100), 1e-9, "B 5 with B exponent 1");
		// M bits 11 1111 1111 form -1, so 100 becomes -100.
		assertEquals(-100, full(1, 0x00, 0, 0xFF, 0xC0, 0, 0, 0, 0, 0).calSensorReading(100), 1e-9, "10-bit M of -1");
		assertEquals(4, full(1, 0x00, 10, 1, 0, 0, 0, 0, 0, 0).calSensorReading(16), 1e-9, "square root");
		assertEquals(0.5, full(1, 0x00, 7, 1, 0, 0, 0, 0, 0, 0).calSensorReading(2), 1e-9, "1/x");
	}

	@Test
	void thresholdsCountOnlyWhenReadable() {
		SDRRecord record = full(4, 0, 0, 100, 0, 0, 0, 5, 200, 0x12);
		// 5 × 100 = 500 and 200 × 100 = 20000.
		assertEquals(500, record.getLowLimit());
		assertEquals(20000, record.getHiLimit());
		// With a zero readable mask, the lower critical limit counts as 0.
		assertEquals(0, full(4, 0, 0, 100, 0, 0, 0, 5, 200, 0x00).getLowLimit());
	}

	@Test
	void checkSensorValueKeepsBothLimitsExclusive() {
		IPMISensorCommand command = new IPMISensorCommand();
		SDRRecord fan = full(4, 0, 0, 100, 0, 0, 0, 5, 200, 0x12);
		// Raw 60 gives 6000, between the limits. Raw 5 and raw 200 land exactly on 500 and 20000
		// and are unsafe, and raw 0 and 0xFF are unknown.
		assertEquals(IPMISensorCommand.READING_SAFE, command.checkSensorValue((byte) 60, fan));
		assertEquals(IPMISensorCommand.READING_UNSAFE, command.checkSensorValue((byte) 5, fan));
		assertEquals(IPMISensorCommand.READING_UNSAFE, command.checkSensorValue((byte) 200, fan));
		assertEquals(IPMISensorCommand.READING_UNKNOWN, command.checkSensorValue((byte) 0, fan));
		assertEquals(IPMISensorCommand.READING_UNKNOWN, command.checkSensorValue((byte) 0xFF, fan));
		// With no readable thresholds, a temperature reading is safe.
		assertEquals(IPMISensorCommand.READING_SAFE, command.checkSensorValue((byte) 9, full(1, 0, 0, 1, 0, 0, 0, 0, 0, 0)));
		// Sensor type 0xC0 is judged by its raw value: 2 is safe, 4 unsafe and 7 unknown.
		SDRRecord level = full(0xC0, 0, 0, 1, 0, 0, 0, 0, 0, 0);
		assertEquals(IPMISensorCommand.READING_SAFE, command.checkSensorValue((byte) 2, level));
		assertEquals(IPMISensorCommand.READING_UNSAFE, command.checkSensorValue((byte) 4, level));
		assertEquals(IPMISensorCommand.READING_UNKNOWN, command.checkSensorValue((byte) 7, level));
	}

	@Test
	void discreteStateTexts() {
		assertEquals("Drive Fault", GlobalDefine.getDiscreteSensorReading((byte) 0x6F, (byte) 0x0D, (byte) 1));
		assertEquals("Device Enabled", GlobalDefine.getDiscreteSensorReading((byte) 0x09, (byte) 0x2B, (byte) 1));
		// An offset with no text gives "Unknown".
		assertEquals("Unknown", GlobalDefine.getDiscreteSensorReading((byte) 0x09, (byte) 0x2B, (byte) 5));
	}
}
