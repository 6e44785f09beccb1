package com.velvera.ipmi;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.List;

import standin.BmcStandIn;
import standin.Device;

/** Starts the BMC/CMM stand-in once for all tests, and helpers to log in to it. */
public class StandIn {
	static List<Device> devices;

	/** The device at address, started and reset to its seeded state. */
	public static synchronized Device device(String address) throws Exception {
		if (devices == null)
			devices = BmcStandIn.start(System.getProperty("basedir", "..") + "/stubs/devices.ini");
		for (Device device : devices)
			if (device.address.equals(address)) {
				device.reset();
				return device;
			}
		throw new IllegalArgumentException(address);
	}

	public static IPMIInterfaceConfig config(String ip, String user, String password) {
		IPMIInterfaceConfig config = new IPMIInterfaceConfig();
		config.setIp(ip);
		config.setUserName(user);
		config.setPassword(password);
		// A timeout of 1 with no retry makes failing logins and unreachable addresses return
		// quickly.
		config.setTimeout(1);
		config.setRetry(0);
		return config;
	}

	/** Logs command in as ADMIN to the reset device at ip. */
	public static ISessionController login(String ip, IPMICommand command) throws Exception {
		device(ip);
		ISessionController session = SessionControllerFactory.createSessionController(config(ip, "ADMIN", "ADMIN"), command);
		if (session == null)
			throw new AssertionError("login to " + ip + " failed");
		return session;
	}

	/** Stops the stunnel processes that the tests started: those on the config under BMCSecurity here. */
	public static void stopTunnels() {
		String folder = new File("BMCSecurity").getAbsolutePath();
		// Matches the absolute folder path in each command line, so only processes started with
		// that configuration are stopped.
		ProcessHandle.allProcesses().filter(p -> p.info().commandLine().orElse("").contains(folder)).forEach(ProcessHandle::destroy);
	}

	public interface Action {
		void run() throws Exception;
	}

	/** What action prints to System.out. */
	public static String output(Action action) throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			action.run();
		} finally {
			System.setOut(old);
		}
		return out.toString();
	}
}
