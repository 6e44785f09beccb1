package EvriVex;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import EvriVex.blade.CMMConfigPanel;
import EvriVex.micro.MicroBladeKVMPanel;
import EvriVex.micro.NodeStatusPanel;

import com.velvera.ipmi.IPMICMMOEMCommand;
import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.SessionControllerFactory;
import com.velvera.ipmi.microblade.MicroBladeEntity;

/** The window of one logged-in device; it holds a slot of EvriVex_2.sessionarray while open. */
public class SessionWindow extends JFrame {

	/** The window's content: the device's view, and the status line below it. */
	public static class LoginPanel extends JPanel {
		public final SessionWindow cmmLoginUI;
		public final JLabel xMessage = new JLabel(" ");

		LoginPanel(SessionWindow window) {
			super(new BorderLayout());
			cmmLoginUI = window;
			add(xMessage, BorderLayout.SOUTH);
		}
	}

	final LoginPanel loginPanel = new LoginPanel(this);
	CMMSessionPanel cmmSessionPanel;

	SessionWindow(String title) {
		super(title);
		setContentPane(loginPanel);
		// A close goes through closeLoginUI, so polling stops and the slot is freed before the
		// window goes.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				closeLoginUI();
			}
		});
		Object[] sessions = EvriVex_2.getInstance().sessionarray;
		// This constructor and closeLoginUI both hold the array's lock while they change slots.
		synchronized (sessions) {
			// Takes the first free slot; when all 32 are taken, the window opens without one.
			for (int i = 0; i < sessions.length; i++)
				if (sessions[i] == null) {
					sessions[i] = this;
					break;
				}
		}
	}

	/**
	 * Logs in to ip and opens the view its device needs: the chassis, CMM configuration and KVM
	 * views for a MicroBlade CMM (known by its GUID), the CMM configuration for a CMM that answers
	 * the blade-mode query, the KVM console for any other controller. Shows a message and opens
	 * nothing when the login fails. Call it off the event thread.
	 */
	public static void open(String ip, String user, String password) {
		IPMIInterfaceConfig config = new IPMIInterfaceConfig();
		config.setIp(ip);
		config.setUserName(user);
		config.setPassword(password);
		config.setTimeout(EvriVex_2.getInstance().socketTimeout);
		config.setRetry(EvriVex_2.getInstance().retryTime);
		IPMICMMOEMCommand cmm = new IPMICMMOEMCommand(null);
		ISessionController session;
		try {
			// config.getPrivilege is read later to set the chassis view's rights.
			session = SessionControllerFactory.createSessionControllerWithAutomaticllyCheckPrivilegeEx(config, cmm);
		} catch (IPMIException ex) {
			JOptionPane.showMessageDialog(null, "Login to " + ip + " as " + user + " failed: wrong user name or password, "
					+ "or the device does not answer.", "Login", JOptionPane.ERROR_MESSAGE);
			return;
		}
		// A failed GUID query is ignored and leaves guid null.
		byte[] guid = null;
		boolean bladeCMM = true;
		try {
			guid = new IPMIMessagingCommand(cmm.getIPMIInterface()).getSystemGUID();
		} catch (IPMIException ex) {
		}
		try {
			// Only whether the query answers matters: an answer marks a blade CMM, a failure
			// clears bladeCMM.
			cmm.getBladeMode();
		} catch (IPMIException ex) {
			bladeCMM = false;
		}
		// The probe session closes before any view opens.
		session.closeSession();
		final byte[] deviceGUID = guid;
		final boolean isMicroBlade = IPMIMessagingCommand.isMicroBladeCMMGUID(guid);
		// A MicroBlade CMM counts as a blade CMM even when the blade-mode query failed.
		final boolean isBladeCMM = bladeCMM || isMicroBlade;
		// Built for every device, but polled only for a MicroBlade CMM.
		MicroBladeEntity entity = new MicroBladeEntity(config, 5000);
		// A first poll off the event thread, so the chassis view starts with data.
		if (isMicroBlade)
			entity.poll();
		// The window and its panels are built on the event thread.
		SwingUtilities.invokeLater(() -> {
			SessionWindow window = new SessionWindow(ip + " (" + user + ")");
			if (isBladeCMM) {
				window.cmmSessionPanel = new CMMSessionPanel(config, entity, window.loginPanel);
				CMMConfigPanel configPanel = new CMMConfigPanel();
				if (isMicroBlade) {
					NodeStatusPanel chassis = new NodeStatusPanel();
					chassis.preset(window.cmmSessionPanel);
					// The chassis view follows every poll as an observer of the entity.
					entity.addObserver(chassis);
					// Privilege 4 or more gives administrator rights, 3 gives operator rights, and
					// anything lower gives user rights.
					if (config.getPrivilege() >= 4)
						chassis.setAdministratorPrivilege();
					else if (config.getPrivilege() == 3)
						chassis.setOperatorPrivilege();
					else
						chassis.setUserPrivilege();
					window.cmmSessionPanel.tabs.addTab("Chassis", chassis);
					configPanel.setForMicroBlade(true);
					configPanel.hideItemsAccodingtoMicroBlade();
				}
				configPanel.preset(window.cmmSessionPanel, window.loginPanel.xMessage);
				window.cmmSessionPanel.tabs.addTab("CMM Configuration", configPanel);
				if (isMicroBlade) {
					window.cmmSessionPanel.tabs.addTab("KVM Console", new MicroBladeKVMPanel(ip));
					// Background polling starts only after every view has been added.
					entity.startPooling();
				}
				window.loginPanel.add(window.cmmSessionPanel, BorderLayout.CENTER);
			} else
				window.loginPanel.add(new KVMATENPanel(user, password, ip, deviceGUID), BorderLayout.CENTER);
			window.setSize(1100, 760);
			window.setVisible(true);
		});
	}

	/** Stops the polling of the session's entity, frees its slot and closes the window. */
	public void closeLoginUI() {
		// Only blade CMM windows have a session panel with an entity to stop.
		if (cmmSessionPanel != null)
			cmmSessionPanel.microbladeEntity.stopPooling();
		Object[] sessions = EvriVex_2.getInstance().sessionarray;
		synchronized (sessions) {
			for (int i = 0; i < sessions.length; i++)
				if (sessions[i] == this)
					sessions[i] = null;
		}
		// Disposed on the event thread, whichever thread called this.
		SwingUtilities.invokeLater(this::dispose);
	}
}
