/*
 * Opens and runs an IPMI v2.0 RMCP+ session to a BMC over one connected UDP socket, acting both as
 * the session controller and as the message interface it hands out. startup picks the suite's
 * algorithms, open connects the socket, and login walks the open session and RAKP exchange,
 * deriving K1 and K2. packet and payload use those keys to sign, check, encrypt and decrypt.
 * sendMessage frames each IPMI request, and exchange sends it and resends until its match function
 * accepts a reply. Session IDs, both sequence counters and the keys are state shared by these
 * calls, so login must finish before any in-session send.
 */
package com.velvera.ipmi;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.function.Function;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * An IPMI v2.0 RMCP+ session over UDP port 623 (IPMI v2.0, section 13): open session request,
 * RAKP messages 1 to 4 with the cipher suite of the config, Set Session Privilege Level, then IPMI
 * messages signed with HMAC-SHA1-96 and encrypted with AES-CBC-128 when the suite asks for them.
 */
public class RMCPPlusSession implements ISessionController, IPMIInterface {
	public static final int PORT = 623;
	/**
	 * RMCP version 06h, reserved, sequence FFh and class 07h (IPMI); every packet in and out of a
	 * session starts with these four bytes.
	 */
	static final byte[] RMCP_HEADER = { 0x06, 0x00, (byte) 0xFF, 0x07 };
	/** Authentication, integrity and confidentiality algorithms of cipher suites 0 to 3. */
	static final int[][] CIPHER_SUITES = { { 0, 0, 0 }, { 1, 0, 0 }, { 1, 1, 0 }, { 1, 1, 1 } };
	/**
	 * Payload type 0, an IPMI message, used both for in-session sends and for matching their
	 * replies.
	 */
	static final int PAYLOAD_IPMI = 0x00;
	/**
	 * Shared source of the console session ID, the random Rm and each AES IV.
	 */
	static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * Null while closed; send then returns null and exchange makes no attempt.
	 */
	DatagramSocket socket;
	int timeoutMs;
	int retry;
	/**
	 * Algorithm numbers from CIPHER_SUITES; 1 selects HMAC-SHA1 RAKP, HMAC-SHA1-96 integrity and
	 * AES-CBC-128 confidentiality, 0 selects none.
	 */
	int auth, integrity, confidentiality;
	/**
	 * consoleID is this side's session ID and bmcID the BMC's; sequence counts secured packets,
	 * and rqSeq is the 6-bit IPMI request sequence.
	 */
	int consoleID, bmcID, sequence, rqSeq;
	/**
	 * Null until RAKP 2 checks out; K1 signs packets and the first 16 bytes of K2 are the AES key.
	 */
	byte[] k1, k2;

	public IPMIInterface startup(IPMIInterfaceConfig config) {
		int suite = config.cipherSuiteID;
		// A suite outside 0 to 3 fails before any socket opens; any later failure reaches close,
		// so a null return leaves no socket open.
		if (suite < 0 || suite >= CIPHER_SUITES.length)
			return null;
		auth = CIPHER_SUITES[suite][0];
		integrity = CIPHER_SUITES[suite][1];
		confidentiality = CIPHER_SUITES[suite][2];
		try {
			open(config);
			if (login(config))
				return this;
		} catch (IOException ex) {
		}
		close();
		return null;
	}

