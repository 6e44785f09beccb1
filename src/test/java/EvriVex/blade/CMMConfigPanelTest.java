package EvriVex.blade;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import EvriVex.L;
import EvriVex.SessionWindow;
import EvriVex.Ui;

import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.IPMIGlobalCommand;
import com.velvera.ipmi.StandIn;

import standin.Device;

class CMMConfigPanelTest {

	@BeforeAll
	static void quickTimeouts() {
		Ui.quickTimeouts();
	}

	@AfterEach
	void closeSessions() {
		// Both addresses are closed after every test, so a test that stops early cannot leave its
		// session open for the next test's login.
		Ui.closeSessions("127.0.0.4");
		Ui.closeSessions("127.0.0.3");
	}

	/** Logs in to the SuperBlade CMM as the desktop manager does; its configuration view, loaded. */
	static CMMConfigPanel open() throws Exception {
		SessionWindow.open("127.0.0.4", "ADMIN", "ADMIN");
		// The session must exist before Ui.find can search it, and the && skips the find while it
		// is still null.
		Ui.await("the CMM window", () -> Ui.session("127.0.0.4") != null
				&& Ui.find(Ui.session("127.0.0.4"), CMMConfigPanel.class) != null);
		CMMConfigPanel panel = Ui.find(Ui.session("127.0.0.4"), CMMConfigPanel.class);
		// Four rows match the four destinations the device reports through getNumberOfDestination,
		// and show that the panel has finished loading.
		Ui.await("the CMM data", () -> panel.jTable.getRowCount() == 4);
		return panel;
	}

	static String hex(Device device, String key) {
		// The trim lets assertions compare exact strings such as "01".
		return ByteUtility.bytesToHex(device.state.get(key)).trim();
	}

	@Test
	void refreshLoadsAndUpdatesReachTheCMM() throws Exception {
		Device cmm = StandIn.device("127.0.0.4");
		CMMConfigPanel panel = open();
		// The seeded blade mode reads as 0, which selects the Enterprise button; the Office button
		// writes 1 further down.
		Ui.await("the blade mode", () -> panel.jEnterpriseBladeRadioButton.isSelected());
		assertEquals("2.1.4", panel.jFirmwareVersionLabel.getText());
		assertEquals("CMM-2.1.4-R07", panel.jFirmwareTagLabel.getText());
		assertEquals("public", panel.jCommunityTextField.getText());
		assertEquals("127.0.0.4", panel.jIPAddressTextField.getText());
		// The failover choice stays hidden on this SuperBlade and is visible on the MicroBlade in
		// the last test.
		assertTrue(panel.jStaticIPRadioButton.isSelected() && !panel.jFailOverRadioButton.isVisible());
		assertEquals("10.0.0.101", panel.ts.getValueAt(1, 1));
		assertEquals("10.0.0.102", panel.ts.getValueAt(3, 1));

		panel.jCommunityTextField.setText("");
		// The handler blocks on its modal dialog, so it runs in the background while the test
		// presses OK.
		Ui.background(() -> panel.jUpdaetCommunityButton_actionPerformed(null));
		assertEquals(L.t("cmm.config.comm_empty"), Ui.answer("OK"));
		panel.jCommunityTextField.setText("private");
		panel.jUpdaetCommunityButton_actionPerformed(null);
		// The bytes of "private" followed by a zero byte; only the start of the stored field is
		// checked.
		assertTrue(hex(cmm, "lan.10").startsWith("70 72 69 76 61 74 65 00"));

		panel.jTable.setRowSelectionInterval(2, 2);
		assertEquals("0.0.0.0", panel.jSelectedIPTextField.getText());
		// The last part, 300, is above 255, so the address is rejected with the IP error.
		panel.jSelectedIPTextField.setText("10.0.0.300");
		Ui.background(() -> panel.jUpdateIPButton_actionPerformed(null));
		assertEquals(L.t("cmm.config.ip_error"), Ui.answer("OK"));
		panel.jSelectedIPTextField.setText("10.0.0.30");
		panel.jUpdateIPButton_actionPerformed(null);
		Ui.await("the new destination", () -> "10.0.0.30".equals(panel.ts.getValueAt(2, 1)));
		assertEquals("03 00 00 0A 00 00 1E 00 00 00 00 00 00", hex(cmm, "lan.13.03"));
		panel.jTable.clearSelection();
		// With no row selected, the update reports the SNMP failure message.
		panel.jUpdateIPButton_actionPerformed(null);
		assertEquals(L.t("cmm.config.snmp_fail"), Ui.answer("OK"), "no destination selected");

		panel.jOfficeBladeRadioButton_actionPerformed(null);
		assertEquals("01", hex(cmm, "blademode"));
	}

