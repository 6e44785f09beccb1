/*
 * Tests the MicroBlade chassis view of a desktop session against the StandIn CMM at 127.0.0.3.
 * open logs in with a user name that doubles as the password, waits for the NodeStatusPanel, and
 * keeps the device in cmm. Tests can then change the device state and force a poll through
 * view.cmm.microbladeEntity to see the view follow. Tile clicks are mouse-release events sent on
 * the event thread, and buttons that raise modal dialogs are pressed on a background thread and
 * answered with Ui.answer. The last test runs the KVM panel's main method and checks the line
 * added to iKVMMicroBlade.args.
 */
package EvriVex.micro;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFrame;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import EvriVex.SessionWindow;
import EvriVex.Ui;

import com.velvera.ipmi.StandIn;

import standin.Device;

class MicroBladeViewsTest {
	/**
	 * Set by open, which also resets the device to its seeded state, so edits in one test do not
	 * reach the next.
	 */
	Device cmm;

	@BeforeAll
	static void quickTimeouts() {
		Ui.quickTimeouts();
	}

	@AfterEach
	void closeSessions() {
		Ui.closeSessions("127.0.0.3");
	}

	/** Logs in to the MicroBlade CMM as the desktop manager does; its chassis view. */
	NodeStatusPanel open(String user) throws Exception {
		cmm = StandIn.device("127.0.0.3");
		SessionWindow.open("127.0.0.3", user, user);
		Ui.await("the chassis view", () -> Ui.session("127.0.0.3") != null
				&& Ui.find(Ui.session("127.0.0.3"), NodeStatusPanel.class) != null);
		return Ui.find(Ui.session("127.0.0.3"), NodeStatusPanel.class);
	}

	@Test
	void chassisViewShowsTheModulesAndFollowsTheCMM() throws Exception {
		NodeStatusPanel view = open("ADMIN");
		// Counts are shown as present / total followed by two spaces, and are compared exactly.
		assertEquals("7 / 112  ", view.cardPanel_first.cont_node.getText());
		assertEquals("4 / 8  ", view.cardPanel_first.cont_power.getText());
		assertEquals("2 / 4  ", view.cardPanel_first.cont_switch.getText());
		assertEquals("2 / 2  ", view.cardPanel_first.cont_cmm.getText());
		// The middle-plane FRU is read after the counts, so the test waits for it.
		Ui.await("the middle-plane FRU", () -> "MBM-MP-28".equals(view.cardPanel_first.lbl_board3String.getText()));
		// The hour is left open in the pattern, while the minutes, seconds and raw bytes in
		// brackets are fixed.
		assertTrue(view.cardPanel_first.lbl_board1String.getText().matches("1997/11/16 \\d\\d:08:00 \\(80 0F 0F\\)"));
		assertEquals("English", view.cardPanel_first.lbl_board6String.getText());

		LabelMicroBladeNode[] nodes = view.nodeselectPanel.nodes;
		// The tiles are filled after the first poll, and a visible UID on node 1 is the sign that
		// this has happened.
		Ui.await("the tiles", () -> nodes[1].uidVisible);
		// As seeded, node 2 is present but off, node 3 shows an alert, and node 6 is absent.
		assertTrue(nodes[2].isExist && nodes[2].powerStatus == 0 && nodes[3].showAlertVisisble && !nodes[6].isExist);
		assertTrue(view.powersupplyselectPanel.ps[2].showAlertVisisble && view.powersupplyselectPanel.swi[1].uidVisible);

		// Changes the device directly: node 2's power byte becomes on and switch 2 is plugged in.
		cmm.state.get("node.0.2")[1] = 1;
		cmm.state.put("switch.2", new byte[] { 1, 1, 0, 0 });
		cmm.state.get("cmm2cmm")[1] = 0x1B; // the other CMM goes down
		// Polls at once instead of waiting for the polling interval.
		view.cmm.microbladeEntity.poll();
		// Every effect of the change is awaited together, including the switch count going from 2
		// / 4 to 3 / 4.
		Ui.await("the next poll", () -> nodes[2].powerStatus == 1 && "On".equals(view.nodecontrolPanel[2].re_powerStatus.getText())
				&& "3 / 4  ".equals(view.cardPanel_first.cont_switch.getText()) && !view.powersupplyselectPanel.cmm[1].isAlive());
		press(view.powersupplyselectPanel.swi[2]);
		Ui.await("the card of the switch plugged in", () -> view.cardPanel_Switch[2].isVisible());

		press(view.powersupplyselectPanel.ps[0]);
		Ui.await("the power supply card", () -> view.cardPanel_PS[0].isVisible());
		// Power supply 0 reports 5200 on its fan, while supply 2 reports 0 and shows N/A in row 3.
		assertEquals(5200, view.powersupplystatusPanel[0].fanPanel.getValue());
		assertEquals(0, view.powersupplystatusPanel[2].fanPanel.getValue());
		assertEquals("N/A", view.powersupplystatusPanel[2].rows.getValueAt(3, 1), "no fan reading");
		press(nodes[3]);
		Ui.await("the node card", () -> view.cardPanel_node[3].isVisible());
		// Pressing a node tile leaves power supply tile 0 unselected.
		assertFalse(view.powersupplyselectPanel.ps[0].isSelected, "one selection per group");

		// The front button raises a dialog, after which the node panel is rebuilt with a new tiles
		// array, so the old array no longer matches.
		Ui.background(() -> view.btn_front.doClick());
		Ui.answer("OK");
		Ui.await("the front view", () -> view.scroll_nodeSelect.getViewport().getView() == view.nodeselectPanel
				&& view.nodeselectPanel.nodes != nodes);
	}

