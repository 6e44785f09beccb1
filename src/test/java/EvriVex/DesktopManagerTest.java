/*
 * Tests the desktop manager views. They check that the device file keeps its list across a reload
 * and feeds the on, off and session counts of the system properties panel. They also check the
 * panel's property and environment views with refresh, a refused login, and the KVM viewer
 * launched with bmc_security off and on. Dialogs are driven through Ui, and each launch is checked
 * by the last line appended to iKVM.args.
 */
package EvriVex;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.Test;

import EvriVex.group.TableSorter;

import com.velvera.ipmi.StandIn;

class DesktopManagerTest {

	@Test
	void deviceListSurvivesARestartAndShowsOnAndOff() throws Exception {
		StandIn.device("127.0.0.1");
		// Deleting the file first makes each run start from an empty device list.
		new File("test-devices.txt").delete();
		XDeviceFile file = new XDeviceFile("test-devices.txt");
		file.addDevice("127.0.0.1");
		file.addDevice("127.0.0.9");
		file.addDevice("127.0.0.1");
		XDeviceFile restarted = new XDeviceFile("test-devices.txt");
		assertEquals(List.of("127.0.0.1", "127.0.0.9"), restarted.getDeviceVector(null));
		assertEquals("127.0.0.1", restarted.hostnameToIP("localhost"));

		DeviceStatus status = new DeviceStatus(restarted);
		assertTrue(status.check("127.0.0.1").isOn);
		assertEquals(2, ((DeviceStatus.DeviceInfo) status.device.get("127.0.0.1")).deviceType);
		assertFalse(status.check("127.0.0.9").isOn);

		EvriVex_2 app = EvriVex_2.getInstance();
		app.xDeviceFile = restarted;
		app.deviceStatus = status;
		// The test expects this one filled slot to show as 1 session opened in row 6; finally
		// clears it for later tests.
		app.sessionarray[5] = new Object();
		try {
			SystemPropertiesPanel panel = new SystemPropertiesPanel();
			panel.getRunTime();
			DefaultTableModel rows = (DefaultTableModel) panel.ts.getTableModel();
			assertEquals("Number of Devices On", rows.getValueAt(2, 0));
			// One of the two devices is on and one off, so rows 2 and 3 each read 1.
			assertEquals("1", rows.getValueAt(2, 1));
			assertEquals("1", rows.getValueAt(3, 1), "devices off");
			assertEquals("1", rows.getValueAt(6, 1), "sessions opened");
		} finally {
			app.sessionarray[5] = null;
		}
	}

	@Test
	void systemInformationViewsFillAndRefresh() throws Exception {
		SystemPropertiesPanel panel = new SystemPropertiesPanel();
		panel.getSystemProperties();
		assertTrue(contains(panel.ts, "java.version", System.getProperty("java.version")));
		panel.getEnv();
		assertEquals(SystemPropertiesPanel.TYPE_ENVIRONMENT_VARIABLES, panel.currentType);
		assertTrue(contains(panel.ts, "PATH", System.getenv("PATH")));
		TableSorter before = panel.ts;
		// Refresh must build a new sorter (assertNotSame) yet stay on the environment view.
		panel.jRefreshButton.doClick();
		assertNotSame(before, panel.ts);
		assertTrue(contains(panel.ts, "PATH", System.getenv("PATH")), "refresh reloads the same view");
		panel.jGCButton.doClick();

		panel.jTable.setRowSelectionInterval(0, 0);
		panel.jTable.setColumnSelectionInterval(1, 1);
		// The double click (click count 2) on row 0, column 1 runs in the background, since its
		// dialog stays open until Ui.answer presses OK.
		Ui.background(() -> SwingUtilities.invokeAndWait(() -> panel.jTable.dispatchEvent(
				new MouseEvent(panel.jTable, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false))));
		JPanel info = findInfoDialog();
		assertEquals(panel.ts.getValueAt(0, 1), Ui.find(info, JTextField.class).getText());
		assertEquals(String.valueOf(panel.ts.getValueAt(0, 0)), Ui.find(info, javax.swing.JLabel.class).getText());
		Ui.answer("OK");
	}

