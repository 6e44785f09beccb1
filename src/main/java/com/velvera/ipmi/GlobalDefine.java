/*
 * Turns IPMI status bytes into text: completion codes into their names with the hex code appended,
 * and discrete sensor state offsets into state names, looked up in fixed tables indexed by code.
 * Sensor-specific readings of type 6Fh are looked up by sensor type, other reading types by the
 * type code itself. Any value the tables lack falls back to a generic text rather than failing.
 */
package com.velvera.ipmi;

public class GlobalDefine {

	/** Adds the fan duty columns to the sensor list. */
	public static boolean THERMAL_TEAM_SCRIPT = false;

	/** Texts of the generic completion codes C0h to D6h (IPMI v2.0, table 5-2). */
	static final String[] COMPLETION_CODES = {
		"Node busy", "Invalid command", "Command invalid for given LUN", "Timeout while processing command",
		"Out of space", "Reservation canceled or invalid reservation ID", "Request data truncated",
		"Request data length invalid", "Request data field length limit exceeded", "Parameter out of range",
		"Cannot return number of requested data bytes", "Requested sensor, data, or record not present",
		"Invalid data field in request", "Command illegal for specified sensor or record type",
		"Command response could not be provided", "Cannot execute duplicated request",
		"SDR repository in update mode", "Device in firmware update mode", "BMC initialization in progress",
		"Destination unavailable", "Insufficient privilege level", "Command not supported in present state",
		"Command sub-function has been disabled or is unavailable" };

	/** State texts of the generic event/reading types 03h, 06h and 09h (table 42-2). */
	static final String[][] GENERIC_STATES = { null, null, null, { "State Deasserted", "State Asserted" }, null, null,
			{ "Performance Met", "Performance Lags" }, null, null, { "Device Disabled", "Device Enabled" } };

	/** State texts of the sensor-specific type 6Fh, by sensor type (table 42-3). */
	static final String[][] SENSOR_STATES = new String[14][];
	static {
		// Each row is indexed by sensor type and each position in it is a state offset; rows left
		// null make lookups answer Unknown.
		SENSOR_STATES[0x05] = new String[] { "General Chassis Intrusion", "Drive Bay intrusion", "I/O Card area intrusion",
				"Processor area intrusion", "LAN Leash Lost", "Unauthorized dock", "FAN area intrusion" };
		SENSOR_STATES[0x07] = new String[] { "IERR", "Thermal Trip", "FRB1/BIST failure", "FRB2/Hang in POST failure",
				"FRB3/Processor Startup/Initialization failure", "Configuration Error",
				"SM BIOS Uncorrectable CPU-complex Error", "Processor Presence detected" };
		SENSOR_STATES[0x08] = new String[] { "Presence detected", "Power Supply Failure detected", "Predictive Failure",
				"Power Supply input lost (AC/DC)", "Power Supply input lost or out-of-range",
				"Power Supply input out-of-range, but present", "Configuration error" };
		SENSOR_STATES[0x0C] = new String[] { "Correctable ECC", "Uncorrectable ECC", "Parity", "Memory Scrub Failed",
				"Memory Device Disabled", "Correctable ECC logging limit reached", "Presence detected", "Configuration error" };
		SENSOR_STATES[0x0D] = new String[] { "Drive Presence", "Drive Fault", "Predictive Failure", "Hot Spare",
				"Consistency Check / Parity Check in progress", "In Critical Array", "In Failed Array",
				"Rebuild/Remap in progress" };
	}

	/** The text of a discrete state offset; "Unknown" when the tables do not have it. */
	public static String getDiscreteSensorReading(byte evtReadingTypeCode, byte sensorType, byte offset) {
		// Stays null when no table row matches, which ends in Unknown.
		String[] states = null;
		// Bytes are signed in Java, so the >= 0 tests reject values of 80h and above before they
		// become indexes; a 6Fh code with a sensor type past 0Dh falls to the generic branch,
		// where 6Fh is out of range too, giving Unknown.
		if (evtReadingTypeCode == 0x6F && sensorType >= 0 && sensorType < SENSOR_STATES.length)
			states = SENSOR_STATES[sensorType];
		else if (evtReadingTypeCode >= 0 && evtReadingTypeCode < GENERIC_STATES.length)
			states = GENERIC_STATES[evtReadingTypeCode];
		// Example: type code 03h with offset 1 gives State Asserted; offset 2 is past that
		// two-entry row and gives Unknown.
		return states != null && offset >= 0 && offset < states.length ? states[offset] : "Unknown";
	}

	public static String getCompletionCodeString(byte cc) {
		// Masking makes the code unsigned, so C0h compares as 192 rather than -64.
		int code = cc & 0xFF;
		String text;
		// C1h maps to index 1, Invalid command; D6h is the last entry at index 22, and 01h to BFh
		// and D7h to FEh fall to the device specific text.
		if (code == 0)
			text = "Command completed normally";
		else if (code >= 0xC0 && code < 0xC0 + COMPLETION_CODES.length)
			text = COMPLETION_CODES[code - 0xC0];
		else if (code == 0xFF)
			text = "Unspecified error";
		else
			text = "Device specific completion code";
		// The raw code is appended in hex, so C1h ends as Invalid command (C1h).
		return text + " (" + ByteUtility.byteToHex(cc) + "h)";
	}
}