	/**
	 * Releases the mouse at (2, 2) with one click and no modifiers. invokeAndWait makes sure the
	 * tile's handler has run on the event thread before press returns.
	 */
	static void press(LabelMicroBladeComponent tile) throws Exception {
		javax.swing.SwingUtilities.invokeAndWait(() -> tile.dispatchEvent(
				new MouseEvent(tile, MouseEvent.MOUSE_RELEASED, 0, 0, 2, 2, 1, false)));
	}

	@Test
	void userLevelLoginDisablesTheControls() throws Exception {
		NodeStatusPanel view = open("USER1");
		NodeControlPanel card = view.nodecontrolPanel[0];
		assertFalse(card.btn_powerOn.isEnabled() || card.btn_setting.isEnabled());
		assertFalse(card.btn_acCycle.isEnabled() || card.btn_name.isEnabled(), "AC cycle and name update");
		// closeSessions is called directly so the same test can log in again as ADMIN.
		closeSessions();
		assertTrue(open("ADMIN").nodecontrolPanel[0].btn_powerOn.isEnabled());
	}

	/** Presses a control of the card, confirms with answer and returns the message that follows. */
	static String control(JButton button, String answer) throws Exception {
		Ui.background(button::doClick);
		Ui.answer(answer);
		// After No, no message follows, so the method returns null instead of waiting for an OK
		// dialog.
		return answer.equals("No") ? null : Ui.answer("OK");
	}

