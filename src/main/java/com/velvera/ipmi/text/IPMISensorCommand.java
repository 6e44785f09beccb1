/*
 * Reads the sensor data records for the configured IP, queries each record's current reading over
 * IPMI, and prints them as a fixed-width text table with an OK, Fail or blank status column.
 * preValidate must run first because it sets showThreshold, which picks the short five-column
 * layout or the full layout with record ID, hex sensor number and four threshold columns.
 * runCommand rebuilds formatedString and sorts each record into one branch, first by event reading
 * type code and then by sensor type. Each branch formats the reading, derives a status and calls
 * one of the addRaw or addRawValueOnly overloads, all of which append to that shared buffer.
 * Records fetched for an IP are cached in ipToSDRs and reused by later runs of the same instance.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.GlobalDefine;
import com.velvera.ipmi.IPMIChassisCommand;
import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.IPMISDRCommand;
import com.velvera.ipmi.SDRInfo;
import com.velvera.ipmi.SDRRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class IPMISensorCommand extends SuperBladeCommand {

	/**
	 * Row status codes; every addRaw and addRawValueOnly overload maps them to "OK", "Fail" and a
	 * blank column, and prints any other value as "Unknown".
	 */
	public static final int READING_SAFE = 0;
	public static final int READING_UNSAFE = 1;
	public static final int READING_UNKNOWN = 2;

	/**
	 * Created anew at the start of each runCommand; the row methods append to it, so calling them
	 * before runCommand has run would dereference null.
	 */
	StringBuffer formatedString;
	/**
	 * Short layout used when showThreshold is false: status, name with record ID, reading, low
	 * limit, high limit.
	 */
	String formatTemplate = "  %-6s | %-24s | %12s | %9s | %10s |\n";
	String formatTemplateValueOnly = "  %-6s | %-24s | %-27s |\n";
	/**
	 * Full layout with nine columns; the constructor replaces it with a ten-column version that
	 * adds a duty column when GlobalDefine.THERMAL_TEAM_SCRIPT is set.
	 */
	String formatTemplateThreshold = "  %-6s | %6s | %8s | %-24s | %12s | %8s | %8s | %9s | %9s |\n";
	String formatTemplateNonThreshold = "  %-6s | %6s | %8s | %-24s | %27s |\n";
	/**
	 * Maps config.getIp() to the ArrayList of SDRRecord read for it; entries are only added, so
	 * later runs for the same IP skip the repository read entirely.
	 */
	HashMap ipToSDRs = new HashMap();
	boolean showThreshold;

	/**
	 * The template is chosen once here, so THERMAL_TEAM_SCRIPT must already hold its final value
	 * when the command is constructed, or headers and rows will disagree with it.
	 */
	public IPMISensorCommand() {
		if (GlobalDefine.THERMAL_TEAM_SCRIPT) {
			formatTemplateThreshold = "  %-6s | %6s | %8s | %8s | %-24s | %12s | %8s | %8s | %9s | %9s |\n";
		}
	}

	/**
	 * No parameters gives the short table and "--full" gives the threshold table; anything else
	 * prints an error and returns false. Only the first parameter is inspected, so any after
	 * "--full" are ignored.
	 */
	public boolean preValidate() {
		if (parameters == null) {
			showThreshold = false;
			return true;
		}
		if (parameters[0].equals("--full")) {
			showThreshold = true;
			return true;
		}
		MOut.G(this).println("Parameter error!");
		return false;
	}


	/**
	 * Sets statusCode to 149 if the repository info or the record fetch fails, otherwise to 0 once
	 * the table has been printed, even if no rows were produced.
	 */
	@SuppressWarnings("unchecked")
	public void runCommand() throws Exception {
		IPMISDRCommand ipmiSDRCommand = new IPMISDRCommand(
				ipmiCMMOEMCommand.getIPMIInterface());

		ArrayList sdrList = null;
		boolean hasSensorData = false;

		MOut.G(this).println("Getting SDR records ...");
		// On a cache hit no repository info is requested, so the record count from the first run
		// is reused as is.
		if (ipToSDRs.get(this.config.getIp()) == null) {
			SDRInfo sdrInfo = ipmiSDRCommand.getSDRRepositoryInfoModal();
			if (sdrInfo == null) {
				MOut.G(this).println("Get SDR Repository error");
				this.statusCode = 149;
				return;
			}

			try {
				// The repository's record count sizes the fetch; on an exception nothing is
				// cached, so the next run tries again.
				sdrList = ipmiSDRCommand.getSDRsEx(sdrInfo.getRecordCount());
			} catch (Exception e) {
				MOut.G(this).println("Get SDR failed:" + e.getMessage());
				this.statusCode = 149;
				return;
			}
			ipToSDRs.put(this.config.getIp(), sdrList);
		} else {
			sdrList = (ArrayList) ipToSDRs.get(this.config.getIp());
		}

		// A fresh buffer per run keeps rows from an earlier run of this instance out of the new
		// table.
		formatedString = new StringBuffer();

		// The header must supply one value per column of the template the constructor chose; the
		// thermal header adds the Duty column.
		if (showThreshold) {
			if (GlobalDefine.THERMAL_TEAM_SCRIPT) {
				formatedString.append(String.format(formatTemplateThreshold,
						"Status", "ID", "Num(Hex)", "Duty", "Sensor",
						"Reading", " Low NR ", " Low CT ", " High CT ",
						" High NR "));
				formatedString
						.append(String.format(formatTemplateThreshold,
								"------", "--", "--------", "----", "---------",
								"-------", "--------", "--------", "---------",
								"---------"));
			} else {
				formatedString.append(String.format(formatTemplateThreshold,
						"Status", "ID", "Num(Hex)", "Sensor", "Reading",
						" Low NR ", " Low CT ", " High CT ", " High NR "));
				formatedString
						.append(String.format(formatTemplateThreshold,
								"------", "--", "--------", "---------",
								"-------", "--------", "--------", "---------",
								"---------"));
			}
		} else {
			formatedString.append(String.format(formatTemplate, "Status",
					"(#)Sensor", "Reading", "Low Limit", "High Limit"));
			formatedString.append(String.format(formatTemplate, "------",
					"---------", "-------", "---------", "----------"));
		}

		// The system GUID is read once before the loop and used only to blank VBAT upper limits on
		// voltage sensors.
		boolean isMicroNode = IPMIMessagingCommand
				.isMicroBladeNodeGUID((new IPMIMessagingCommand(
						ipmiCMMOEMCommand.getIPMIInterface())).getSystemGUID());

		MOut.G(this).println("Getting sensors ...");
		for (Iterator iter = sdrList.iterator(); iter.hasNext();) {
			SDRRecord item = (SDRRecord) iter.next();
			// Dispatch on the event reading type code comes first, so a record with one of these
			// codes is shown as discrete even if its sensor type matches a later branch; the
			// else-if chain gives each record at most one row.
			if (item.getEventReadingTypeCode() == 3
					|| item.getEventReadingTypeCode() == 6
					|| item.getEventReadingTypeCode() == 9
					|| item.getEventReadingTypeCode() == 111) {
				int status = READING_UNKNOWN;

				byte discreteReading = ipmiSDRCommand
						.getDiscreteOffset(item.getSensorNumber());
				// highest set bit of the discrete reading is the offset
				int offset = -1;
				// Later bits overwrite earlier ones, so the last set bit wins: a reading of 0x12
				// (bits 1 and 4) gives offset 4, and 0 leaves offset at -1.
				for (int i = 0; i < 8; i++) {
					if (((discreteReading >> i) & 0x01) == 0x01)
						offset = i;
				}
				String value;
				// With no bit set the value is "N/A", which the check after the status table turns
				// back into the unknown status.
				if (offset == -1)
					value = "N/A";
				else
					value = GlobalDefine.getDiscreteSensorReading(
							item.getEventReadingTypeCode(),
							item.getSensorType(), (byte) offset);

				// For codes 3, 6 and 9 the status comes from a small offset table; combinations
				// not listed stay unknown, for example code 9 with offset 0.
				if (item.getEventReadingTypeCode() != 111) {
					if (offset == 0) {
						switch (item.getEventReadingTypeCode()) {
						case 3:
						case 6:
							status = READING_SAFE;
						}
					} else if (offset == 1) {
						switch (item.getEventReadingTypeCode()) {
						case 3:
						case 9:
							status = READING_SAFE;
							break;
						case 6:
							status = READING_UNSAFE;
						}
					} else if (offset == 5) {
						switch (item.getEventReadingTypeCode()) {
						case 9:
							status = READING_UNSAFE;
						}
					}

				} else {
					// For code 111 the status depends on sensor type: type 5 is OK only when no
					// bit is set and then shows "OK" instead of "N/A", types 7, 12 and 13 are OK
					// only at offsets 7, 6 and 0 or 4, type 8 only at offset 0, and other types
					// stay unknown.
					if (item.getSensorType() == 5) {
						if (offset == -1) {
							value = "OK";
							status = READING_SAFE;
						} else {
							status = READING_UNSAFE;
						}

					} else if (item.getSensorType() == 7) {
						if (offset == 7) {
							status = READING_SAFE;
						} else if (offset == -1) {

						} else {
							status = READING_UNSAFE;
						}
					} else if (item.getSensorType() == 8) {
						if (offset == 0) {
							status = READING_SAFE;
						} else {
							status = READING_UNSAFE;
						}

					} else if (item.getSensorType() == 12) {
						if (offset == 6) {
							status = READING_SAFE;
						} else if (offset == -1) {

						} else {
							status = READING_UNSAFE;
						}
					} else if (item.getSensorType() == 13) {
						if (offset == 0 || offset == 4) {
							status = READING_SAFE;
						} else if (offset == -1) {

						} else {
							status = READING_UNSAFE;
						}
					}
				}

				// This catches the "N/A" literal set above when no bit was set; for sensor type 5
				// under code 111 the value was already replaced by "OK", so that case keeps its OK
				// status.
				if (value == "N/A") {
					status = READING_UNKNOWN;
				}

				// The full layout shows record ID and hex sensor number; the short layout here
				// passes the bare sensor name, without the "(id)" prefix that the other branches
				// add.
				if (showThreshold) {
					addRawValueOnly(status, item, value);
				} else {
					addRawValueOnly(status, item.getSensorName(), value);
				}
				hasSensorData = true;
			}


			else if (item.getSensorType() == 0x01
					|| item.getSensorType() == 0x02
					|| item.getSensorType() == 0x04
					|| item.getSensorType() == 0x09
					|| item.getSensorType() == 0x0B
					|| item.getSensorType() == (byte) 0xC0
					|| item.getSensorType() == (byte) 0xC2) {

				// The single reading byte drives both the formatted text and, through
				// checkSensorValue, the status; 0xFF counts as no reading for every type in this
				// branch.
				byte value = 0;

				value = ipmiSDRCommand.getSensorReading(item.getSensorNumber());

				String reading = "";
				String hi = "", low = "";

				String lnr = "";
				String lct = "";
				String hct = "";
				String hnr = "";

				// Sensor types are signed bytes, so the labels above 0x7F need the (byte) cast to
				// match, for example 0xC0 compares as -64.
				switch (item.getSensorType()) {
				case (byte) 0xC0:
					// For this type a null full value skips the record with continue, so it
					// produces no row and does not set hasSensorData.
					byte[] values = ipmiSDRCommand.getFullSensorValue(item
							.getSensorNumber());
					reading = "N/A";
					if (values == null) {
						continue;
					}
					if (values != null) {

						// Byte 2 holds the level; when bit 0x20 of byte 1 is set the level is
						// forced to 7, which prints "N/A" and makes checkSensorValue return
						// unknown. For example bytes 1 and 2 of 0x20 and 0x01 give "N/A", not
						// "Medium".
						value = values[2];
						if ((values[1] & 0x20) > 0) {
							value = 7;
						}

						switch (value) {
						case 0:
							reading = "Low";
							break;
						case 1:
							reading = "Medium";
							break;
						case 2:
							reading = "High";
							break;
						case 4:
							reading = "Overheat";
							break;
						default:
							reading = "N/A";
							break;
						}
					}
					// A limit of exactly 0 is treated as unset and printed as "N/A".
					hi = item.getHiLimit() == 0 ? "N/A" : item.getHiLimit()
							+ "";
					low = item.getLowLimit() == 0 ? "N/A" : item
							.getLowLimit() + "";

					lnr = item.getLowNR() == 0 ? "N/A" : item.getLowNR()
							+ "";
					lct = item.getLowCT() == 0 ? "N/A" : item.getLowCT()
							+ "";
					hct = item.getHighCT() == 0 ? "N/A" : item.getHighCT()
							+ "";
					hnr = item.getHighNR() == 0 ? "N/A" : item.getHighNR()
							+ "";

					break;

				case 0x0B:
				case 0x09:
				case (byte) 0xC2:
					if (value == (byte) 0xFF) {
						reading = "N/A";
					} else {
						// The byte is widened unsigned before conversion, so a raw -56 is
						// converted as 200, and the converted value is truncated to an int before
						// the unit is appended.
						reading = ((int) item.calSensorReading((value & 0xFF)))
								+ " " + item.getUnit();
					}
					hi = item.getHiLimit() == 0 ? "N/A" : item.getHiLimit()
							+ "";
					low = item.getLowLimit() == 0 ? "N/A" : item
							.getLowLimit() + "";

					lnr = item.getLowNR() == 0 ? "N/A" : item.getLowNR()
							+ "";
					lct = item.getLowCT() == 0 ? "N/A" : item.getLowCT()
							+ "";
					hct = item.getHighCT() == 0 ? "N/A" : item.getHighCT()
							+ "";
					hnr = item.getHighNR() == 0 ? "N/A" : item.getHighNR()
							+ "";
					break;
				case 0x01:
					if (value == (byte) 0xFF) {
						reading = "N/A";
					} else {
						// Type 0x01 values are printed through showCandF with no zero check, so an
						// unset limit prints as 0C/32F.
						reading = showCandF((int) item.calSensorReading(value & 0xFF));
					}
					hi = showCandF((int) item.getHiLimit());
					low = showCandF((int) item.getLowLimit());

					lnr = showCandF((int) item.getLowNR());
					lct = showCandF((int) item.getLowCT());
					hct = showCandF((int) item.getHighCT());
					hnr = showCandF((int) item.getHighNR());
					break;

				case 0x02:
				{
					// For this type a raw 0x00 also counts as no reading; doubleToString keeps the
					// fractional part of volts.
					if (value == (byte) 0xFF || value == 0x00) {
						reading = "N/A";
					} else {
						reading = item.doubleToString(item
								.calSensorReading(value & 0xFF))
								+ " V";
					}
					hi = item.doubleToString(item.getHiLimit()) + " V";
					low = item.doubleToString(item.getLowLimit()) + " V";

					lnr = item.doubleToString(item.getLowNR()) + " V";
					lct = item.doubleToString(item.getLowCT()) + " V";
					hct = item.doubleToString(item.getHighCT()) + " V";
					hnr = item.doubleToString(item.getHighNR()) + " V";

					// On a micro-blade node, sensors whose names contain VBAT have their high,
					// high critical and high non-recoverable limits blanked, while the low limits
					// are kept.
					if (isMicroNode && item.getSensorName().contains("VBAT")) {
						hi = "N/A";
						hct = "N/A";
						hnr = "N/A";
					}
				}
					break;
				case 0x04:
					// As with voltages, a raw 0 is treated as no reading; RPM values and limits
					// are truncated to whole numbers.
					if (value == (byte) 0xFF || value == 0x00) {
						reading = "N/A";
					} else {
						reading = (int) item.calSensorReading(value & 0xFF)
								+ " RPM";
					}
					hi = (int) item.getHiLimit() + " RPM";
					low = (int) item.getLowLimit() + " RPM";

					lnr = (int) item.getLowNR() + " RPM";
					lct = (int) item.getLowCT() + " RPM";
					hct = (int) item.getHighCT() + " RPM";
					hnr = (int) item.getHighNR() + " RPM";
					break;
				}


				// An "N/A" reading is reported as Fail with reading "0" only when the GUID matches
				// one of the listed families, the chassis is powered on, the record says a value
				// is available, and it has a nonzero high or low limit.
				boolean failNa = false;
				if (reading.equalsIgnoreCase("N/A")) {
					// The GUID and power state are requested again for every row that reads "N/A",
					// which costs extra IPMI round trips per such sensor.
					byte[] guid = (new IPMIMessagingCommand(
							ipmiCMMOEMCommand.getIPMIInterface()))
							.getSystemGUID();

					boolean isAten = false;
					if (IPMIMessagingCommand.isATENGUID(guid)
							|| IPMIMessagingCommand.isATENAspeedGUID(guid)
							|| IPMIMessagingCommand.isATENSuperBladeGUID(guid)
							|| IPMIMessagingCommand.isMicroBladeNodeGUID(guid)
							|| IPMIMessagingCommand.isSAS3_946E90GUID(guid)
							|| IPMIMessagingCommand.isAST2400GUID(guid)
							|| IPMIMessagingCommand.isAST2500GUID(guid)
							|| IPMIMessagingCommand.isP8DTUGUID(guid))
						isAten = true;

					boolean ispowerOn = new IPMIChassisCommand(
							ipmiCMMOEMCommand.getIPMIInterface()).isPowerOn();

					if (isAten && ispowerOn && item.isIsValueAvailable()) {
						if (item.getHiLimit() != 0 || item.getLowLimit() != 0) {
							failNa = true;
						}
					}
				}

				if (showThreshold) {
					if (failNa) {
						addRaw(READING_UNSAFE, item, "0", lnr, lct, hct, hnr);
					} else {
						// The status is computed from the raw byte, not from the formatted text,
						// so a reading that prints a value can still come out blank from
						// checkSensorValue.
						addRaw(checkSensorValue(value, item), item, reading,
								lnr, lct, hct, hnr);
					}

				} else {
					if (failNa) {
						addRaw(READING_UNSAFE, getSensornameAndNumber(item),
								"0", low, hi);
					} else {
						addRaw(checkSensorValue(value, item),
								getSensornameAndNumber(item), reading, low, hi);
					}
				}
				hasSensorData = true;

			} else if (item.getSensorType() == 0x05
					|| item.getSensorType() == 0x08
					|| item.getSensorType() == 0x15
					|| item.getSensorType() == 0x07) {

				// For these types byte 2 of the full value decides the status (0 is OK, anything
				// else is Fail), and the whole array is printed in hex as the reading.
				byte[] value = ipmiSDRCommand.getFullSensorValue(item
						.getSensorNumber());

				if (value != null) {
					int status = READING_SAFE;
					if (value[2] == 0) {
						status = READING_SAFE;
					} else {
						status = READING_UNSAFE;
					}
					// Type 0x08 also treats 0x01 as OK, but on an OSA GUID the later block
					// replaces that rule: 0x02 is OK, 0x00 is Fail and anything else, 0x01
					// included, is unknown.
					if (item.getSensorType() == 0x08 && value[2] == 0x01) {
						status = READING_SAFE;
					}
					if (item.getSensorType() == 0x08) {
						// This GUID comes from a lookup by IP, unlike the failNa check, which asks
						// the IPMI interface directly.
						byte[] guid = IPMIMessagingCommand
								.getSystemGUIDByIP(this.config.getIp());
						if (guid != null
								&& IPMIMessagingCommand.isOSAGUID(guid)) {
							if (value[2] == 0x02) {
								status = READING_SAFE;
							} else if (value[2] == 0x00) {
								status = READING_UNSAFE;
							} else {
								status = READING_UNKNOWN;
							}
						}
					}
					if (showThreshold)
						addRaw(status, item, ByteUtility.bytesToHex(value),
								"N/A",
								"N/A",
								"N/A",
								"N/A"
						);
					else
						addRaw(status, getSensornameAndNumber(item),
								ByteUtility.bytesToHex(value), "N/A",
								"N/A");
				} else {
					if (showThreshold)
						addRaw(READING_UNKNOWN, item, "N/A",
								"N/A",
								"N/A",
								"N/A",
								"N/A"
						);
					else
						addRaw(READING_UNKNOWN, getSensornameAndNumber(item),
								"N/A",
								"N/A",
								"N/A"
						);
				}

				hasSensorData = true;
			} else if (item.getSensorType() == (byte) 0xf0
					|| item.getSensorType() == (byte) 0xf1
					|| item.getSensorType() == (byte) 0xf2
					|| item.getSensorType() == (byte) 0xf3) {

				// These types read a single byte: 0x00 and 0x01 map to words, and any other value
				// is printed in hex with an unknown status.
				int status = READING_SAFE;
				byte value = 0;
				value = ipmiSDRCommand.getSensorReading(item.getSensorNumber());
				switch (item.getSensorType()) {
				case (byte) 0xF0:
					if (value == 0x00) {
						status = READING_SAFE;
						if (showThreshold) {
							addRaw(status, item, "OK", "N/A",
									"N/A",
									"N/A",
									"N/A"
							);

						} else {
							addRaw(status, getSensornameAndNumber(item), "OK",
									"N/A", "N/A");
						}
					} else if (value == 0x01) {
						status = READING_UNSAFE;

						if (showThreshold) {
							addRaw(status, item, "Error", "N/A",
									"N/A",
									"N/A",
									"N/A"
							);
						} else {
							addRaw(status, getSensornameAndNumber(item),
									"Error", "N/A", "N/A");
						}
					} else {
						status = READING_UNKNOWN;
						if (showThreshold) {
							addRaw(status, item, ByteUtility.byteToHex(value),
									"N/A",
									"N/A",
									"N/A",
									"N/A"
							);
						} else {
							addRaw(status, getSensornameAndNumber(item),
									ByteUtility.byteToHex(value), "N/A",
									"N/A");
						}
					}
					break;
				case (byte) 0xF1:

					// Here 0x00 is shown as "Not Presence" with a blank status, and only 0x01
					// counts as OK.
					if (value == 0x00) {
						status = READING_UNKNOWN;
						if (showThreshold) {
							addRaw(status, item, "Not Presence",
									"N/A",
									"N/A",
									"N/A",
									"N/A"
							);

						} else {
							addRaw(status, getSensornameAndNumber(item),
									"Not Presence", "N/A", "N/A");
						}
					} else if (value == 0x01) {
						status = READING_SAFE;

						if (showThreshold) {
							addRaw(status, item, "Presence",
									"N/A",
									"N/A",
									"N/A",
									"N/A"
							);

						} else {
							addRaw(status, getSensornameAndNumber(item),
									"Presence", "N/A", "N/A");
						}
					} else {
						status = READING_UNKNOWN;
						if (showThreshold) {
							addRaw(status, item, ByteUtility.byteToHex(value),
									"N/A",
									"N/A",
									"N/A",
									"N/A"
							);
						} else {
							addRaw(status, getSensornameAndNumber(item),
									ByteUtility.byteToHex(value), "N/A",
									"N/A");
						}
					}
					break;

				case (byte) 0xF2:

					if (value == 0x00) {
						status = READING_SAFE;
						if (showThreshold) {
							addRaw(status, item, "OK", "N/A",
									"N/A",
									"N/A",
									"N/A"
							);
						} else {
							addRaw(status, getSensornameAndNumber(item), "OK",
									"N/A", "N/A");
						}
					} else if (value == 0x01) {
						status = READING_UNSAFE;

						if (showThreshold) {
							addRaw(status, item, "Over Temp", "N/A",
									"N/A",
									"N/A",
									"N/A"
							);
						} else {
							addRaw(status, getSensornameAndNumber(item),
									"Over Temp", "N/A", "N/A");
						}
					} else {
						status = READING_UNKNOWN;

						if (showThreshold) {
							addRaw(status, item, ByteUtility.byteToHex(value),
									"N/A",
									"N/A",
									"N/A",
									"N/A"
							);

						} else {
							addRaw(status, getSensornameAndNumber(item),
									ByteUtility.byteToHex(value), "N/A",
									"N/A");
						}
					}
					break;

				case (byte) 0xF3:

					if (value == 0x00) {
						status = READING_SAFE;
						if (showThreshold) {
							addRaw(status, item, "OK", "N/A",
									"N/A",
									"N/A",
									"N/A"
							);
						} else {
							addRaw(status, getSensornameAndNumber(item), "OK",
									"N/A", "N/A");
						}
					} else if (value == 0x01) {
						// For this type 0x01 prints "Warp around" with a blank status rather than
						// Fail.
						status = READING_UNKNOWN;
						if (showThreshold) {
							addRaw(status, item, "Warp around", "N/A",
									"N/A",
									"N/A",
									"N/A"
							);
						} else {
							addRaw(status, getSensornameAndNumber(item),
									"Warp around", "N/A", "N/A");
						}
					} else {
						status = READING_UNKNOWN;
						if (showThreshold) {
							addRaw(status, item, ByteUtility.byteToHex(value),
									"N/A",
									"N/A",
									"N/A",
									"N/A"
							);
						} else {
							addRaw(status, getSensornameAndNumber(item),
									ByteUtility.byteToHex(value), "N/A",
									"N/A");
						}
					}
					break;

				default:
					if (showThreshold) {
						addRaw(status, item, ByteUtility.byteToHex(value),
								"N/A",
								"N/A",
								"N/A",
								"N/A"
						);
					} else {
						addRaw(status, getSensornameAndNumber(item),
								ByteUtility.byteToHex(value), "N/A",
								"N/A");
					}
					break;
				}

				hasSensorData = true;

			} else if (item.getSensorType() == 0x0D) {

				// drive slot state is a bit mask in bytes 2 and 3 of the reading
				byte[] value = ipmiSDRCommand.getFullSensorValue(item
						.getSensorNumber());
				// Every state except the consistency check and drive presence keeps this Fail
				// default, including the final "Unknown" case.
				int status = READING_UNSAFE;
				String reading = "";

				if (value != null && value.length >= 4) {
					// The state bits are tested from low to high, presence last, so only the lowest
					// set state bit is reported and presence shows only when no other state is set.
					if ((value[2] & 0x02) == 0x02) {
						reading = "Drive Fault";
					} else if ((value[2] & 0x04) == 0x04) {
						reading = "Predictive Failure";
					} else if ((value[2] & 0x08) == 0x08) {
						reading = "Hot Spare";
					} else if ((value[2] & 0x10) == 0x10) {
						reading = "Consistency Check/Parity Check in progress";
						status = READING_SAFE;
					} else if ((value[2] & 0x20) == 0x20) {
						reading = "In Critical Array";
					} else if ((value[2] & 0x40) == 0x40) {
						reading = "In Failed Array";
					} else if ((value[2] & 0x80) == 0x80) {
						reading = "Rebuild/Remap in progress";
					} else if ((value[3] & 0x01) == 0x01) {
						reading = "Rebuild/Remap Aborted (was not completed normally)";
					} else if ((value[2] & 0x01) == 0x01) {
						reading = "Drive Presence";
						status = READING_SAFE;
					} else if (value[2] == 0 && value[3] == 0) {
						reading = "Not Present";
						status = READING_UNKNOWN;
					} else {
						reading = "Unknown";
					}
				} else {
					// A null or short full value is shown as "No reading" with a blank status.
					status = READING_UNKNOWN;
					reading = "No reading";
				}

				if (showThreshold) {
					addRawValueOnly(status, item, reading);
				} else {
					addRawValueOnly(status, getSensornameAndNumber(item),
							reading);
				}
				hasSensorData = true;

			} else if (item.getSensorType() == 0x23) {

				byte value = 0;
				value = ipmiSDRCommand.getSensorReading(item.getSensorNumber());


				String reading = "";

				// Only the exact values 0x01, 0x02 and 0x04 map to text; a combined value such as
				// 0x03 prints "N/A". These rows always get a blank status.
				switch (value) {
				case 0x01:
					reading = "Tr. to Idle";
					break;
				case 0x02:
					reading = "Tr. to Active";
					break;
				case 0x04:
					reading = "Tr. to Busy";
					break;
				default:
					reading = "N/A";
					break;
				}

				if (showThreshold) {
					addRaw(READING_UNKNOWN, item, reading, "N/A",
							"N/A",
							"N/A",
							"N/A"
					);
				} else {
					addRaw(READING_UNKNOWN, getSensornameAndNumber(item),
							reading, "N/A", "N/A");
				}
				hasSensorData = true;

			}
		}

		// PWM rows are appended after all sensor rows, only in the thermal full layout, with the
		// duty byte in the Duty column and labels numbered from "PWM 1".
		if (GlobalDefine.THERMAL_TEAM_SCRIPT && showThreshold) {
			byte[] PWMdata = ipmiSDRCommand.getPWMDutyCycle();
			for (int i = 0; i < PWMdata.length; i++) {
				formatedString.append(String.format(formatTemplateThreshold, "",
						"" , "",
						PWMdata[i],
						"PWM " + (i + 1),
						"",
						"N/A",
						"N/A",
						"N/A",
						"N/A"
				));
			}
		}

		// Every branch that adds a row sets this flag; a record that matches none, or a 0xC0
		// sensor with no reading, adds none.
		if (!hasSensorData) {
			MOut.G(this).println("no sensor data");
		} else {
			MOut.G(this).println(formatedString.toString());
		}
		// Zero is set whether or not any rows were printed; only the SDR failures above return
		// 149.
		statusCode = 0;
	}

	/**
	 * Builds the short-layout name as the record ID in parentheses followed by the sensor name,
	 * for example "(12) " plus the name.
	 */
	private String getSensornameAndNumber(SDRRecord item) {

		String sensorNameAndNumber = "(" + item.getRecordID() + ") "
				+ item.getSensorName();

		return sensorNameAndNumber;
	}

	/**
	 * Type 0xC0 is judged by level (0 to 2 OK, 4 Fail, anything else unknown). Other types treat
	 * raw 0x00 and 0xFF as unknown, then convert the value and compare it with the limits. Both
	 * limits at 0 count as unset and give OK, and the bounds are exclusive: with low 10 and high
	 * 90, a converted value of 90 is Fail.
	 */
	public int checkSensorValue(byte reading, SDRRecord item) {
		if (item.getSensorType() == (byte) 0xc0) {
			if (reading == 0x00 || reading == 0x01 || reading == 0x02)
				return READING_SAFE;
			else if (reading == 0x04)
				return READING_UNSAFE;
			else
				return READING_UNKNOWN;
		}

		if (reading == 0x00) {
			return READING_UNKNOWN;
		}
		if (reading == (byte) 0xFF) {
			return READING_UNKNOWN;
		}
		double value = item.calSensorReading(reading & 0xFF);

		double hi = item.getHiLimit();
		double low = item.getLowLimit();

		if (hi == 0 && low == 0) {
			return READING_SAFE;
		}
		if (value < hi && value > low) {
			return READING_SAFE;
		} else {
			return READING_UNSAFE;
		}
	}

	/**
	 * Writes a row in the non-threshold template with the ID and sensor-number columns left blank.
	 */
	protected void addRaw(int checkedResult, String name, String value) {
		String result = null;
		switch (checkedResult) {
		case READING_SAFE:
			result = "OK";
			break;
		case READING_UNSAFE:
			result = "Fail";
			break;
		case READING_UNKNOWN:
			result = "";
			break;
		default:
			result = "Unknown";
		}

		formatedString.append(String.format(formatTemplateNonThreshold, result,
				"", "", name, value));
	}

	/**
	 * Writes a short-layout row; low and high fill the two limit columns.
	 */
	protected void addRaw(int checkedResult, String name, String value,
			String low, String high) {
		String result = null;
		switch (checkedResult) {
		case READING_SAFE:
			result = "OK";
			break;
		case READING_UNSAFE:
			result = "Fail";
			break;
		case READING_UNKNOWN:
			result = "";
			break;
		default:
			result = "Unknown";
		}

		formatedString.append(String.format(formatTemplate, result, name, value,
				low, high));
	}

	protected void addRaw(int checkedResult, String name, String extra,
			String value, String lnr, String lct, String hct, String hnr) {
		String result = null;
		switch (checkedResult) {
		case READING_SAFE:
			result = "OK";
			break;
		case READING_UNSAFE:
			result = "Fail";
			break;
		case READING_UNKNOWN:
			result = "";
			break;
		default:
			result = "Unknown";
		}

		formatedString.append(String.format(formatTemplateThreshold, result,
				name, value, lnr, lct, hct, hnr));
	}

	/**
	 * Writes a full-layout row with record ID and hex sensor number; in thermal mode it asks for
	 * the duty cycle of each sensor with a new IPMISDRCommand, prints its second byte, and prints
	 * "N/A" if that request throws.
	 */
	protected void addRaw(int checkedResult, SDRRecord item, String value,
			String lnr, String lct, String hct, String hnr) {
		String result = null;
		switch (checkedResult) {
		case READING_SAFE:
			result = "OK";
			break;
		case READING_UNSAFE:
			result = "Fail";
			break;
		case READING_UNKNOWN:
			result = "";
			break;
		default:
			result = "Unknown";
		}

		if (GlobalDefine.THERMAL_TEAM_SCRIPT) {
			byte[] duty = null;
			if (GlobalDefine.THERMAL_TEAM_SCRIPT) {
				try {
					IPMISDRCommand sdrCommand = new IPMISDRCommand(
							ipmiCMMOEMCommand.getIPMIInterface());
					duty = sdrCommand
							.getDutyCycle(item.getSensorNumber());
				} catch (Exception e) {
					duty = null;
				}
			}

			formatedString.append(String.format(formatTemplateThreshold, result,
					item.getRecordID(),
					ByteUtility.byteToHex(item.getSensorNumber()),
					duty == null ? "N/A" : duty[1], item.getSensorName(),
					value, lnr, lct, hct, hnr));

		} else {
			formatedString.append(String.format(formatTemplateThreshold, result,
					item.getRecordID(),
					ByteUtility.byteToHex(item.getSensorNumber()),
					item.getSensorName(), value, lnr, lct, hct, hnr));
		}
	}

	/**
	 * Short-layout row for discrete sensors whose reading fills the space of the three value
	 * columns.
	 */
	protected void addRawValueOnly(int checkedResult, String name, String value) {
		String result = null;
		switch (checkedResult) {
		case READING_SAFE:
			result = "OK";
			break;
		case READING_UNSAFE:
			result = "Fail";
			break;
		case READING_UNKNOWN:
			result = "";
			break;
		default:
			result = "Unknown";
		}

		formatedString.append(String.format(formatTemplateValueOnly, result,
				name, value));
	}

	/**
	 * Full-layout row for discrete sensors, with ID and hex sensor number but one wide reading
	 * column instead of thresholds.
	 */
	protected void addRawValueOnly(int checkedResult, SDRRecord item,
			String value) {
		String result = null;
		switch (checkedResult) {
		case READING_SAFE:
			result = "OK";
			break;
		case READING_UNSAFE:
			result = "Fail";
			break;
		case READING_UNKNOWN:
			result = "";
			break;
		default:
			result = "Unknown";
		}

		formatedString.append(String.format(formatTemplateNonThreshold, result,
				item.getRecordID(),
				ByteUtility.byteToHex(item.getSensorNumber()),
				item.getSensorName(), value));
	}

	/**
	 * Fahrenheit is rounded to the nearest whole degree: 25 gives "25C/77F" and -40 gives
	 * "-40C/-40F". Thermal mode returns bare Celsius.
	 */
	protected String showCandF(int celsius) {
		long f = Math.round(celsius * 1.8 + 32);
		if (GlobalDefine.THERMAL_TEAM_SCRIPT) {
			return "" + celsius;
		} else {
			return celsius + "C/" + f + "F";
		}
	}

	/**
	 * Uses the same offset table as the code 3, 6 and 9 branch of runCommand, but starts from OK,
	 * so unlisted combinations such as code 9 at offset 0 return OK here instead of unknown.
	 */
	protected int getDiscreteStatus(byte readingType, int offset) {

		int checkResult = READING_SAFE;

		if (offset == 0) {
			switch (readingType) {
			case 3:
				checkResult = READING_SAFE;
				break;
			case 6:
				checkResult = READING_SAFE;
			}
		} else if (offset == 1) {
			switch (readingType) {
			case 3:
				checkResult = READING_SAFE;
				break;
			case 9:
				checkResult = READING_SAFE;
				break;
			case 6:
				checkResult = READING_UNSAFE;
				break;
			}
		} else if (offset == 5) {
			switch (readingType) {
			case 9:
				checkResult = READING_UNSAFE;
				break;
			}
		}

		return checkResult;
	}

}
