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

	public static String getCompletionCodeString(byte cc) {
		int code = cc & 0xFF;
		String text;
		if (code == 0)
			text = "Command completed normally";
		else if (code >= 0xC0 && code < 0xC0 + COMPLETION_CODES.length)
			text = COMPLETION_CODES[code - 0xC0];
		else if (code == 0xFF)
			text = "Unspecified error";
		else
			text = "Device specific completion code";
		return text + " (" + ByteUtility.byteToHex(cc) + "h)";
	}
}
