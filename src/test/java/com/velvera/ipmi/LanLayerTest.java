package com.velvera.ipmi;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.velvera.ipmi.stunnel.BaseStunnel;
import com.velvera.ipmi.stunnel.StunnelFacotry;

class LanLayerTest {

	@Test
	void portServiceReadsWritesAndReportsStunnel() throws Exception {
		IPMIOEMPortServiceCommand command = new IPMIOEMPortServiceCommand(null);
		// The session is kept so it can be closed before the same command logs in to 127.0.0.2.
		ISessionController session = StandIn.login("127.0.0.1", command);
		assertEquals(5901, command.getPort((byte) 2));
		assertTrue(command.setPort((byte) 2, 5990));
		assertEquals(5990, command.getPort((byte) 2));
		assertTrue(command.checkStunnelSupport());
		assertTrue(command.isDynamicStunnelPort());
		IPMIException unknownService = assertThrows(IPMIException.class, () -> command.setPort((byte) 0x09, 1));
		// Service 0x09 is unknown, and the exception message carries completion code CCh.
		assertTrue(unknownService.getMessage().contains("CCh"), unknownService.getMessage());
		session.closeSession();

		StandIn.login("127.0.0.2", command);
		assertFalse(command.checkStunnelSupport());
		assertFalse(command.isDynamicStunnelPort());
	}

	@Test
	void nvmeMainPrintsPresentNotEjectedDrives() throws Exception {
		StandIn.device("127.0.0.1");
		String out = StandIn.output(() -> IPMINVMECommand.main(new String[] { "127.0.0.1" }));
		assertTrue(out.contains("[AOC Number:0] [Firmware Info:01 05]"), out);
		assertTrue(out.contains("NVS1000002") && out.contains("NVS1000100") && out.contains("End of Group 1"), out);
		// Only drives that are present and not ejected are printed, so the drive in slot 5 is
		// missing from the output.
		assertFalse(out.contains("NVS1000005"), "slot 5 is ejected");

		IPMINVMECommand noCard = new IPMINVMECommand(null);
		StandIn.login("127.0.0.2", noCard);
		assertNull(noCard.getAll());
	}

	@Test
	void twinProAndMicroCloudTablesAndSetter() throws Exception {
		StandIn.device("127.0.0.1");
		String twinPro = StandIn.output(() -> IPMITwinProCommand.main(new String[] { "127.0.0.1" }));
		// Column widths are matched exactly, so any change in padding breaks this test.
		assertTrue(twinPro.contains("    4 | Active   | 10.0.0.14       |  272W |    6.0A |  48C |  49C |    31C"), twinPro);
		assertTrue(twinPro.contains("    3 | NODE-PN-A                 | NODE-SN-0003"), twinPro);
		assertTrue(twinPro.contains("BP Location        : Left"), twinPro);
		StandIn.device("127.0.0.2");
		String microCloud = StandIn.output(() -> IPMITwinProCommand.main(new String[] { "127.0.0.2" }));
		assertTrue(microCloud.contains("    9 | MC-NODE-PN           | MC-NODE-SN-09        | FE80:0000:0000:0000:0200:00FF:FE01:0009"), microCloud);
		assertTrue(microCloud.contains("Configuration ID   : 12"), microCloud);

		IPMITwinProCommand command = new IPMITwinProCommand(null);
		StandIn.login("127.0.0.1", command);
		command.setSystemSN("SN-CHANGED");
		// The new serial number is read back through a fresh MCU query.
		assertTrue(command.getTwinProMCU().toFieldString().contains("System S/N         : SN-CHANGED"));

		StandIn.login("127.0.0.3", command);
		assertEquals("Cannot get MCU Info", assertThrows(Exception.class, command::getTwinProMCU).getMessage());
	}

	@Test
	void stunnelFileListPerOS() {
		// The OS name alone picks the variant; for Windows it lists six files, and toString puts
		// them after a \r\n.
		BaseStunnel windows = StunnelFacotry.createStunnel("Windows 10 amd64");
		assertEquals("stunnel.exe", windows.getNativeSource()[0]);
		assertEquals("OS Directory => win\r\nSource => stunnel.exe, stunnel.conf, libeay32.dll, ssleay32.dll, "
				+ "Microsoft.VC90.CRT.Manifest, msvcr90.dll", windows.toString());
		// For Linux, the architecture in the name selects the 64-bit or the 32-bit binary.
		assertArrayEquals(new String[] { "stunnel64", "stunnel.conf" }, StunnelFacotry.createStunnel("Linux amd64").getNativeSource());
		assertArrayEquals(new String[] { "stunnel32", "stunnel.conf" }, StunnelFacotry.createStunnel("Linux i386").getNativeSource());
	}

	@Test
	void everyCipherSuiteCarriesMessages() throws Exception {
		// The GUID is taken from the device's seed, and the lookup by IP must return the same
		// bytes.
		byte[] guid = StandIn.device("127.0.0.1").seed.get("guid");
		assertArrayEquals(guid, IPMIMessagingCommand.getSystemGUIDByIP("127.0.0.1"));
		for (byte suite = 0; suite <= 3; suite++) {
			// Each suite gets a fresh config and command, so no state carries over from the
			// previous suite.
			IPMIInterfaceConfig config = StandIn.config("127.0.0.1", "ADMIN", "ADMIN");
			config.setCipherSuiteID(suite);
			IPMIMessagingCommand command = new IPMIMessagingCommand(null);
			ISessionController session = SessionControllerFactory.createSessionController(config, command);
			assertArrayEquals(guid, command.getSystemGUID(), "cipher suite " + suite);
			session.closeSession();
			// Once the session is closed, send returns null instead of throwing.
			assertNull(command.getIPMIInterface().send(new IPMIMessage()), "closed session");
		}
		assertTrue(IPMIMessagingCommand.isAST2500GUID(guid));
		assertFalse(IPMIMessagingCommand.isATENGUID(guid) || IPMIMessagingCommand.isP8DTUGUID(null));
	}

	@Test
	void loginFailures() throws Exception {
		StandIn.device("127.0.0.1");
		IPMIMessagingCommand command = new IPMIMessagingCommand(null);
		// A wrong password, an unknown user and an unknown address each give null rather than an
		// exception.
		assertNull(SessionControllerFactory.createSessionController(StandIn.config("127.0.0.1", "ADMIN", "wrong"), command));
		assertNull(SessionControllerFactory.createSessionController(StandIn.config("127.0.0.1", "NOBODY", "ADMIN"), command));
		assertNull(SessionControllerFactory.createSessionController(StandIn.config("127.0.0.9", "ADMIN", "ADMIN"), command));
		assertNull(IPMIMessagingCommand.getSystemGUIDByIP("127.0.0.9"));

		IPMIInterfaceConfig guest = StandIn.config("127.0.0.1", "GUEST", "GUEST");
		// The automatic check settles GUEST on privilege 2, while a wrong password on this path
		// throws.
		assertNotNull(SessionControllerFactory.createSessionControllerWithAutomaticllyCheckPrivilegeEx(guest, command));
		assertEquals(2, guest.getPrivilege());
		assertThrows(IPMIException.class, () -> SessionControllerFactory
				.createSessionControllerWithAutomaticllyCheckPrivilegeEx(StandIn.config("127.0.0.1", "GUEST", "x"), command));
	}
}
