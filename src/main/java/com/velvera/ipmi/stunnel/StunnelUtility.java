package com.velvera.ipmi.stunnel;

import java.io.File;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

/**
 * Starts the bundled stunnel (BMCSecurity/<OS directory>/) as a TLS client: it accepts on a free
 * local port and forwards to a service port of the BMC.
 */
public class StunnelUtility {

	/** The OS name and architecture, e.g. "Linux amd64". */
	public static String checkOS() {
		return System.getProperty("os.name") + " " + System.getProperty("os.arch");
	}

	public static boolean isIPv6(String ip) {
		// A dotted IPv4 address never has a colon, so any colon means IPv6.
		return ip.indexOf(':') >= 0;
	}

	/** The first address of an interface that is up and not loopback; the loopback address when none. */
	public static InetAddress getFirstNonLoopbackAddress(boolean ipv4, boolean ipv6) throws Exception {
		for (NetworkInterface nic : Collections.list(NetworkInterface.getNetworkInterfaces())) {
			if (!nic.isUp() || nic.isLoopback())
				continue;
			// Link-local addresses are skipped. The flags choose the families; with both false,
			// only the loopback address can come back.
			for (InetAddress address : Collections.list(nic.getInetAddresses()))
				if (!address.isLinkLocalAddress()
						&& (ipv4 && address instanceof Inet4Address || ipv6 && address instanceof Inet6Address))
					return address;
		}
		// "::1" is used only when IPv6 alone is asked for.
		return InetAddress.getByName(ipv6 && !ipv4 ? "::1" : "127.0.0.1");
	}

	/**
	 * Writes stunnel.conf for a service ("iKVM", "rko" or "rsc") that accepts on localIP and
	 * connects to bmcIP:remotePort, starts stunnel on it and returns the local port.
	 */
	public static String configAndStartStunnel(String bmcIP, String localIP, String service, String remotePort)
			throws Exception {
		String os = checkOS();
		BaseStunnel stunnel = StunnelFacotry.createStunnel(os);
		File dir = new File(BaseStunnel.STUNNEL_Folder, stunnel.OSDircetory);
		int localPort;
		// Port 0 lets the system pick a free port. The socket is closed before stunnel starts, so
		// stunnel can bind that port. Another program could take the port in between.
		try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName(localIP))) {
			localPort = free.getLocalPort();
		}
		StringBuilder conf = new StringBuilder();
		if (os.indexOf("Windows") == -1)
			conf.append("pid =\n"); // no pid file: several tunnels may run side by side
		File key = new File(BaseStunnel.STUNNEL_Folder, BaseStunnel.PRIVATE_KEY);
		// A certificate line is written only when the key file exists.
		if (key.exists())
			conf.append(BaseStunnel.CERT).append(" = ").append(key.getAbsolutePath()).append('\n');
		conf.append(BaseStunnel.CLIENT).append(" = yes\n");
		// The section name joins the BMC address and the service, e.g. the BMC address then
		// "_iKVM".
		conf.append('[').append(BaseStunnel.HOST).append(bmcIP).append('_').append(service).append("]\n");
		conf.append(BaseStunnel.ACCEPT).append(" = ").append(localIP).append(':').append(localPort).append('\n');
		conf.append(BaseStunnel.CONNECT).append(" = ").append(bmcIP).append(':').append(remotePort).append('\n');
		File config = new File(dir, BaseStunnel.CONFIG);
		// Every call overwrites the same stunnel.conf in the OS directory. stunnel reads it once,
		// when it starts.
		Files.writeString(config.toPath(), conf);

		File log = new File(dir, "stunnel.log");
		// redirectOutput(File) empties the log first, so an error message shows only this start's
		// output.
		Process process = new ProcessBuilder(new File(dir, stunnel.getNativeSource()[0]).getAbsolutePath(),
				config.getAbsolutePath()).redirectErrorStream(true).redirectOutput(log).start();
		// stunnel goes to the background once it listens; exiting with an error means it did not start
		if (process.waitFor(5, TimeUnit.SECONDS) && process.exitValue() != 0)
			throw new Exception("stunnel did not start: " + Files.readString(log.toPath()).trim());
		// This is also reached when stunnel is still running after five seconds.
		return String.valueOf(localPort);
	}
}