	@Test
	void nodeCardControlsReachTheCMM() throws Exception {
		NodeStatusPanel view = open("ADMIN");
		NodeControlPanel card = view.nodecontrolPanel[2];
		byte[] node = cmm.state.get("node.0.2");
		Ui.background(card.btn_powerOn::doClick);
		// Closes the first confirmation without pressing a button; the next call answers No.
		Ui.answer(null);
		assertNull(control(card.btn_powerOn, "No"));
		Thread.sleep(300);
		// Byte 1 keeps its seeded 0 (off) after both refusals.
		assertEquals(0, node[1], "closing the dialog or No sends nothing");
		// Each button is paired with the power byte it leaves. On, power cycle, AC cycle and reset
		// give 1; off and graceful give 0.
		Object[][] actions = { { card.btn_powerOn, 1 }, { card.btn_powerOff, 0 }, { card.btn_powerCycle, 1 },
				{ card.btn_grace, 0 }, { card.btn_acCycle, 1 }, { card.btn_reset, 1 } };
		for (Object[] action : actions) {
			assertEquals("Set Power Status Successfully.", control((JButton) action[0], "Yes"));
			assertEquals(action[1], (int) node[1], ((JButton) action[0]).getText());
		}

		card.btn_uid.doClick();
		assertEquals("Set UID LED Successfully.", Ui.answer("OK"));
		// A UID request leaves 2 in byte 2, which the card later shows as On.
		assertEquals(2, node[2]);

		Ui.background(card.btn_name::doClick);
		Ui.await("the name dialog", () -> card.tf_name.isShowing());
		card.tf_name.setText("web-03-renamed");
		Ui.answer("Update");
		assertEquals("Update Server Name Successfully.", Ui.answer("OK"));
		// The name is stored in the 14 bytes from offset 21, and "web-03-renamed" is exactly 14
		// characters.
		assertEquals("web-03-renamed", new String(node, 21, 14));

		Ui.background(card.btn_setting::doClick);
		Ui.await("the LAN dialog", () -> card.tf_gateway.isShowing());
		assertTrue(card.rb_dhcp.isSelected() && !card.tf_ip.isEnabled(), "the node uses DHCP");
		// The LAN dialog is showing, so the static button is clicked on the event thread, which
		// enables the address fields.
		javax.swing.SwingUtilities.invokeAndWait(card.rb_static::doClick);
		card.tf_ip.setText("10.0.9.13");
		card.tf_mask.setText("255.255.0.0");
		card.tf_gateway.setText("10.0.0.1");
		Ui.answer("Update");
		assertEquals("Update LAN Configuration Successfully.", Ui.answer("OK"));
		// Bytes 6 to 17 hold the address, mask and gateway, four bytes each.
		assertArrayEquals(new byte[] { 10, 0, 9, 13, (byte) 255, (byte) 255, 0, 0, 10, 0, 0, 1 }, java.util.Arrays.copyOfRange(node, 6, 18));
		assertEquals(1, node[20], "static");

		// Forces a poll so that the card shows the name, UID and address just written.
		view.cmm.microbladeEntity.poll();
		Ui.await("the card", () -> "web-03-renamed".equals(card.re_name.getText()) && "On".equals(card.re_uid.getText())
				&& "10.0.9.13".equals(card.re_bmc.getText()));
	}

	@Test
	void kvmPanelMainStartsTheViewerForTheAddress() throws Exception {
		// Lines already in the file from earlier runs are counted, so that only the new one is
		// read.
		int before = lines();
		MicroBladeKVMPanel.main(new String[] { "127.0.0.3" });
		JFrame frame = null;
		// Scans all showing frames every 100 ms, up to 50 times, for the one holding the panel.
		for (int i = 0; i < 50 && frame == null; i++, Thread.sleep(100))
			for (Frame f : Frame.getFrames())
				if (f.isShowing() && Ui.find(f, MicroBladeKVMPanel.class) != null)
					frame = (JFrame) f;
		MicroBladeKVMPanel panel = Ui.find(frame, MicroBladeKVMPanel.class);
		long start = System.nanoTime();
		javax.swing.SwingUtilities.invokeAndWait(panel.btn_launch::doClick);
		// Launching must return within 2 seconds on the event thread and switch to the wait
		// cursor.
		assertTrue(System.nanoTime() - start < 2_000_000_000L, "the event thread is not held up");
		assertEquals(java.awt.Cursor.WAIT_CURSOR, panel.getCursor().getType());
		Ui.await("the viewer", () -> lines() > before);
		// The new line sits at index before and holds the address, user, password, null and port
		// 5900.
		assertEquals("127.0.0.3 ADMIN ADMIN null 5900", java.nio.file.Files.readAllLines(new File("iKVMMicroBlade.args").toPath()).get(before));
		frame.dispose();
	}

	static int lines() {
		try {
			File args = new File("iKVMMicroBlade.args");
			// Returns 0 when the file is missing or unreadable, so a first run counts from zero.
			return args.exists() ? java.nio.file.Files.readAllLines(args.toPath()).size() : 0;
		} catch (Exception ex) {
			return 0;
		}
	}
}
