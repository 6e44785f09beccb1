/*
 * Starts the desktop manager: main picks the device list file, then the event thread builds a
 * window with the device table, add and remove controls, login fields and a System menu. The table
 * is rebuilt by refreshDevices from the XDeviceFile list joined with the DeviceStatus map, which
 * is keyed by resolved address. A background poller refreshes the table every ten seconds, and a
 * one-off check does so after each added device. Logins and checks run on their own threads and
 * report back through invokeLater or the status label, which also shows MessageCenter messages.
 * SessionWindow reads the single instance's timeouts and session slots.
 */
package EvriVex;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.Calendar;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import com.velvera.ipmi.MessageCenter;

/**
 * The desktop manager: java EvriVex.EvriVex_2 [device list file]. Its window lists the devices
 * with their state, logs in to the selected one and shows the system information views.
 */
public class EvriVex_2 {
	/**
	 * Created eagerly when the class loads, so getInstance never returns null and every caller
	 * shares these settings.
	 */
	static final EvriVex_2 INSTANCE = new EvriVex_2();

	/** OEM builds that rename or hide items; none of them is this build. */
	public boolean clearCube, acer, gateway;
	public String BuildVersion = "1.0.0";
	public String BuildSeq = "1";
	/** Seconds to wait for an answer, and resends, for each session. */
	public int socketTimeout = 2;
	public int retryTime = 1;
	/** The open session windows; null in free slots. */
	public Object[] sessionarray = new Object[32];
	public Calendar startTime = Calendar.getInstance();
	/**
	 * Read from the working directory unless main is given another file, in which case both this
	 * field and deviceStatus are replaced.
	 */
	public XDeviceFile xDeviceFile = new XDeviceFile("devices.txt");
	public DeviceStatus deviceStatus = new DeviceStatus(xDeviceFile);

	/**
	 * The table only displays state, so every cell refuses editing.
	 */
	final DefaultTableModel deviceModel = new DefaultTableModel(new Object[] { "Device", "Address", "State", "Type" }, 0) {
		@Override
		public boolean isCellEditable(int row, int column) {
			return false;
		}
	};
	final JTable deviceTable = new JTable(deviceModel);
	final JTextField hostField = new JTextField(18);
	final JTextField userField = new JTextField("ADMIN", 10);
	final JPasswordField passwordField = new JPasswordField(10);
	final JLabel status = new JLabel(" ");

	public static EvriVex_2 getInstance() {
		return INSTANCE;
	}

	public static void main(String[] args) {
		EvriVex_2 app = getInstance();
		// Both objects are swapped before the window is built, because showMainWindow starts the
		// poller on whatever deviceStatus holds then.
		if (args.length > 0) {
			app.xDeviceFile = new XDeviceFile(args[0]);
			app.deviceStatus = new DeviceStatus(app.xDeviceFile);
		}
		// Swing components must be created on the event thread, so the window is built there
		// rather than on the main thread.
		SwingUtilities.invokeLater(app::showMainWindow);
	}

	void showMainWindow() {
		JFrame frame = new JFrame("IPMI LAN Manager " + BuildVersion);
		JMenuBar menuBar = new JMenuBar();
		JMenu system = new JMenu("System");
		String[] views = { "System Properties", "Environment Variables", "Runtime" };
		for (int i = 0; i < views.length; i++) {
			// Menu order maps to the view type: index 0 gives 1 (properties), 1 gives 2
			// (environment), 2 gives 3 (runtime); the copy gives the lambda a fixed value.
			int type = i + 1;
			JMenuItem item = new JMenuItem(views[i]);
			item.addActionListener(e -> showSystemInformation(type, item.getText()));
			system.add(item);
		}
		menuBar.add(system);
		frame.setJMenuBar(menuBar);

		JPanel devices = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JButton add = new JButton("Add");
		JButton remove = new JButton("Remove");
		devices.add(new JLabel("Address or host name:"));
		devices.add(hostField);
		devices.add(add);
		devices.add(remove);
		add.addActionListener(e -> addDevice(hostField.getText().trim()));
		remove.addActionListener(e -> removeDevice());

		JPanel login = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JButton loginButton = new JButton("Login");
		login.add(new JLabel("User:"));
		login.add(userField);
		login.add(new JLabel("Password:"));
		login.add(passwordField);
		login.add(loginButton);
		loginButton.addActionListener(e -> login());
		JPanel south = new JPanel(new BorderLayout());
		south.add(login, BorderLayout.NORTH);
		south.add(status, BorderLayout.SOUTH);

		deviceTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		frame.getContentPane().add(devices, BorderLayout.NORTH);
		frame.getContentPane().add(new JScrollPane(deviceTable), BorderLayout.CENTER);
		frame.getContentPane().add(south, BorderLayout.SOUTH);
		// Closing the main window ends the program, and with it the daemon poller thread.
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setSize(760, 480);
		frame.setVisible(true);

		// Messages may come from any thread, so each one is handed to the event thread before the
		// label changes.
		MessageCenter.getInstance().setDisplay(message -> SwingUtilities.invokeLater(() -> status.setText(message)));
		// Fills the table once at once, since the poller's first round can take several network
		// timeouts.
		refreshDevices();
		// Polls every 10000 ms, ten seconds; each round's redraw is queued onto the event thread.
		deviceStatus.start(10000, () -> SwingUtilities.invokeLater(this::refreshDevices));
	}