	/**
	 * Polls for a showing JDialog with a text field and returns the field's parent panel.
	 */
	static JPanel findInfoDialog() throws Exception {
		JPanel[] found = new JPanel[1];
		Ui.await("the info dialog", () -> {
			for (java.awt.Window w : java.awt.Window.getWindows())
				if (w instanceof javax.swing.JDialog && w.isShowing() && Ui.find(w, JTextField.class) != null)
					found[0] = (JPanel) Ui.find(w, JTextField.class).getParent();
			return found[0] != null;
		});
		return found[0];
	}

	/**
	 * Only the first row whose key matches is compared; a missing key gives false.
	 */
	static boolean contains(TableSorter sorter, Object key, Object value) {
		for (int row = 0; row < sorter.getRowCount(); row++)
			if (key.equals(sorter.getValueAt(row, 0)))
				return value.equals(sorter.getValueAt(row, 1));
		return false;
	}

	@Test
	void wrongPasswordOpensNothing() throws Exception {
		StandIn.device("127.0.0.4");
		// Login runs in the background so this thread can answer the failure dialog.
		Thread login = Ui.background(() -> SessionWindow.open("127.0.0.4", "ADMIN", "wrong"));
		assertTrue(Ui.answer("OK").startsWith("Login to 127.0.0.4 as ADMIN failed"));
		login.join();
		assertNull(Ui.session("127.0.0.4"));
	}

	@Test
	void bmcSessionLaunchesTheViewerThroughStunnelOrDirectly() throws Exception {
		StandIn.device("127.0.0.1");
		SessionWindow.open("127.0.0.1", "ADMIN", "ADMIN");
		Ui.await("the session window", () -> Ui.session("127.0.0.1") != null);
		SessionWindow window = Ui.session("127.0.0.1");
		KVMATENPanel kvm = Ui.find(window, KVMATENPanel.class);
		assertNotNull(kvm);

		// Writing stunnel.properties before a click selects how the viewer is launched; off passes
		// the device address straight to it.
		Files.writeString(Paths.get("stunnel.properties"), "bmc_security=off\n");
		int before = lines("iKVM.args");
		kvm.jButton1.doClick();
		assertEquals("127.0.0.1 ADMIN ADMIN null 5900 623 0 0", awaitLine("iKVM.args", before));
		before = lines("iKVM.args");
		new KVMATENPanel("ADMIN", "ADMIN", "127.0.0.9").jButton1.doClick();
		assertEquals("127.0.0.9 ADMIN ADMIN null 5900 623 2 0", awaitLine("iKVM.args", before), "no device there, no GUID");
		Files.writeString(Paths.get("stunnel.properties"), "bmc_security=on\n");
		before = lines("iKVM.args");
		kvm.jButton1.doClick();
		// With bmc_security on, the viewer's first and fifth words must match the accept line in
		// stunnel.conf, and the ninth carries the BMC address.
		String[] viewer = awaitLine("iKVM.args", before).split(" ");
		assertEquals("--BMCIP127.0.0.1", viewer[8]);
		assertTrue(Files.readString(Paths.get("BMCSecurity/linux/stunnel.conf")).contains("accept = " + viewer[0] + ":" + viewer[4]));
		StandIn.stopTunnels();

		window.closeLoginUI();
		assertNull(Ui.session("127.0.0.1"));
	}

	static int lines(String file) throws Exception {
		return new File(file).exists() ? Files.readAllLines(Paths.get(file)).size() : 0;
	}

	/**
	 * Waits until the file has more lines than before, counting read errors as not yet, then
	 * returns the last line.
	 */
	static String awaitLine(String file, int before) throws Exception {
		Ui.await(file, () -> {
			try {
				return lines(file) > before;
			} catch (Exception ex) {
				return false;
			}
		});
		List<String> all = Files.readAllLines(Paths.get(file));
		return all.get(all.size() - 1);
	}
}
