/*
 * Runs the command-line tool in-process through IPMICommandLine.run and checks its printed output
 * and exit status. The tests cover sensor lists, command help, the iKVM viewer, and the
 * licence-checked keyboard and screen-capture commands. Programs the tool starts are checked
 * through the last line of files such as iKVM.args, ko.args and sc.args. Commands behind the
 * licence check are built with parsed and started directly. One test runs the tool as a separate
 * Java process so that it can remove DISPLAY.
 */
package com.velvera.ipmi.text;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.StandIn;

class CommandLineTest {

	/** Output and exit status of the tool. */
	static Object[] tool(String... args) throws Exception {
		// A one-element array is used because the lambda cannot assign a local variable; callers
		// cast the two results to String and Integer.
		int[] status = new int[1];
		String out = StandIn.output(() -> status[0] = IPMICommandLine.run(args));
		return new Object[] { out, status[0] };
	}

	static String lastLine(String file) throws Exception {
		List<String> lines = Files.readAllLines(Paths.get(file));
		// Throws on an empty file, since it has no last line.
		return lines.get(lines.size() - 1);
	}

	static int lines(String file) throws Exception {
		// A missing file counts as 0 lines, so awaitLine can start before the file exists.
		return new File(file).exists() ? Files.readAllLines(Paths.get(file)).size() : 0;
	}

	/** The line that a viewer started in the background adds to file after it had `before` lines. */
	static String awaitLine(String file, int before) throws Exception {
		// Waits up to about 10 seconds for the line count to change; on timeout it returns
		// whatever the last line is then.
		for (int i = 0; i < 100 && lines(file) == before; i++)
			Thread.sleep(100);
		return lastLine(file);
	}

	@AfterAll
	static void stopTunnels() {
		StandIn.stopTunnels();
	}

	@Test
	void sensorListConvertsReadings() throws Exception {
		StandIn.device("127.0.0.1");
		assertEquals(149, tool("127.0.0.1", "ADMIN", "wrong", "ipmi", "sensor")[1], "login refused");
		Object[] plain = tool("127.0.0.1", "ADMIN", "ADMIN", "ipmi", "sensor");
		String out = (String) plain[0];
		assertEquals(0, plain[1]);
		assertTrue(out.contains("  OK     | (1) CPU1 Temp            |     45C/113F |    0C/32F |   90C/194F |"), out);
		assertTrue(out.contains("  OK     | (3) 12V                  |     12.160 V |  10.752 V |   13.440 V |"), out);
		assertTrue(out.contains("  OK     | (5) FAN1                 |     6000 RPM |   500 RPM |  25400 RPM |"), out);
		assertTrue(out.contains("  Fail   | (6) FAN2                 |            0 |"), "no reading on a powered ATEN board");
		assertTrue(out.contains("  OK     | CPU1 Status              | Processor Presence detected |"), out);
		assertTrue(out.contains("  Fail   | (27) AOC Thermal         |    Over Temp |"), out);
		assertTrue(out.contains("  OK     | (29) HDD1 Slot           | Drive Presence"), out);
		assertTrue(out.contains("  Fail   | (31) HDD2 Slot           | Drive Fault"), "presence plus fault: " + out);

		// With --full each row adds the sensor number and its record ID in hex, and shows four
		// thresholds instead of two.
		String full = (String) tool("127.0.0.1", "ADMIN", "ADMIN", "ipmi", "sensor", "--full")[0];
		assertTrue(full.contains("  OK     |      1 |       01 | CPU1 Temp                |     45C/113F |  -5C/23F |   0C/32F |  90C/194F |  95C/203F |"), full);
		assertTrue(full.contains("  OK     |     29 |       1D | HDD1 Slot                |              Drive Presence |"), full);
		assertTrue(((String) tool("127.0.0.1", "ADMIN", "ADMIN", "ipmi", "sensor", "--bogus")[0]).contains("Parameter error!"));
	}