	boolean login(IPMIInterfaceConfig config) {
		// OR 1 keeps the ID odd, so it is never zero.
		consoleID = RANDOM.nextInt() | 1;
		// Open session request: byte 1 the maximum privilege, bytes 4 to 7 the console ID, then
		// three 8-byte algorithm records with the record type in byte 0, length 8 in byte 3 and
		// the algorithm in byte 4.
		byte[] request = new byte[32];
		request[1] = config.privilege;
		putInt(request, 4, consoleID);
		int[] algorithms = { auth, integrity, confidentiality };
		for (int i = 0; i < 3; i++) {
			request[8 + i * 8] = (byte) i;
			request[11 + i * 8] = 8;
			request[12 + i * 8] = (byte) algorithms[i];
		}
		// The reply has type 11h and session ID 0; byte 1 is the status and bytes 8 to 11 the BMC
		// session ID.
		byte[] reply = exchange(packet(0x10, 0, request, false), p -> payload(p, 0x11, 0));
		if (reply == null || reply.length < 36 || reply[1] != 0)
			return false;
		bmcID = ByteUtility.fourBytesToIntByLSBFirst(reply, 8);

		byte[] user = (config.userName == null ? "" : config.userName).getBytes();
		byte[] kuid = (config.password == null ? "" : config.password).getBytes();
		byte[] rm = new byte[16];
		RANDOM.nextBytes(rm);
		// requested role with the name-only lookup bit, then the user name
		byte[] roleAndName = concat(new byte[] { (byte) (config.privilege | 0x10), (byte) user.length }, user);
		// RAKP 1: four bytes of tag and reserved, the BMC session ID, Rm, the role, two reserved
		// bytes, the name length, the name.
		byte[] rakp1 = concat(new byte[4], intBytes(bmcID), rm, new byte[] { roleAndName[0], 0, 0, roleAndName[1] }, user);
		reply = exchange(packet(0x12, 0, rakp1, false), p -> payload(p, 0x13, 0));
		if (reply == null || reply.length < 40 || reply[1] != 0)
			return false;
		// RAKP 2 holds Rc at bytes 8 to 23 and the GUID at 24 to 39; the code after them must
		// equal the HMAC of the password over both IDs, both randoms, GUID, role and name. Under
		// RAKP-none the expected code is empty, so the reply must end at byte 40.
		byte[] rc = Arrays.copyOfRange(reply, 8, 24);
		byte[] guid = Arrays.copyOfRange(reply, 24, 40);
		byte[] expected = authCode(kuid, intBytes(consoleID), intBytes(bmcID), rm, rc, guid, roleAndName);
		if (!Arrays.equals(expected, Arrays.copyOfRange(reply, 40, reply.length)))
			return false;
		// SIK is keyed by the password over Rm, Rc, role and name; K1 and K2 are SIK keyed over 20
		// bytes of 01h and 02h.
		byte[] sik = authCode(kuid, rm, rc, roleAndName);
		k1 = authCode(sik, filled(1));
		k2 = authCode(sik, filled(2));

		// RAKP 3 proves the password to the BMC with the code over Rc, the console ID, role and
		// name.
		byte[] rakp3 = concat(new byte[4], intBytes(bmcID), authCode(kuid, rc, intBytes(consoleID), roleAndName));
		reply = exchange(packet(0x14, 0, rakp3, false), p -> payload(p, 0x15, 0));
		if (reply == null || reply.length < 8 || reply[1] != 0)
			return false;
		// The RAKP 4 check value is SIK over Rm, the BMC ID and GUID, compared on its first 12
		// bytes only.
		byte[] icv = authCode(sik, rm, intBytes(bmcID), guid);
		if (!Arrays.equals(Arrays.copyOf(icv, Math.min(12, icv.length)), Arrays.copyOfRange(reply, 8, reply.length)))
			return false;
		// Set Session Privilege Level
		IPMIMessage privilege = sendMessage((byte) (0x06 << 2), (byte) 0x3B, new byte[] { config.privilege }, true);
		// This is the first in-session message, so it is signed and encrypted per the suite; login
		// only succeeds if the BMC grants the privilege.
		return privilege != null && privilege.completionCode == 0;
	}

	/**
	 * send and closeSession synchronize on the session so that concurrent callers do not
	 * interleave the sequence counters. Close Session goes out only once a BMC ID exists, and the
	 * socket closes whatever its reply.
	 */
	public synchronized void closeSession() {
		if (socket != null && bmcID != 0)
			sendMessage((byte) (0x06 << 2), (byte) 0x3C, intBytes(bmcID), true);
		close();
	}

	public synchronized IPMIMessage send(IPMIMessage request) {
		if (socket == null)
			return null;
		return sendMessage(request.netFnLun, request.command, request.data, true);
	}

	/**
	 * Sends one request outside a session, in the IPMI v1.5 format without authentication, as
	 * Get Channel Authentication Capabilities and Get System GUID may be sent.
	 */
	static IPMIMessage sendOutsideSession(IPMIInterfaceConfig config, byte netFnLun, byte cmd, byte[] data) {
		// A fresh instance with no keys and zero session IDs; sendMessage with inSession false
		// builds an IPMI v1.5 packet, and finally closes the socket on every path.
		RMCPPlusSession session = new RMCPPlusSession();
		try {
			session.open(config);
			return session.sendMessage(netFnLun, cmd, data, false);
		} catch (IOException ex) {
			return null;
		} finally {
			session.close();
		}
	}

	void open(IPMIInterfaceConfig config) throws IOException {
		// Timeouts below 1 s become 1 s (0 gives 1000 ms) and a negative retry becomes 0, so there
		// is always at least one attempt.
		timeoutMs = Math.max(1, config.timeout) * 1000;
		retry = Math.max(0, config.retry);
		socket = new DatagramSocket();
		socket.connect(new InetSocketAddress(config.ip, PORT));
	}

	void close() {
		if (socket != null)
			socket.close();
		socket = null;
	}

