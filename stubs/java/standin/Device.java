package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * STAND-IN (part of BmcStandIn): one device. It keeps its RMCP+ sessions and a state of named byte
 * arrays; get commands read that state and set commands change it.
 */
public class Device implements Runnable {
	static final Pattern TOKEN = Pattern.compile("\"([^\"]*)\"|([0-9A-Fa-f]{2})");
	static final SecureRandom RANDOM = new SecureRandom();

	public final String address;
	String name = "";
	public final Map<String, byte[]> seed = new TreeMap<>();
	public Map<String, byte[]> state;
	final Map<Integer, Session> sessions = new ConcurrentHashMap<>();
	DatagramSocket socket;

	static class Session {
		int consoleID, bmcID, auth, integrity, confidentiality, maxPrivilege, privilege = 2, sequence;
		byte[] rm, rc, roleAndName, password, k1, k2;
		boolean active;
	}

	Device(String address) {
		this.address = address;
	}

	/**
	 * Reads sections "[address]" of lines "key = value"; a value is a run of hex bytes and "text".
	 */
	static List<Device> load(String file) throws IOException {
		List<Device> devices = new ArrayList<>();
		Device device = null;
		for (String line : Files.readAllLines(Paths.get(file))) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			if (line.startsWith("[")) {
				devices.add(device = new Device(line.substring(1, line.indexOf(']'))));
				continue;
			}
			String key = line.substring(0, line.indexOf('=')).trim();
			String value = line.substring(line.indexOf('=') + 1).trim();
			if (key.equals("name"))
				device.name = value;
			else
				device.seed.put(key, bytes(value));
		}
		for (Device each : devices)
			each.reset();
		return devices;
	}

	static byte[] bytes(String value) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Matcher m = TOKEN.matcher(value);
		while (m.find())
			out.writeBytes(m.group(1) != null ? m.group(1).getBytes(StandardCharsets.ISO_8859_1)
					: new byte[] { (byte) Integer.parseInt(m.group(2), 16) });
		return out.toByteArray();
	}

	/**
	 * Back to the seeded state, with no sessions. "mem.<bus>.<slave>.<address> = bytes" lines
	 * fill the memory of an I2C slave, 1 KB of FFh by default. "node.<blade>.<node> = 21 bytes
	 * "name|user|password"" lines become 73-byte MicroBlade node records (see nodeRecord).
	 */
	public synchronized void reset() {
		state = new TreeMap<>();
		sessions.clear();
		for (Map.Entry<String, byte[]> e : seed.entrySet()) {
			String[] k = e.getKey().split("\\.");
			if (k[0].equals("mem")) {
				byte[] memory = state.computeIfAbsent("mem." + k[1] + "." + k[2], x -> filled(1024, 0xFF));
				System.arraycopy(e.getValue(), 0, memory, Integer.parseInt(k[3], 16), e.getValue().length);
			} else
				state.put(e.getKey(), k[0].equals("node") ? nodeRecord(e.getValue()) : e.getValue().clone());
		}
	}

	/**
	 * A MicroBlade node: flags (bit 0 initialized), power (0 off, 1 on, 2 failure), UID (2 on),
	 * error, board ID, BMC IP, mask and gateway, watts (LSB first), LAN mode (1 static, 2 DHCP),
	 * then the server name (16 bytes), the BMC's user name (16) and password (20).
	 */
	static byte[] nodeRecord(byte[] seed) {
		byte[] node = new byte[73];
		System.arraycopy(seed, 0, node, 0, 21);
		String[] text = new String(seed, 21, seed.length - 21, StandardCharsets.ISO_8859_1).split("\\|", -1);
		int[] at = { 21, 37, 53 };
		for (int i = 0; i < 3; i++)
			System.arraycopy(text[i].getBytes(StandardCharsets.ISO_8859_1), 0, node, at[i], text[i].length());
		return node;
	}

	void start() throws IOException {
		socket = new DatagramSocket(new InetSocketAddress(address, 623));
		Thread thread = new Thread(this, "stand-in " + address);
		thread.setDaemon(true);
		thread.start();
	}

	public void run() {
		byte[] buffer = new byte[1500];
		while (true) {
			try {
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				socket.receive(packet);
				byte[] reply;
				synchronized (this) {
					reply = handle(Arrays.copyOf(buffer, packet.getLength()));
				}
				if (reply != null)
					socket.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
			} catch (IOException | RuntimeException ex) {
				if (socket.isClosed())
					return;
			}
		}
	}

	byte[] handle(byte[] p) {
		// Only IPMI-class RMCP messages get a reply here. An ASF presence ping is dropped, whereas
		// a BMC answers it with a pong.
		if (p.length < 14 || p[0] != 0x06 || p[3] != 0x07)
			return null;
		if (p[4] == 0x00) {
			// IPMI v1.5 format outside a session: only the commands allowed before a session
			byte[] m = Arrays.copyOfRange(p, 14, 14 + (p[13] & 0xFF));
			int cmd = m[5] & 0xFF;
			byte[] r = (m[1] & 0xFF) >> 2 == 0x06 && (cmd == 0x37 || cmd == 0x38) ? execute(null, 0x06, cmd, body(m))
					: new byte[] { (byte) 0xD4 };
			byte[] message = response(m, r);
			return concat(new byte[] { 0x06, 0x00, (byte) 0xFF, 0x07 }, new byte[9], new byte[] { (byte) message.length }, message);
		}
		if (p[4] != 0x06 || p.length < 16)
			return null;
		int type = p[5] & 0x3F;
		byte[] payload = Arrays.copyOfRange(p, 16, 16 + ((p[14] & 0xFF) | (p[15] & 0xFF) << 8));
		if (type == 0x10)
			return openSession(payload);
		if (type == 0x12)
			return rakp2(payload);
		if (type == 0x14)
			return rakp4(payload);
		// The sequence number of a request is never checked here, whereas a BMC rejects numbers
		// outside its sliding window.
		Session s = sessions.get(le(p, 6));
		if (type != 0x00 || s == null || !s.active)
			return null;
		if (s.integrity == 1) {
			byte[] signed = Arrays.copyOfRange(p, 4, p.length - 12);
			if ((p[5] & 0x40) == 0 || !Arrays.equals(Arrays.copyOf(hmac(s.k1, signed), 12), Arrays.copyOfRange(p, p.length - 12, p.length)))
				return null;
		}
		byte[] m = s.confidentiality == 1 ? decrypt(s.k2, payload) : payload;
		int netFn = (m[1] & 0xFF) >> 2;
		int cmd = m[5] & 0xFF;
		byte[] r = execute(s, netFn, cmd, body(m));
		byte[] reply = packet(s, 0x00, s.consoleID, response(m, r));
		if (netFn == 0x06 && cmd == 0x02 && r[0] == 0)
			sessions.clear(); // cold reset: the controller restarts and every session ends
		return reply;
	}

	byte[] openSession(byte[] q) {
		Session s = new Session();
		s.consoleID = le(q, 4);
		s.auth = q[12];
		s.integrity = q[20];
		s.confidentiality = q[28];
		s.maxPrivilege = (q[1] & 0x0F) == 0 ? 4 : q[1] & 0x0F;
		// RAKP-none with no integrity and confidentiality, or RAKP-HMAC-SHA1 with either or both
		boolean supported = s.auth == 0 ? s.integrity == 0 && s.confidentiality == 0
				: s.auth == 1 && (s.integrity & ~1) == 0 && (s.confidentiality & ~1) == 0;
		if (!supported)
			return packet(null, 0x11, 0, concat(new byte[] { q[0], 0x11, 0, 0 }, intLE(s.consoleID)));
		s.bmcID = RANDOM.nextInt() | 1;
		sessions.put(s.bmcID, s);
		return packet(null, 0x11, 0, concat(new byte[] { q[0], 0, (byte) s.maxPrivilege, 0 }, intLE(s.consoleID), intLE(s.bmcID),
				Arrays.copyOfRange(q, 8, 32)));
	}

	byte[] rakp2(byte[] q) {
		Session s = sessions.get(le(q, 4));
		if (s == null)
			return packet(null, 0x13, 0, new byte[] { q[0], 0x02, 0, 0, 0, 0, 0, 0 });
		byte[] head = concat(new byte[] { q[0], 0, 0, 0 }, intLE(s.consoleID));
		s.rm = Arrays.copyOfRange(q, 8, 24);
		s.roleAndName = concat(new byte[] { q[24], q[27] }, Arrays.copyOfRange(q, 28, 28 + q[27]));
		byte[] user = state.get("user." + new String(q, 28, q[27], StandardCharsets.ISO_8859_1));
		int role = q[24] & 0x0F;
		if (user == null || role > user[0]) {
			sessions.remove(s.bmcID);
			head[1] = (byte) (user == null ? 0x0D : 0x09);
			return packet(null, 0x13, 0, head);
		}
		s.password = Arrays.copyOfRange(user, 1, user.length);
		s.maxPrivilege = role == 0 ? user[0] : role;
		s.rc = new byte[16];
		RANDOM.nextBytes(s.rc);
		byte[] guid = state.get("guid");
		return packet(null, 0x13, 0,
				concat(head, s.rc, guid, rakpCode(s, s.password, intLE(s.consoleID), intLE(s.bmcID), s.rm, s.rc, guid, s.roleAndName)));
	}

	byte[] rakp4(byte[] q) {
		Session s = sessions.get(le(q, 4));
		if (s == null || s.rc == null)
			return packet(null, 0x15, 0, new byte[] { q[0], 0x02, 0, 0, 0, 0, 0, 0 });
		byte[] head = concat(new byte[] { q[0], 0, 0, 0 }, intLE(s.consoleID));
		if (!Arrays.equals(rakpCode(s, s.password, s.rc, intLE(s.consoleID), s.roleAndName), Arrays.copyOfRange(q, 8, q.length))) {
			sessions.remove(s.bmcID);
			head[1] = 0x0F;
			return packet(null, 0x15, 0, head);
		}
		byte[] sik = rakpCode(s, s.password, s.rm, s.rc, s.roleAndName);
		if (s.auth == 1) {
			s.k1 = hmac(sik, filled(20, 1));
			s.k2 = hmac(sik, filled(20, 2));
		}
		s.active = true;
		byte[] icv = rakpCode(s, sik, s.rm, intLE(s.bmcID), state.get("guid"));
		return packet(null, 0x15, 0, concat(head, Arrays.copyOf(icv, Math.min(12, icv.length))));
	}

	/** Reply packet; in a session it is signed and encrypted as the session's algorithms say. */
	byte[] packet(Session s, int type, int sessionID, byte[] payload) {
		boolean encrypt = s != null && s.confidentiality == 1;
		boolean sign = s != null && s.integrity == 1;
		if (encrypt)
			payload = encrypt(s.k2, payload);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(new byte[] { 0x06, 0x00, (byte) 0xFF, 0x07, 0x06, (byte) (type | (encrypt ? 0x80 : 0) | (sign ? 0x40 : 0)) });
		out.writeBytes(intLE(sessionID));
		out.writeBytes(intLE(s == null ? 0 : ++s.sequence));
		out.writeBytes(new byte[] { (byte) payload.length, (byte) (payload.length >> 8) });
		out.writeBytes(payload);
		if (sign) {
			while ((out.size() - 4 + 2) % 4 != 0)
				out.write(0xFF);
			out.write((out.size() - 16 - payload.length) & 3);
			out.write(0x07);
			byte[] signed = out.toByteArray();
			out.write(hmac(s.k1, Arrays.copyOfRange(signed, 4, signed.length)), 0, 12);
		}
		return out.toByteArray();
	}

	static byte[] body(byte[] m) {
		return Arrays.copyOfRange(m, 6, m.length - 1);
	}

	/** The response message to request m: completion code and data in r. */
	static byte[] response(byte[] m, byte[] r) {
		byte[] out = new byte[7 + r.length];
		out[0] = m[3];
		out[1] = (byte) ((((m[1] & 0xFF) >> 2) + 1) << 2 | (m[4] & 3));
		out[2] = checksum(out, 0, 2);
		out[3] = m[0];
		out[4] = (byte) (m[4] & 0xFC | (m[1] & 3));
		out[5] = m[5];
		System.arraycopy(r, 0, out, 6, r.length);
		out[out.length - 1] = checksum(out, 3, out.length - 1);
		return out;
	}

	/** One IPMI command: returns the completion code followed by the response data. */
	byte[] execute(Session s, int netFn, int cmd, byte[] q) {
		// No command checks the session's privilege level here, whereas a BMC refuses a command
		// that needs a higher level with D4h.
		switch (netFn << 8 | cmd) {
		case 0x0601: // Get Device ID
			return ok(state.get("deviceid"));
		case 0x0602: // Cold Reset
			return ok();
		case 0x0637: // Get System GUID
			return ok(state.get("guid"));
		// This stub gives the same reply whatever channel and privilege the request names; a BMC
		// answers for the channel asked.
		case 0x0638: // Get Channel Authentication Capabilities: IPMI v2.0, non-null user names
			return ok(new byte[] { 0x01, (byte) 0x80, 0x08, 0x02, 0, 0, 0, 0 });
		case 0x063B: // Set Session Privilege Level
			if (q[0] > s.maxPrivilege)
				return error(0x81);
			if (q[0] != 0)
				s.privilege = q[0];
			return ok(new byte[] { (byte) s.privilege });
		case 0x063C: // Close Session
			// Any session can close any other here, whereas a BMC requires Administrator privilege
			// to close a session other than its own.
			sessions.remove(le(q, 0));
			return ok();
		case 0x0652:
			return masterWriteRead(q);
		case 0x0001: // Get Chassis Status
			return ok(new byte[] { state.getOrDefault("chassis.power", new byte[1])[0], 0, 0 });
		case 0x0002: // Chassis Control: down, up, cycle, hard reset, pulse, soft shutdown
			if (q[0] > 5)
				return error(0xCC);
			if (q[0] != 3 && q[0] != 4)
				state.put("chassis.power", new byte[] { (byte) (q[0] == 1 || q[0] == 2 ? 1 : 0) });
			return ok();
		case 0x0C01: // Set LAN Configuration Parameters
			state.put(lanKey("lan", q[1], q[2]), Arrays.copyOfRange(q, 2, q.length));
			return ok();
		case 0x0C02: // Get LAN Configuration Parameters
			byte[] parameter = state.get(lanKey("lan", q[1], q[2]));
			return parameter == null ? error(0x80) : ok(new byte[] { 0x11 }, parameter);
		case 0x0412: // Set PEF Configuration Parameters
			state.put(lanKey("pef", q[0], q[1]), Arrays.copyOfRange(q, 1, q.length));
			return ok();
		case 0x0A10: // Get FRU Inventory Area Info
			byte[] fru = fru(q[0]);
			return fru == null ? error(0xCB) : ok(new byte[] { (byte) fru.length, (byte) (fru.length >> 8), 0 });
		case 0x0A11: // Read FRU Data
			fru = fru(q[0]);
			if (fru == null)
				return error(0xCB);
			int from = Math.min(fru.length, (q[1] & 0xFF) | (q[2] & 0xFF) << 8);
			byte[] piece = Arrays.copyOfRange(fru, from, Math.min(fru.length, from + (q[3] & 0xFF)));
			return ok(new byte[] { (byte) piece.length }, piece);
		case 0x042D: // Get Sensor Reading
			byte[] reading = state.get("reading." + hex(q[0]));
			return reading == null ? error(0xCB) : ok(reading);
		case 0x0A20: // Get SDR Repository Info
			int count = sdrIDs().size();
			return ok(new byte[] { 0x51, (byte) count, (byte) (count >> 8), (byte) 0xFF, (byte) 0xFF, 0, 0, 0, 0, 0, 0, 0, 0, 0x02 });
		case 0x0A22: // Reserve SDR Repository
			// This stub always returns reservation 0001h, and Get SDR ignores the reservation ID
			// it receives. A BMC issues a fresh reservation and rejects a stale one with C5h.
			return ok(new byte[] { 0x01, 0x00 });
		case 0x0A23:
			return sdr(q);
		case 0x3070:
			return oem(q);
		default:
			return error(0xC1);
		}
	}

	/**
	 * Master Write-Read to an I2C slave's memory: the written bytes start with the address (a page
	 * byte and an offset for a paged slave), the rest is stored there, and the read starts there.
	 */
	byte[] masterWriteRead(byte[] q) {
		String slave = ((q[0] >> 1) & 7) + "." + hex(q[1]);
		byte[] memory = state.get("mem." + slave);
		if (memory == null)
			return error(0x83); // NAK on write
		int header = state.containsKey("paged." + slave) ? 2 : 1;
		int at = 0;
		for (int i = 0; i < header && 3 + i < q.length; i++)
			at = at << 8 | (q[3 + i] & 0xFF);
		for (int i = 3 + header; i < q.length; i++)
			memory[(at + i - 3 - header) % memory.length] = q[i];
		byte[] read = new byte[q[2] & 0xFF];
		for (int i = 0; i < read.length; i++)
			read[i] = memory[(at + i) % memory.length];
		return ok(read);
	}

	/**
	 * The key of a LAN or PEF parameter; the parameters that are tables (LAN 18, 19; PEF 6, 9) are
	 * kept per set selector.
	 */
	static String lanKey(String group, byte parameter, byte set) {
		boolean table = group.equals("lan") ? parameter == 18 || parameter == 19 : parameter == 6 || parameter == 9;
		return String.format(table ? "%s.%02X.%02X" : "%s.%02X", group, parameter & 0x7F, set);
	}

	/**
	 * The FRU inventory of "fru.<id>.board = <3 bytes of minutes since 1996> "manufacturer|product
	 * name|serial|part number"" and "fru.<id>.product = "manufacturer|name|part|version|serial|asset
	 * tag"": common header, board area, product area.
	 */
	byte[] fru(byte id) {
		byte[] board = state.get(String.format("fru.%02X.board", id));
		byte[] product = state.get(String.format("fru.%02X.product", id));
		if (board == null || product == null)
			return null;
		byte[] boardArea = fruArea(concat(new byte[] { 0x01, 0, 0x00 }, Arrays.copyOf(board, 3)),
				new String(board, 3, board.length - 3, StandardCharsets.ISO_8859_1));
		byte[] productArea = fruArea(new byte[] { 0x01, 0, 0x00 }, new String(product, StandardCharsets.ISO_8859_1));
		byte[] header = { 0x01, 0, 0, 1, (byte) (1 + boardArea.length / 8), 0, 0, 0 };
		header[7] = checksum(header, 0, 7);
		return concat(header, boardArea, productArea);
	}

	/** An FRU area: head, 8-bit ASCII fields, the end mark C1h, padding to 8 bytes, checksum. */
	static byte[] fruArea(byte[] head, String fields) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(head);
		for (String field : fields.split("\\|", -1)) {
			out.write(0xC0 | field.length());
			out.writeBytes(field.getBytes(StandardCharsets.ISO_8859_1));
		}
		out.write(0xC1);
		while ((out.size() + 1) % 8 != 0)
			out.write(0);
		out.write(0);
		byte[] area = out.toByteArray();
		area[1] = (byte) (area.length / 8);
		area[area.length - 1] = checksum(area, 0, area.length - 1);
		return area;
	}

	List<String> sdrIDs() {
		List<String> ids = new ArrayList<>();
		for (String key : state.keySet())
			if (key.startsWith("sdr."))
				ids.add(key.substring(4));
		return ids;
	}

	/**
	 * Get SDR. "sdr.<record ID> = 01 <number> <type> <reading type> <units 1> <unit> <linearization>
	 * <M> <B> <exponents R,B> <UNR> <UC> <UNC> <LNR> <LC> <LNC> "name"" is a full sensor record;
	 * "sdr.<record ID> = 02 <number> <type> <reading type> "name"" a compact one.
	 */
	byte[] sdr(byte[] q) {
		List<String> ids = sdrIDs();
		int wanted = (q[2] & 0xFF) | (q[3] & 0xFF) << 8;
		int index = wanted == 0 ? 0 : ids.indexOf(String.format("%02X", wanted));
		if (index < 0 || ids.isEmpty())
			return error(0xCB);
		byte[] d = state.get("sdr." + ids.get(index));
		int id = Integer.parseInt(ids.get(index), 16);
		int next = index + 1 < ids.size() ? Integer.parseInt(ids.get(index + 1), 16) : 0xFFFF;
		boolean full = d[0] == 1;
		byte[] name = Arrays.copyOfRange(d, full ? 16 : 4, d.length);
		byte[] r = new byte[(full ? 48 : 32) + name.length];
		r[0] = (byte) id;
		r[1] = (byte) (id >> 8);
		r[2] = 0x51;
		r[3] = d[0];
		r[4] = (byte) (r.length - 5);
		r[5] = 0x20;
		r[7] = d[1];
		r[8] = 0x07;
		r[9] = 0x01;
		r[10] = 0x7F;
		r[11] = 0x68;
		r[12] = d[2];
		r[13] = d[3];
		if (full) {
			r[18] = r[19] = 0x3F; // every threshold readable and settable
			r[20] = d[4];
			r[21] = d[5];
			r[23] = d[6];
			r[24] = d[7];
			r[26] = d[8];
			r[29] = d[9];
			r[34] = (byte) 0xFF;
			System.arraycopy(d, 10, r, 36, 6);
		} else
			r[20] = (byte) 0xC0; // no analog reading
		r[full ? 47 : 31] = (byte) (0xC0 | name.length);
		System.arraycopy(name, 0, r, full ? 48 : 32, name.length);
		int offset = q[4] & 0xFF;
		int length = (q[5] & 0xFF) == 0xFF ? r.length - offset : Math.min(q[5] & 0xFF, r.length - offset);
		return ok(new byte[] { (byte) next, (byte) (next >> 8) }, Arrays.copyOfRange(r, offset, offset + length));
	}

	/** OEM commands (network function 30h, command 70h), by their first data byte. */
	byte[] oem(byte[] q) {
		switch (q[0]) {
		case 0x67: // port service: get or set the port of a service
			String key = "port." + hex(q[2]);
			if (!state.containsKey(key))
				return error(0xCC);
			if (q[1] == 1)
				state.put(key, Arrays.copyOfRange(q, 3, 5));
			return q[1] == 1 ? ok() : ok(state.get(key));
		case 0x6C:
			return nvme(q);
		case 0x69: // board ID
			return state.containsKey("boardmodel") ? ok(state.get("boardmodel")) : error(0xC1);
		case 0x6A: // BIOS update out of band
			return state.containsKey("biosupdate") ? ok(new byte[] { 1 }) : error(0xC1);
		case 0x6B: // blade mode: 0 Enterprise, 1 Office
			if (!state.containsKey("blademode"))
				return error(0xC1);
			if (q[1] == 1)
				state.put("blademode", new byte[] { q[2] });
			return q[1] == 1 ? ok() : ok(state.get("blademode"));
		case 0x6D: // firmware version (1) and tag (2) as text
			byte[] text = state.get("fw." + q[1]);
			return text == null ? error(0xCC) : ok(text);
		case 0x6E:
			return microBlade(q);
		case 0x68: // software licence: never valid on a stand-in, expired or not activated
			if (q[1] == 0)
				return ok(new byte[] { (byte) (state.containsKey("license.fru") ? 1 : 0) });
			return ok(new byte[] { (byte) (q[1] == 1 && state.containsKey("license.expired") ? 2 : 0) });
		default:
			return error(0xC1);
		}
	}

	/**
	 * NVMe add-on cards. "nvme.<card>" holds a present card's firmware, and
	 * "drive.<card>.<group>.<slot> = temperature speed width "serial|model"" its drives.
	 */
	byte[] nvme(byte[] q) {
		String card = "nvme." + q[2];
		String group = q[2] + "." + q[5];
		if (!state.containsKey("nvme.0"))
			return error(0xC1); // no NVMe support
		if (q[1] == 1) { // set the locate LED of a slot
			int mask = locate(group) & ~(1 << q[3]) | (q[4] & 1) << q[3];
			state.put("locate." + group, new byte[] { (byte) mask, (byte) (mask >> 8) });
			return ok();
		}
		if (q[4] == 2) // eject flags: mask at bytes 4 and 5
			return ok(concat(new byte[4], state.getOrDefault("eject." + group, new byte[2])));
		if (q[4] == 1) { // the VPD of one slot
			byte[] vpd = new byte[104];
			byte[] drive = state.get("drive." + group + "." + q[3]);
			if (drive != null) {
				String[] text = new String(drive, 3, drive.length - 3, StandardCharsets.ISO_8859_1).split("\\|");
				vpd[0] = 103;
				System.arraycopy(new byte[] { 0x01, 0x08, 0x02, 0x4D, 0x14 }, 0, vpd, 1, 5);
				System.arraycopy(padded(text[0], 20), 0, vpd, 6, 20);
				System.arraycopy(padded(text[1], 40), 0, vpd, 26, 40);
				vpd[66] = vpd[68] = drive[1];
				vpd[67] = vpd[69] = drive[2];
				vpd[70] = 9;
				vpd[73] = 25;
				vpd[103] = drive[0];
			}
			return ok(vpd);
		}
		if (!state.containsKey(card)) // card not present
			return ok(new byte[] { 0, 0, 0, 0, 0, 0 });
		int present = 0;
		for (int slot = 0; slot < 12; slot++)
			if (state.containsKey("drive." + group + "." + slot))
				present |= 1 << slot;
		int locate = locate(group);
		return ok(concat(new byte[] { 0x01, 0x01, (byte) locate, (byte) (locate >> 8), (byte) present, (byte) (present >> 8) },
				state.get(card)));
	}

	/**
	 * MicroBlade CMM: queries of a node (blade, node), a blade, a power supply ("ps.<i> = present
	 * power error fan-RPM"), a switch ("switch.<i> = present power UID error"), the CMM pair
	 * ("cmm2cmm = slot flags") and the other CMM ("redundant"); then the node settings.
	 */
	byte[] microBlade(byte[] q) {
		if (!state.containsKey("cmm2cmm"))
			return error(0xC1);
		switch (q[1]) {
		case 0x00:
			return ok(state.getOrDefault("node." + q[2] + "." + q[3], new byte[73]));
		case 0x01:
			for (String key : state.keySet())
				if (key.startsWith("node." + q[2] + "."))
					return ok(new byte[] { 1 });
			return ok(new byte[] { 0 });
		case 0x02:
			return ok(state.getOrDefault("ps." + q[2], new byte[5]));
		case 0x03:
			return ok(state.getOrDefault("switch." + q[2], new byte[4]));
		case 0x04:
			return ok(state.get("cmm2cmm"));
		case 0x05:
			return ok(state.get("redundant"));
		}
		byte[] node = state.get("node." + q[2] + "." + q[3]);
		if (node == null)
			return error(0xCC);
		switch (q[1]) {
		case 0x10: // power: off, on, cycle, reset, graceful shutdown, AC cycle
			if (q[4] == 0 || q[4] == 5)
				node[1] = 0;
			else if (q[4] == 1 || q[4] == 2 || q[4] == 24)
				node[1] = 1;
			else if (q[4] != 3)
				return error(0xCC);
			break;
		case 0x11: // UID LED
			node[2] = (byte) (q[4] == 1 ? 2 : 0);
			break;
		case 0x12: // server name
			Arrays.fill(node, 21, 37, (byte) 0);
			System.arraycopy(q, 4, node, 21, Math.min(16, q.length - 4));
			break;
		case 0x13: // LAN mode
			node[20] = q[4];
			break;
		case 0x14: // BMC IP, mask, gateway
		case 0x15:
		case 0x16:
			System.arraycopy(q, 4, node, 6 + (q[1] - 0x14) * 4, 4);
			break;
		default:
			return error(0xC1);
		}
		return ok();
	}

	int locate(String group) {
		byte[] mask = state.getOrDefault("locate." + group, new byte[2]);
		return (mask[0] & 0xFF) | (mask[1] & 0xFF) << 8;
	}

	static byte[] ok(byte[]... data) {
		return concat(new byte[1], concat(data));
	}

	static byte[] error(int completionCode) {
		return new byte[] { (byte) completionCode };
	}

	static byte[] padded(String text, int length) {
		byte[] b = filled(length, ' ');
		byte[] t = text.getBytes(StandardCharsets.ISO_8859_1);
		System.arraycopy(t, 0, b, 0, Math.min(length, t.length));
		return b;
	}

	static String hex(byte b) {
		return String.format("%02X", b & 0xFF);
	}

	byte[] rakpCode(Session s, byte[] key, byte[]... parts) {
		return s.auth == 0 ? new byte[0] : hmac(key, concat(parts));
	}

	static byte[] hmac(byte[] key, byte[] data) {
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(Arrays.copyOf(key, Math.max(1, key.length)), "HmacSHA1"));
			return mac.doFinal(data);
		} catch (Exception ex) {
			throw new IllegalStateException(ex);
		}
	}

	static byte[] encrypt(byte[] k2, byte[] data) {
		byte[] plain = new byte[(data.length / 16 + 1) * 16];
		System.arraycopy(data, 0, plain, 0, data.length);
		int pad = plain.length - data.length - 1;
		for (int i = 0; i < pad; i++)
			plain[data.length + i] = (byte) (i + 1);
		plain[plain.length - 1] = (byte) pad;
		byte[] iv = new byte[16];
		RANDOM.nextBytes(iv);
		return concat(iv, aes(Cipher.ENCRYPT_MODE, k2, iv, plain));
	}

	static byte[] decrypt(byte[] k2, byte[] payload) {
		byte[] plain = aes(Cipher.DECRYPT_MODE, k2, Arrays.copyOf(payload, 16), Arrays.copyOfRange(payload, 16, payload.length));
		return Arrays.copyOf(plain, plain.length - 1 - plain[plain.length - 1]);
	}

	static byte[] aes(int mode, byte[] k2, byte[] iv, byte[] data) {
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
			cipher.init(mode, new SecretKeySpec(k2, 0, 16, "AES"), new IvParameterSpec(iv));
			return cipher.doFinal(data);
		} catch (Exception ex) {
			throw new IllegalStateException(ex);
		}
	}

	static byte[] filled(int length, int value) {
		byte[] b = new byte[length];
		Arrays.fill(b, (byte) value);
		return b;
	}

	static byte[] concat(byte[]... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] part : parts)
			if (part != null)
				out.writeBytes(part);
		return out.toByteArray();
	}

	static byte[] intLE(int v) {
		return new byte[] { (byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24) };
	}

	static int le(byte[] b, int off) {
		return (b[off] & 0xFF) | (b[off + 1] & 0xFF) << 8 | (b[off + 2] & 0xFF) << 16 | (b[off + 3] & 0xFF) << 24;
	}

	static byte checksum(byte[] b, int from, int to) {
		int sum = 0;
		for (int i = from; i < to; i++)
			sum += b[i];
		return (byte) -sum;
	}
}
