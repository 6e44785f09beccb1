package com.velvera.ipmi;

/** From Get Device ID: the major firmware revision, and the minor one in BCD. */
public class DeviceInfo {
	/**
	 * getDevice stores this without bit 7; the minor revision stays a BCD byte.
	 */
	public byte firmwareRevision1;
	public byte firmwareRevision2;
}
