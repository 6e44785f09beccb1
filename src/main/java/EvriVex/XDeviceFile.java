package EvriVex;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.util.Vector;

/** The device list: one address or host name per line of a file. */
public class XDeviceFile {
	final File file;
	final Vector<String> devices = new Vector<>();

	public XDeviceFile(String fileName) {
		file = new File(fileName);
		try {
			// A missing file gives an empty list; the file is created on the first save.
			if (file.exists())
				for (String line : Files.readAllLines(file.toPath()))
					if (!line.isBlank())
						devices.add(line.trim());
		} catch (IOException ex) {
			Logger.writeLog("Cannot read " + file + ": " + ex.getMessage());
		}
	}

	/** The devices of a group; the list has a single group, so every group gives all of them. */
	public Vector getDeviceVector(String group) {
		// A copy, so callers may iterate while a device is added or removed.
		return new Vector<>(devices);
	}

	public synchronized void addDevice(String host) {
		// Exact match only: the same host in another case or another form is added again.
		if (!devices.contains(host)) {
			devices.add(host);
			save();
		}
	}

	public synchronized void removeDevice(String host) {
		if (devices.remove(host))
			save();
	}

	void save() {
		try {
			// Rewrites the whole file, one device per line.
			Files.write(file.toPath(), devices);
		} catch (IOException ex) {
			Logger.writeLog("Cannot write " + file + ": " + ex.getMessage());
		}
	}

	/** The address of a host name; the name itself when it does not resolve. */
	public Object hostnameToIP(String host) {
		try {
			// Resolving a name may block on a DNS lookup.
			return InetAddress.getByName(host).getHostAddress();
		} catch (UnknownHostException ex) {
			return host;
		}
	}
}