	@Test
	void discreteStateIsTheHighestSetBit() throws Exception {
		// The state bytes 03h 00h set bits 0 and 1; the highest, bit 1, must be reported as
		// Uncorrectable ECC for sensor 13h.
		StandIn.device("127.0.0.1").state.put("reading.13", new byte[] { 0, (byte) 0xC0, 0x03, 0 });
		String out = (String) tool("127.0.0.1", "ADMIN", "ADMIN", "ipmi", "sensor")[0];
		assertTrue(out.contains("  Fail   | DIMMA1                   | Uncorrectable ECC"), out);
	}

	@Test
	void unknownOrIncompleteWordsListTheCommands() throws Exception {
		for (String[] words : new String[][] { { "ipmi" }, { "kvm" }, {} }) {
			// The three fixed arguments come first, then the command words, of which there may be
			// none.
			String[] args = new String[3 + words.length];
			System.arraycopy(new String[] { "127.0.0.1", "ADMIN", "ADMIN" }, 0, args, 0, 3);
			System.arraycopy(words, 0, args, 3, words.length);
			Object[] result = tool(args);
			assertEquals(180, result[1]);
			assertTrue(((String) result[0]).contains("  ipmi sensor\n  ikvm\n  rko\n  rsc"), (String) result[0]);
		}
	}

	@Test
	void kvmStartsViewerThroughStunnelOrDirectly() throws Exception {
		StandIn.device("127.0.0.1");
		// Without this properties file the tool takes the stunnel path that this first part
		// checks.
		new File("SMCIPMITool.properties").delete();
		int before = lines("iKVM.args");
		String out = (String) tool("127.0.0.1", "ADMIN", "ADMIN", "ikvm")[0];
		assertTrue(out.contains("This device support stunnel.") && out.contains("Please wait for iKVM window"), out);
		// In stunnel mode, fields 0 and 4 are the local address and port given to the viewer.
		// stunnel.conf must accept on them and connect to the device's port 5901.
		String[] viewer = awaitLine("iKVM.args", before).split(" ");
		assertEquals("--BMCIP127.0.0.1", viewer[8]);
		String conf = Files.readString(Paths.get("BMCSecurity/linux/stunnel.conf"));
		assertTrue(conf.contains("accept = " + viewer[0] + ":" + viewer[4]) && conf.contains("connect = 127.0.0.1:5901"), conf);
		new Socket(viewer[0], Integer.parseInt(viewer[4])).close(); // stunnel listens there

		// With bmc_security=off the viewer gets the device address and port 5901 directly.
		Files.writeString(Paths.get("SMCIPMITool.properties"), "bmc_security=off\n");
		before = lines("iKVM.args");
		tool("127.0.0.1", "ADMIN", "ADMIN", "ikvm");
		assertEquals("127.0.0.1 ADMIN ADMIN null 5901 623 0 0", awaitLine("iKVM.args", before));

		assertTrue(((String) tool("127.0.0.3", "ADMIN", "ADMIN", "ikvm")[0]).contains("This function is unavailable for this device."));
		File jar = new File("iKVM.jar"), away = new File("iKVM.jar.away");
		// Hiding the jar checks the missing-jar message and status 149; the finally block restores
		// it so later tests still find it.
		assertTrue(jar.renameTo(away));
		try {
			Object[] missing = tool("127.0.0.1", "ADMIN", "ADMIN", "ikvm");
			assertEquals("Cannot find iKVM.jar", ((String) missing[0]).trim());
			assertEquals(149, missing[1]);
		} finally {
			away.renameTo(jar);
		}
	}

	@Test
	void kvmNeedsAGraphicEnvironment() throws Exception {
		StandIn.device("127.0.0.1");
		// A separate JVM is needed because DISPLAY cannot be removed from this process's own
		// environment; it loads the tool from the classes directory under the working directory.
		ProcessBuilder tool = new ProcessBuilder("java", "-cp", "classes", IPMICommandLine.class.getName(), "127.0.0.1", "ADMIN",
				"ADMIN", "ikvm").redirectErrorStream(true);
		tool.environment().remove("DISPLAY");
		Process process = tool.start();
		// The whole output, with no trailing newline, must be the message, and the exit status is
		// still 0.
		assertEquals("No graphic environment here !", new String(process.getInputStream().readAllBytes()));
		assertEquals(0, process.waitFor());
	}

