package standin;

import java.io.IOException;
import java.util.List;

/**
 * STAND-IN for the servers' controllers (BMCs and chassis CMMs), which are devices and are not
 * part of this project. One program plays all of them: each device listens on UDP port 623 of its
 * own loopback address and speaks IPMI v2.0 RMCP+; its state lives in memory, seeded from a data
 * file (stubs/devices.ini). Run as root, since port 623 is privileged:
 * java -cp target/test-classes standin.BmcStandIn stubs/devices.ini
 */
public class BmcStandIn {
	public static void main(String[] args) throws Exception {
		for (Device device : start(args.length > 0 ? args[0] : "stubs/devices.ini"))
			System.out.println(device.address + ":623 " + device.name);
		Thread.currentThread().join();
	}

	public static List<Device> start(String dataFile) throws IOException {
		List<Device> devices = Device.load(dataFile);
		for (Device device : devices)
			device.start();
		return devices;
	}
}