	IPMIMessage sendMessage(byte netFnLun, byte cmd, byte[] data, boolean inSession) {
		// 6-bit sequence, wrapping from 63 to 0; the reply must echo it in bits 7 to 2 of byte 4.
		int seq = rqSeq = (rqSeq + 1) & 0x3F;
		byte[] message = new byte[7 + data.length];
		// rsSA 20h, netFn/LUN, their checksum, rqSA 81h, sequence/LUN, command, data, then a
		// checksum over bytes 3 onward; e.g. 20h plus 18h (netFn 06h shifted) is 38h, so byte 2 is
		// C8h.
		message[0] = 0x20;
		message[1] = netFnLun;
		message[2] = checksum(message, 0, 2);
		message[3] = (byte) 0x81;
		message[4] = (byte) (seq << 2);
		message[5] = cmd;
		System.arraycopy(data, 0, message, 6, data.length);
		message[message.length - 1] = checksum(message, 3, message.length - 1);
		// Outside a session: the RMCP header, nine zero bytes for auth type none, session sequence
		// and session ID, then the one-byte message length.
		byte[] out = inSession ? packet(PAYLOAD_IPMI, bmcID, message, true) : concat(RMCP_HEADER, new byte[9],
				new byte[] { (byte) message.length }, message);
		byte[] reply = exchange(out, p -> {
			// A v1.5 reply needs auth type 0 at byte 4; its length byte is at 13 and the message
			// starts at 14.
			byte[] m = inSession ? payload(p, PAYLOAD_IPMI, consoleID)
					: p.length > 14 && p[4] == 0 ? Arrays.copyOfRange(p, 14, Math.min(p.length, 14 + (p[13] & 0xFF))) : null;
			// At least 8 bytes ensures a completion code and trailing checksum; replies to another
			// command or sequence are skipped.
			return m != null && m.length >= 8 && m[5] == cmd && (m[4] & 0xFF) >> 2 == seq ? m : null;
		});
		if (reply == null)
			return null;
		IPMIMessage response = new IPMIMessage();
		// Byte 6 is the completion code; bytes 7 up to the last, which is the checksum, are the
		// data.
		response.setCommandAndData(reply[1], cmd, Arrays.copyOfRange(reply, 7, reply.length - 1));
		response.completionCode = reply[6];
		return response;
	}

	/** RMCP header and IPMI v2.0 session header around a payload, signed and encrypted when secured. */
	byte[] packet(int type, int sessionID, byte[] payload, boolean secured) {
		boolean encrypt = secured && confidentiality == 1;
		boolean sign = secured && integrity == 1;
		if (encrypt)
			payload = aes(Cipher.ENCRYPT_MODE, payload);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(RMCP_HEADER);
		out.write(0x06);
		// Bit 7 marks the payload encrypted and bit 6 signed.
		out.write(type | (encrypt ? 0x80 : 0) | (sign ? 0x40 : 0));
		out.writeBytes(intBytes(sessionID));
		// Secured packets take the next sequence number starting at 1; pre-session packets carry
		// 0.
		out.writeBytes(intBytes(secured ? ++sequence : 0));
		out.write(payload.length);
		out.write(payload.length >> 8);
		out.writeBytes(payload);
		if (sign) {
			// integrity pad so that the signed range, from the authentication type to the next
			// header, is a multiple of 4 bytes
			int pad = (4 - (out.size() - 4 + 2) % 4) % 4;
			// E.g. an 8-byte payload leaves 24 bytes written, so (24 - 4 + 2) % 4 = 2 and two pad
			// bytes make the signed range 24 bytes.
			for (int i = 0; i < pad; i++)
				out.write(0xFF);
			out.write(pad);
			out.write(0x07);
			byte[] signed = out.toByteArray();
			// HMAC-SHA1 with K1 from byte 4 on, cut to 12 bytes.
			out.write(hmac(k1, Arrays.copyOfRange(signed, 4, signed.length)), 0, 12);
		}
		return out.toByteArray();
	}

	/**
	 * The checked and decrypted payload of an RMCP+ packet of the given type and session, or null.
	 */
	byte[] payload(byte[] p, int type, int sessionID) {
		// Needs a full 16-byte header, auth type 06h (RMCP+), the payload type in the low 6 bits
		// and the expected session ID.
		if (p.length < 16 || p[4] != 0x06 || (p[5] & 0x3F) != type || ByteUtility.fourBytesToIntByLSBFirst(p, 6) != sessionID)
			return null;
		int length = ByteUtility.twoBytesToIntLSB(p, 14);
		if (16 + length > p.length)
			return null;
		if ((p[5] & 0x40) != 0) {
			// A signed reply is checked before any decryption, against the last 12 bytes; before
			// K1 exists, signed replies are dropped.
			if (k1 == null || p.length < 28 || !Arrays.equals(Arrays.copyOf(hmac(k1, Arrays.copyOfRange(p, 4, p.length - 12)), 12),
					Arrays.copyOfRange(p, p.length - 12, p.length)))
				return null;
		}
		byte[] payload = Arrays.copyOfRange(p, 16, 16 + length);
		return (p[5] & 0x80) != 0 ? aes(Cipher.DECRYPT_MODE, payload) : payload;
	}