	/** A command as the tool's parser makes it, printing into a buffer. */
	static Command parsed(String... words) throws Exception {
		Parser parser = new Parser();
		// The buffer output lets the test read afterwards what the command printed.
		MOut.addMOut(parser, MOutFactory.createMOutInstanceWtihBufferOutput());
		Command command = parser.parse(parser.getArgumentRoot(), words);
		IPMIInterfaceConfig config = StandIn.config("127.0.0.1", "ADMIN", "ADMIN");
		command.setConfig(config);
		command.setOriginalParser(parser);
		return command;
	}

	@Test
	void keyboardOperationIsRefusedByTheLicenceCheck() throws Exception {
		StandIn.device("127.0.0.1");
		StandIn.device("127.0.0.2");
		Object[] expired = tool("127.0.0.1", "ADMIN", "ADMIN", "rko", "keys.txt");
		// The two devices fail the licence check in different ways, expired and not activated, and
		// each gets its own exit status, 155 and 153.
		assertEquals(155, expired[1]);
		assertTrue(((String) expired[0]).contains("Node product key is expired"));
		Object[] notActivated = tool("127.0.0.2", "ADMIN", "ADMIN", "rko", "keys.txt");
		assertEquals(153, notActivated[1]);
		assertTrue(((String) notActivated[0]).contains("The Node product key needs to be activated for this device"));
		// Without a script file the tool prints the command's help and returns 147.
		Object[] noFile = tool("127.0.0.2", "ADMIN", "ADMIN", "rko");
		assertEquals(147, noFile[1]);
		assertTrue(((String) noFile[0]).contains("Remote Keyboard Operation Help"));
	}

	@Test
	void keyboardOperationBehindTheCheckRunsKo() throws Exception {
		Files.writeString(Paths.get("keys.txt"), "root[Enter]\n[Delay=1s]\n");
		// Building the command with parsed and calling startKeyboardOperation directly skips the
		// licence check that refuses the tool.
		RemoteKeyboardOperationIKVMCommand command = (RemoteKeyboardOperationIKVMCommand) parsed("rko", "keys.txt");
		String jarDir = SuperBladeCommand.getJarPath(command.getClass()) + File.separator;
		String token = "--token" + RemoteKeyboardOperationIKVMCommand.getT("127.0.0.1");
		// The file argument carries a leading space, yet ko.args shows it as one word after the
		// password.
		command.startKeyboardOperation(jarDir, "127.0.0.1", "ADMIN", "ADMIN", " keys.txt", token);
		assertEquals(0, command.getStatusCode());
		assertEquals("127.0.0.1 ADMIN ADMIN keys.txt " + token, lastLine("ko.args"));
		assertEquals("Done", MOut.G(command).getBufferContent().trim());

		command.startKeyboardOperation(jarDir, "127.0.0.1", "ADMIN", "ADMIN", " missing.txt", token);
		assertEquals(1, command.getStatusCode(), "ko's exit status");
		command.startKeyboardOperation(jarDir, "127.0.0.1", "ADMIN", "AD MIN", " keys.txt", token);
		assertEquals(0, command.getStatusCode(), "a password with a space is one argument");
	}

	@Test
	void screenCaptureIsRefusedAndBehindTheCheckRunsSc() throws Exception {
		StandIn.device("127.0.0.2");
		assertEquals(153, tool("127.0.0.2", "ADMIN", "ADMIN", "rsc")[1]);

		RemoteScreenCaptureIKVMCommand command = (RemoteScreenCaptureIKVMCommand) parsed("rsc");
		String jarDir = SuperBladeCommand.getJarPath(command.getClass()) + File.separator;
		// The empty argument leaves no trace in sc.args, and the port comes last as --port5901.
		command.startRemoteScreenCapture(jarDir, "127.0.0.1", "5901", "ADMIN", "ADMIN", "", "--tokenT");
		assertEquals(0, command.getStatusCode());
		assertEquals("127.0.0.1 ADMIN ADMIN --tokenT --port5901", lastLine("sc.args"));
	}
}
