package com.velvera.ipmi;

import java.util.ArrayList;
import java.util.Arrays;

public class IPMISDRCommand extends IPMICommand {
	public IPMISDRCommand(IPMIInterface ipmiInterface) {
		super(ipmiInterface);
	}

	/** null on error */
	public SDRInfo getSDRRepositoryInfoModal() {
		try {
			return new SDRInfo(request(0x0A, 0x20));
		} catch (IPMIException ex) {
			return null;
		}
	}

	/**
	 * Reads up to count records from the first one on, under one reservation, and returns the
	 * full and compact sensor records among them as SDRRecord.
	 */
	public ArrayList getSDRsEx(int count) throws IPMIException {
		// Reserve SDR Repository. Each Get SDR carries this two-byte ID so the BMC can refuse
		// reads after the repository changes.
		byte[] reservation = request(0x0A, 0x22);
		ArrayList<SDRRecord> records = new ArrayList<>();
		int next = 0;
		// Record ID 0 asks for the first record, and next ID FFFFh means the last one was read.
		for (int i = 0; i < count && next != 0xFFFF; i++) {
			// Offset 0 with length FFh asks for the whole record in one request.
			byte[] reply = request(0x0A, 0x23, reservation[0], reservation[1], (byte) next, (byte) (next >> 8), (byte) 0,
					(byte) 0xFF);
			// The first two reply bytes are the next record ID, LSB first; the record follows
			// them.
			next = ByteUtility.twoBytesToIntLSB(reply);
			byte[] record = Arrays.copyOfRange(reply, 2, reply.length);
			// Byte 3 of the record is its type, and records of 13 bytes or fewer are skipped.
			if (record.length > 13 && (record[3] == SDRRecord.FULL || record[3] == SDRRecord.COMPACT))
				records.add(new SDRRecord(record));
		}
		return records;
	}

	/** The first byte of the sensor's state bits; 0 when there is no reading. */
	public byte getDiscreteOffset(byte sensorNo) {
		byte[] reading = getFullSensorValue(sensorNo);
		return reading == null || reading.length < 3 ? 0 : reading[2];
	}

	/** The raw reading; FFh when there is none. */
	public byte getSensorReading(byte sensorNo) {
		byte[] reading = getFullSensorValue(sensorNo);
		// Bit 5 of the flags byte set means the reading is unavailable.
		return reading == null || (reading[1] & 0x20) != 0 ? (byte) 0xFF : reading[0];
	}

	/** The whole reply to Get Sensor Reading: reading, flags, state bits; null on failure. */
	public byte[] getFullSensorValue(byte sensorNo) {
		try {
			return request(0x04, 0x2D, sensorNo);
		} catch (IPMIException ex) {
			return null;
		}
	}

	/** OEM: the duty cycle of every fan PWM. */
	public byte[] getPWMDutyCycle() throws IPMIException {
		return request(0x30, 0x70, (byte) 0x66, (byte) 0x00);
	}

	/** OEM: the duty cycle that drives the fan zone of a sensor, at index 1. */
	public byte[] getDutyCycle(byte sensorNo) throws IPMIException {
		return request(0x30, 0x70, (byte) 0x66, (byte) 0x01, sensorNo);
	}
}
