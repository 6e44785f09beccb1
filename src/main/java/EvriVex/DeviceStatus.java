package EvriVex;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.text.ATENKVMCommand;

/**
 * Whether each listed device answers, and what it is, polled in the background. The entries are
 * kept by the address that XDeviceFile.hostnameToIP gives.
 */
public class DeviceStatus {
	public static class DeviceInfo {
		public boolean isOn;
		/** 1 a controller, 2 a controller with a KVM console; 0 until it answers */
		public int deviceType;
	}

	/**
	 * Keyed by address, so two names that resolve to one host share an entry.
	 */
	public Map device = new ConcurrentHashMap();
	final XDeviceFile devices;

	public DeviceStatus(XDeviceFile devices) {
		this.devices = devices;
		for (Object host : devices.getDeviceVector(null))
			device.put(devices.hostnameToIP(host.toString()), new DeviceInfo());
	}

	/** Asks a device for its GUID outside a session; a KVM device is one the KVM command serves. */
	public DeviceInfo check(String host) {
		Object ip = devices.hostnameToIP(host);
		DeviceInfo info = new DeviceInfo();
		// A device that gives no GUID counts as off and keeps type 0.
		info.isOn = IPMIMessagingCommand.getSystemGUIDByIP(ip.toString()) != null;
		if (info.isOn) {
			IPMIInterfaceConfig config = new IPMIInterfaceConfig();
			config.setIp(ip.toString());
			ATENKVMCommand kvm = new ATENKVMCommand();
			kvm.setConfig(config);
			info.deviceType = kvm.isATENKVMSupported() ? 2 : 1;
		}
		// The entry is replaced whole, so a reader sees either the old or the new state, never a
		// half-filled one.
		device.put(ip, info);
		return info;
	}

	/** Checks every listed device now and then every intervalMs, calling changed after each round. */
	public void start(int intervalMs, Runnable changed) {
		// One round checks the devices in turn, so a slow device delays the rest and the next call
		// of changed.
		Thread poller = new Thread(() -> {
			while (true) {
				for (Object host : devices.getDeviceVector(null))
					check(host.toString());
				changed.run();
				try {
					// The interval starts when a round ends, so rounds are intervalMs plus the
					// time the checks took apart.
					Thread.sleep(intervalMs);
				} catch (InterruptedException ex) {
					// An interrupt ends the polling for good.
					return;
				}
			}
		}, "device status");
		// A daemon thread, so it never keeps the program alive after the window closes.
		poller.setDaemon(true);
		poller.start();
	}
}