	@Test
	void staticLanIsValidatedThenSentAndClosesTheSession() throws Exception {
		Device cmm = StandIn.device("127.0.0.4");
		CMMConfigPanel panel = open();
		// Each row holds an address, a mask, a gateway and the expected message key. The four rows
		// give a zero address, a three-part address, a non-contiguous mask, and a gateway outside
		// 127.0.0.x under 255.255.255.0.
		String[][] wrong = { { "0.0.0.0", "255.0.0.0", "127.0.0.254", "cmm.config.ip_cannot_0" },
				{ "127.0.0", "255.0.0.0", "127.0.0.254", "cmm.config.ip_error" },
				{ "127.0.0.4", "255.0.255.0", "127.0.0.254", "cmm.config.wrong_netmask" },
				{ "127.0.0.4", "255.255.255.0", "10.1.1.1", "cmm.config.ip_gateway_same" } };
		for (String[] values : wrong) {
			set(panel, values);
			// helpStaticIP asks for confirmation first and validates only after Yes, so the error
			// dialog is the second one answered.
			Ui.background(panel::helpStaticIP);
			Ui.answer("Yes");
			assertEquals(L.t(values[3]), Ui.answer("OK"));
		}
		set(panel, new String[] { "127.0.0.4", "255.255.255.0", "127.0.0.254" });
		Ui.background(panel::helpStaticIP);
		Ui.answer("No");
		// The pause gives any write time to land before the mask is compared with its seeded
		// 255.0.0.0.
		Thread.sleep(300);
		assertEquals("FF 00 00 00", hex(cmm, "lan.06"), "No sends nothing");

		Ui.background(panel::helpStaticIP);
		Ui.answer("Yes");
		Ui.await("the session to close", () -> Ui.session("127.0.0.4") == null);
		assertEquals("FF FF FF 00", hex(cmm, "lan.06"));
		assertEquals("7F 00 00 FE", hex(cmm, "lan.0C"));
		assertEquals("01", hex(cmm, "lan.04"));
	}

	/**
	 * Only the first three entries are used; a fourth entry, the expected message key, is ignored.
	 */
	static void set(CMMConfigPanel panel, String[] values) {
		panel.jIPAddressTextField.setText(values[0]);
		panel.jSubnetMaskTextField.setText(values[1]);
		panel.jGatewayTextField.setText(values[2]);
	}

	@Test
	void dhcpAndResetCloseTheSession() throws Exception {
		Device cmm = StandIn.device("127.0.0.4");
		CMMConfigPanel panel = open();
		panel.jDHCPRadioButton.doClick();
		assertFalse(panel.jIPAddressTextField.isEnabled());
		panel.jLanConfigurationUpdateButton.doClick();
		// A null answer closes the dialog without pressing a button.
		Ui.answer(null);
		Thread.sleep(300);
		assertEquals("01", hex(cmm, "lan.04"), "closing the dialog sends nothing");
		panel.jLanConfigurationUpdateButton.doClick();
		Ui.answer("Yes");
		Ui.await("the session to close", () -> Ui.session("127.0.0.4") == null);
		assertEquals("02", hex(cmm, "lan.04"));

		// The DHCP update ended the previous session, so the test logs in again.
		panel = open();
		IPMIGlobalCommand other = new IPMIGlobalCommand(null);
		// A second, separate session lets the test show that the reset ends sessions besides the
		// panel's own.
		StandIn.login("127.0.0.4", other);
		panel.jResetCMMButton.doClick();
		Ui.answer(null);
		Thread.sleep(300);
		assertNotNull(Ui.session("127.0.0.4"), "closing the dialog resets nothing");
		panel.jResetCMMButton.doClick();
		Ui.answer("Yes");
		Ui.await("the session to close", () -> Ui.session("127.0.0.4") == null);
		// getDevice returns null once the second session has ended.
		assertNull(other.getDevice(), "the reset ended every session");
	}

	@Test
	void microBladeModeReadsTheFirmwareAndSendsFailover() throws Exception {
		Device cmm = StandIn.device("127.0.0.3");
		SessionWindow.open("127.0.0.3", "ADMIN", "ADMIN");
		Ui.await("the MicroBlade window", () -> Ui.session("127.0.0.3") != null
				&& Ui.find(Ui.session("127.0.0.3"), CMMConfigPanel.class) != null);
		CMMConfigPanel panel = Ui.find(Ui.session("127.0.0.3"), CMMConfigPanel.class);
		// The MicroBlade firmware version arrives later than the window, so the test waits for it.
		Ui.await("the firmware version", () -> "2.10".equals(panel.jFirmwareVersionLabel.getText()));
		Ui.await("the destinations", () -> panel.jTable.getRowCount() == 4);
		assertEquals("10.0.3.104", panel.ts.getValueAt(3, 1));
		assertTrue(panel.jFailOverRadioButton.isVisible() && !panel.jFirmwareTagLabel.isVisible());
		// The blade mode panel is never added to the MicroBlade view, so it has no parent.
		assertNull(panel.jBladeModePanel.getParent(), "no blade mode on a MicroBlade");
		panel.jFailOverRadioButton.doClick();
		// Failover keeps the address field enabled, unlike DHCP.
		assertTrue(panel.jIPAddressTextField.isEnabled());
		panel.jLanConfigurationUpdateButton.doClick();
		Ui.answer("Yes");
		Ui.await("the session to close", () -> Ui.session("127.0.0.3") == null);
		assertEquals("05", hex(cmm, "lan.04"));
		assertEquals("7F 00 00 03", hex(cmm, "lan.03"));
	}
}