	/** One row per listed device, with its last known state and type. */
	void refreshDevices() {
		// Clearing the rows drops the selection, so its index is saved first and restored
		// afterwards.
		int selected = deviceTable.getSelectedRow();
		deviceModel.setRowCount(0);
		for (Object host : xDeviceFile.getDeviceVector(null)) {
			Object ip = xDeviceFile.hostnameToIP(host.toString());
			DeviceStatus.DeviceInfo info = (DeviceStatus.DeviceInfo) deviceStatus.device.get(ip);
			// Indexed by deviceType: 0 (not yet answered) gives an empty cell, 1 gives IPMI, 2
			// gives IPMI, KVM.
			String[] types = { "", "IPMI", "IPMI, KVM" };
			deviceModel.addRow(new Object[] { host, ip, info.isOn ? "On" : "Off", types[info.deviceType] });
		}
		// Restores by position only; after a removal the same index may land on the next device,
		// or be dropped when it now lies past the last row.
		if (selected >= 0 && selected < deviceModel.getRowCount())
			deviceTable.setRowSelectionInterval(selected, selected);
	}

	void addDevice(String host) {
		// An empty or blank field adds nothing.
		if (host.isEmpty())
			return;
		// The list ignores a host it already has and saves the file only for a new one.
		xDeviceFile.addDevice(host);
		// Gives the new host an Off entry at once, so refreshDevices finds one for it before the
		// first check ends.
		deviceStatus.device.putIfAbsent(xDeviceFile.hostnameToIP(host), new DeviceStatus.DeviceInfo());
		refreshDevices();
		// The check makes network calls, so it runs off the event thread and queues the redraw
		// when done.
		new Thread(() -> {
			deviceStatus.check(host);
			SwingUtilities.invokeLater(this::refreshDevices);
		}).start();
	}

	void removeDevice() {
		int row = deviceTable.getSelectedRow();
		if (row >= 0) {
			// Column 0 holds the host as written in the list, which is the key removeDevice
			// matches, not the resolved address.
			xDeviceFile.removeDevice(deviceModel.getValueAt(row, 0).toString());
			refreshDevices();
		}
	}

	void login() {
		int row = deviceTable.getSelectedRow();
		if (row < 0) {
			status.setText("Select a device to log in to.");
			return;
		}
		String host = deviceModel.getValueAt(row, 0).toString();
		String user = userField.getText();
		String password = new String(passwordField.getPassword());
		status.setText("Logging in to " + host + "...");
		// SessionWindow.open blocks on the login and device queries, so it gets its own thread; it
		// builds its window on the event thread itself.
		new Thread(() -> SessionWindow.open(host, user, password)).start();
	}

	/** A window with the system properties (1), the environment (2) or the runtime statistics (3). */
	void showSystemInformation(int type, String title) {
		SystemPropertiesPanel panel = new SystemPropertiesPanel();
		panel.setTitle(title);
		// Any type other than the first two falls through to the runtime view.
		if (type == SystemPropertiesPanel.TYPE_SYSTEM_PROPERTIES)
			panel.getSystemProperties();
		else if (type == SystemPropertiesPanel.TYPE_ENVIRONMENT_VARIABLES)
			panel.getEnv();
		else
			panel.getRunTime();
		JFrame window = new JFrame(title);
		window.getContentPane().add(panel);
		window.setSize(640, 480);
		window.setVisible(true);
	}
}