	/**
	 * Sends the packet and returns the first reply that match accepts; resends after each timeout.
	 */
	byte[] exchange(byte[] packet, Function<byte[], byte[]> match) {
		// A datagram longer than 1500 bytes is cut to the buffer.
		byte[] buffer = new byte[1500];
		for (int attempt = 0; attempt <= retry && socket != null; attempt++) {
			try {
				socket.send(new DatagramPacket(packet, packet.length));
				// Rejected replies do not restart the wait; each receive gets only what is left to
				// the deadline, and the loop ends before a zero, infinite, timeout is set.
				long deadline = System.currentTimeMillis() + timeoutMs;
				for (long left = timeoutMs; left > 0; left = deadline - System.currentTimeMillis()) {
					socket.setSoTimeout((int) left);
					DatagramPacket received = new DatagramPacket(buffer, buffer.length);
					socket.receive(received);
					byte[] result = match.apply(Arrays.copyOf(buffer, received.getLength()));
					if (result != null)
						return result;
				}
			} catch (SocketTimeoutException ex) {
			} catch (IOException ex) {
				// nothing listens there: wait out the timeout before the next try
				sleep(timeoutMs);
			}
		}
		return null;
	}

	/** AES-CBC-128 with K2: a random IV, then the data, pad bytes 1, 2, 3.. and the pad length. */
	byte[] aes(int mode, byte[] data) {
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
			// K2 is 20 bytes; AES-128 takes its first 16.
			SecretKeySpec key = new SecretKeySpec(k2, 0, 16, "AES");
			if (mode == Cipher.DECRYPT_MODE) {
				// The first 16 bytes are the IV; the last plain byte gives the pad length, removed
				// with the pad.
				cipher.init(mode, key, new IvParameterSpec(data, 0, 16));
				byte[] plain = cipher.doFinal(data, 16, data.length - 16);
				return Arrays.copyOf(plain, plain.length - 1 - (plain[plain.length - 1] & 0xFF));
			}
			// E.g. 9 bytes of data: (16 - 10) % 16 = 6 pad bytes plus the length byte make one
			// 16-byte block.
			int pad = (16 - (data.length + 1) % 16) % 16;
			byte[] plain = Arrays.copyOf(data, data.length + pad + 1);
			for (int i = 1; i <= pad; i++)
				plain[data.length + i - 1] = (byte) i;
			plain[plain.length - 1] = (byte) pad;
			byte[] iv = new byte[16];
			RANDOM.nextBytes(iv);
			cipher.init(mode, key, new IvParameterSpec(iv));
			return concat(iv, cipher.doFinal(plain));
		} catch (GeneralSecurityException | RuntimeException ex) {
			// Any failure yields an empty payload, which the match in sendMessage rejects as
			// shorter than 8.
			return new byte[0];
		}
	}

	/** The RAKP authentication code: HMAC-SHA1, or nothing for RAKP-none. */
	byte[] authCode(byte[] key, byte[]... parts) {
		// Under RAKP-none every code is empty, so the checks in login compare empty arrays.
		return auth == 0 ? new byte[0] : hmac(key, concat(parts));
	}

	static byte[] hmac(byte[] key, byte[] data) {
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			// SecretKeySpec rejects an empty key, so an empty key is replaced by a single zero
			// byte.
			mac.init(new SecretKeySpec(key.length == 0 ? new byte[1] : key, "HmacSHA1"));
			return mac.doFinal(data);
		} catch (GeneralSecurityException ex) {
			throw new IllegalStateException(ex);
		}
	}

	static byte[] filled(int value) {
		byte[] b = new byte[20];
		Arrays.fill(b, (byte) value);
		return b;
	}

	static byte[] concat(byte[]... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] part : parts)
			out.writeBytes(part);
		return out.toByteArray();
	}

	/**
	 * Least significant byte first, e.g. 12345678h gives 78 56 34 12.
	 */
	static byte[] intBytes(int v) {
		byte[] b = new byte[4];
		putInt(b, 0, v);
		return b;
	}

	static void putInt(byte[] b, int off, int v) {
		for (int i = 0; i < 4; i++)
			b[off + i] = (byte) (v >> (8 * i));
	}

	/**
	 * The negated sum makes the covered bytes plus the checksum add to 0 modulo 256.
	 */
	static byte checksum(byte[] b, int from, int to) {
		int sum = 0;
		for (int i = from; i < to; i++)
			sum += b[i];
		return (byte) -sum;
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException ex) {
			// Restores the interrupt flag for the caller.
			Thread.currentThread().interrupt();
		}
	}
}
