/*
 * Get Device ID and Cold Reset, with failures turned into null or false.
 */
package com.velvera.ipmi;

public class IPMIGlobalCommand extends IPMICommand {
	public IPMIGlobalCommand(IPMIInterface ipmiInterface) {
		super(ipmiInterface);
	}

	/** Get Device ID; null on failure. */
	public DeviceInfo getDevice() {
		try {
			byte[] id = request(0x06, 0x01);
			DeviceInfo device = new DeviceInfo();
			// Masking off bit 7 leaves the major revision in seven bits.
			device.firmwareRevision1 = (byte) (id[2] & 0x7F);
			device.firmwareRevision2 = id[3];
			return device;
		} catch (IPMIException ex) {
			return null;
		}
	}

	public boolean coldReset() {
		try {
			request(0x06, 0x02);
			return true;
		} catch (IPMIException ex) {
			return false;
		}
	}
}
