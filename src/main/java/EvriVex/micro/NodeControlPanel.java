/*
 * Shows one node's status and power controls, and sends the user's actions to that node over IPMI.
 * The constructor lays out the labels from a NodeSensorInfo snapshot. Later, update stores a newer
 * snapshot in the shared nodesensorInfo field and repaints from it on the event dispatch thread.
 * Button clicks reach actionPerformed, which mostly starts a worker thread that asks for
 * confirmation and then calls a private helper. Each helper opens a session through
 * SessionControllerFactory, sends one command addressed by the node's blade index and node index,
 * reports the outcome in a dialog and closes the session.
 */
package EvriVex.micro;

import EvriVex.CMMSessionPanel;

import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.IPMIChassisCommand;
import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.IPMIMicroBladeOEMCommand;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.SessionControllerFactory;
import com.velvera.ipmi.microblade.NodeSensorInfo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

/**
 * Acts as its own ActionListener, so every registered control routes through actionPerformed,
 * which tells the controls apart by comparing the event source with each field.
 */
public class NodeControlPanel extends JPanel implements ActionListener
{	/*Power control command. */
	/**
	 * Option codes that setPowerStatus passes unchanged to setNodeStatus; actionPerformed picks
	 * one per power button.
	 */
	public static int POWER_OFF = 0;
	public static int POWER_ON = 1;
	public static int POWER_CYCLE = 2;
	public static int POWER_RESET = 3;
	public static int POWER_ACCYCLE = 24;
	public static int POWER_GRACEFUL = 5;
	
	/**
	 * Latest snapshot for this node. update replaces it, and the helpers read its blade index,
	 * node index, BMC addresses and credentials at the moment they run, not at click time.
	 */
	NodeSensorInfo nodesensorInfo;
	/**
	 * Session settings taken from the CMMSessionPanel at construction; every
	 * IPMIMicroBladeOEMCommand session in this class is opened with them.
	 */
	IPMIInterfaceConfig config;
	JLabel lbl_title1 = new JLabel("Status");
	JLabel lbl_title2 = new JLabel("Power Control");
	JLabel lbl_powerStatus = new JLabel("Power Status:");
	JLabel lbl_kvm = new JLabel("KVM:");
	JLabel lbl_uid = new JLabel("Blade UID:");
	JLabel lbl_system = new JLabel("System Fault:");
	JLabel lbl_bmc = new JLabel("BMC:");
	JLabel lbl_watt = new JLabel("Watt:");
	JLabel lbl_name = new JLabel("Server Name:");
	
	/**
	 * Value labels paired with the lbl_ captions; refreshStatus fills all of them except
	 * re_boardname, which the constructor sets once.
	 */
	JLabel re_boardname = new JLabel();
	JLabel re_powerStatus = new JLabel();
	JLabel re_kvm = new JLabel();
	JLabel re_uid = new JLabel();
	JLabel re_system = new JLabel();
	JLabel re_bmc = new JLabel();
	JLabel re_watt = new JLabel();
	JLabel re_name  = new JLabel();
	
	/**
	 * Icon labels placed in the same grid cell as the matching value label, so each icon shows
	 * just before its text.
	 */
	JLabel ic_power = new JLabel();
	JLabel ic_kvm = new JLabel();
	JLabel ic_uid = new JLabel();
	JLabel ic_error = new JLabel();
	
	/**
	 * Loaded from the classpath once per panel instance and swapped into the ic_ labels by
	 * refreshStatus.
	 */
	Icon powerOnIcon = new ImageIcon(getClass().getResource("/images/blade_kvm_power_on.gif"));
	Icon powerOffIcon = new ImageIcon(getClass().getResource("/images/blade_kvm_power_off.gif"));
	Icon powerFailureIcon = new ImageIcon(getClass().getResource("/images/blade_kvm_power_failure.gif"));
	Icon uidLEDOnIcon = new ImageIcon(getClass().getResource("/images/uidLEDOn.gif"));
	Icon uidLEDOffIcon = new ImageIcon(getClass().getResource("/images/uidLEDOff.gif"));
	Icon okBlueIcon = new ImageIcon(getClass().getResource("/images/ok_blue.gif"));
	Icon okGreenIcon= new ImageIcon(getClass().getResource("/images/ok_green.gif"));
	Icon xRedIcon = new ImageIcon(getClass().getResource("/images/x_red.gif"));
	
	JButton btn_kvm = new JButton("Select");
	JButton btn_uid = new JButton("Enable");
	JButton btn_setting = new JButton("Settings");
	JButton btn_name = new JButton("Update");
	JButton btn_powerOn = new JButton("Power On");
	JButton btn_reset = new JButton("Power Reset");
	JButton btn_grace = new JButton("Graceful Shutdown");
	JButton btn_powerOff = new JButton("Power Off");
	JButton btn_powerCycle = new JButton("Power Cycle");
	JButton btn_acCycle = new JButton("AC Cycle");
	JSeparator js1 = new JSeparator();
	JSeparator js2 = new JSeparator();
	
	JPanel powerControlPanel;
	
	/*Field for node LAN configuration.*/
	ButtonGroup bg1 = new ButtonGroup();
	JRadioButton rb_dhcp = new JRadioButton("DHCP");
	JRadioButton rb_static = new JRadioButton("Static IP");
	/**
	 * Filled from the snapshot before the LAN dialog opens, then read by setLanConfiguration on a
	 * worker thread after the user picks Update.
	 */
	JTextField tf_ip = new JTextField();
	JTextField tf_mask = new JTextField();
	JTextField tf_gateway = new JTextField();
	/*VLAN set*/
	JTextField tf_vlan = new JTextField();
	JCheckBox ch_vlan = new JCheckBox("Enable VLAN Tagging");
	/*Field for node name updating*/
	JTextField tf_name = new JTextField();
	
	/**
	 * Codes compared with getPowerStatus in refreshStatus; any other value leaves the power icon
	 * and text as they were.
	 */
	public final static int POWER_OFF_STATUS = 0;
	public final static int POWER_ON_STATUS = 1;
	public final static int POWER_FAILURE_STATUS = 2;
	
	/**
	 * Builds the status grid and the power sub-panel, and registers this panel as listener on the
	 * buttons and radios.
	 */
	public NodeControlPanel(NodeSensorInfo nodesensorInfo, CMMSessionPanel cmmSessionPanel)
	{
		// Fixes rows 2 and 4 through 8 at 20 pixels each; row 9 holds the power control sub-panel
		// and sizes itself.
		setLayout(new MigLayout("", "", "[][][20!][][20!][20!][20!][20!][20!][][][]"));
		config = cmmSessionPanel.ipmiInterfaceConfig;
		// refreshStatus reads its argument rather than the field, which is why it can run before
		// the field below is assigned.
		refreshStatus(nodesensorInfo);
		this.nodesensorInfo = nodesensorInfo;
		
		lbl_title1.setForeground(Color.BLUE);
		add(lbl_title1, "cell 0 0");
		add(re_boardname, "cell 1 0");
		add(js1, "cell 0 1, span 4 , growx");
		add(lbl_powerStatus, "cell 0 2");
		// Two components in cell 1 2 share that cell, so MigLayout places the icon and the text
		// side by side; rows 4 and 5 follow the same pattern.
		add(ic_power, "cell 1 2");
		add(re_powerStatus, "cell 1 2");
		add(lbl_uid, "cell 0 4");
		add(ic_uid, "cell 1 4");
		add(re_uid, "cell 1 4");
		add(btn_uid, "cell 2 4, growx");
		add(lbl_system, "cell 0 5");
		add(ic_error, "cell 1 5");
		add(re_system, "cell 1 5");
		add(lbl_bmc, "cell 0 6");
		add(re_bmc, "cell 1 6");
		add(btn_setting, "cell 2 6, growx");
		add(lbl_watt, "cell 0 7");
		add(re_watt, "cell 1 7");
		add(lbl_name, "cell 0 8");
		add(re_name, "cell 1 8");
		add(btn_name, "cell 2 8, growx");
		 
		// The nested panel has its own grid, so its columns do not affect the status grid's column
		// widths above it.
		powerControlPanel = getpowerControllPanel();
		add(powerControlPanel, "cell 0 9, span 4");
		
		
		// The radios appear only inside the LAN dialog, but they still route through
		// actionPerformed to enable or disable the address fields.
		rb_dhcp.addActionListener(this);
		rb_static.addActionListener(this);
		btn_uid.addActionListener(this);
		btn_setting.addActionListener(this);
		btn_name.addActionListener(this);
		
		/*Get board name.*/
		re_boardname.setText(getBoardName(ByteUtility.twoBytesToInt(nodesensorInfo.boardId)));
	}
	
	/**
	 * Builds a two-column grid of six power buttons. Every button except Power On gets red text,
	 * and all six send their clicks to actionPerformed.
	 */
	private JPanel getpowerControllPanel()
	{
		JPanel powerPanel = new JPanel();
		powerPanel.setLayout(new MigLayout("", "", ""));
		btn_reset.setForeground(Color.red);
		btn_grace.setForeground(Color.red);
		btn_powerOff.setForeground(Color.red);
		btn_powerCycle.setForeground(Color.red);
		btn_acCycle.setForeground(Color.red);
		btn_powerOn.addActionListener(this);
		btn_reset.addActionListener(this);
		btn_grace.addActionListener(this);
		btn_powerOff.addActionListener(this);
		btn_powerCycle.addActionListener(this);
		btn_acCycle.addActionListener(this);
		
		lbl_title2.setForeground(Color.BLUE);
		powerPanel.add(lbl_title2, "cell 0 0");
		powerPanel.add(js2, "cell 0 1, span 4 , growx");
		powerPanel.add(btn_powerOn, "cell 0 2, growx");
		powerPanel.add(btn_reset, "cell 1 2, growx");
		powerPanel.add(btn_grace, "cell 0 3, growx");
		powerPanel.add(btn_powerOff, "cell 1 3, growx");
		powerPanel.add(btn_powerCycle, "cell 0 4, growx");
		powerPanel.add(btn_acCycle, "cell 1 4, growx");
		
		return powerPanel;
	}
	
	/**
	 * Builds the body of the BMC LAN dialog again on every Settings click. The radios, group and
	 * text fields are class fields, so the selection made before the dialog opens carries into it.
	 */
	private JPanel getLanPanel()
	{	
		JPanel p = new JPanel(new BorderLayout());
		JLabel lbl_ip = new JLabel("IP:");
		JLabel lbl_mask = new JLabel("Subnet Mask:");
		JLabel lbl_gateway = new JLabel("Gateway:");
		TitledBorder titledBorder1 = new TitledBorder("IP Setting"); 
		JPanel ipPanel = new JPanel(new MigLayout("", "", ""));
		bg1.add(rb_dhcp);
		bg1.add(rb_static);
		ipPanel.setBorder(titledBorder1);
		ipPanel.add(rb_dhcp, "cell 1 0");
		ipPanel.add(rb_static, "cell 1 0");
		ipPanel.add(lbl_ip, "cell 0 1");
		ipPanel.add(tf_ip, "cell 1 1, growx");
		ipPanel.add(lbl_mask, "cell 0 2");
		ipPanel.add(tf_mask, "cell 1 2, growx");
		ipPanel.add(lbl_gateway, "cell 0 3");
		ipPanel.add(tf_gateway, "cell 1 3, growx");
		p.add(ipPanel, BorderLayout.CENTER);
		// Overwrites the fields with the snapshot's BMC values, so edits from an earlier cancelled
		// dialog do not reappear.
		tf_ip.setText(nodesensorInfo.getBMCIP());
		tf_mask.setText(nodesensorInfo.getBMCMask());
		tf_gateway.setText(nodesensorInfo.getBMCGateway());
		return p;
	}
	
	/**
	 * Maps one snapshot onto the icons, texts and the UID button label. It touches Swing
	 * components, so callers run it during construction or through update's invokeLater.
	 */
	private void refreshStatus(NodeSensorInfo nodesensorInfo)
	{	
		int powerStatus = nodesensorInfo.getPowerStatus();
		
		boolean kvmSelect = false;
		if(powerStatus == POWER_OFF_STATUS)
		{
			ic_power.setIcon(powerOffIcon);
			re_powerStatus.setText("Off");
		}
		else if(powerStatus == POWER_ON_STATUS)
		{
			ic_power.setIcon(powerOnIcon);
			re_powerStatus.setText("On");
		}
		else if(powerStatus == POWER_FAILURE_STATUS)
		{
			ic_power.setIcon(powerFailureIcon);
			re_powerStatus.setText("Failure");
		}
		
		if(kvmSelect)
		{
			ic_kvm.setIcon(okBlueIcon);
			re_kvm.setText("Selected");
		}
		else
		{
			ic_kvm.setIcon(null);
			re_kvm.setText("Non-Selected");
		}
		// A UID reading of 0x02 counts as on, and the button then offers the opposite action.
		// setUID writes 0x01 for on and 0x00 for off, so the read and write codes differ.
		if(nodesensorInfo.getUid() == 0x02)
		{
			ic_uid.setIcon(uidLEDOnIcon);
			re_uid.setText("On");
			btn_uid.setText("Disable");
		}
		else
		{
			ic_uid.setIcon(uidLEDOffIcon);
			re_uid.setText("Off");
			btn_uid.setText("Enable");
		}
		// Any non-zero error value shows the red cross and Error; only exactly 0 shows Normal.
		if(nodesensorInfo.error()== 0)
		{
			ic_error.setIcon(okGreenIcon);
			re_system.setText("Normal");
		}
		else
		{
			ic_error.setIcon(xRedIcon);
			re_system.setText("Error");
		}
		// An empty BMC IP string shows the word Installed instead of an address.
		re_bmc.setText("".equals(nodesensorInfo.getBMCIP())?"Installed":nodesensorInfo.getBMCIP());
		// Printed as the raw number from getCurPower, with no unit or rounding added.
		re_watt.setText(String.valueOf(nodesensorInfo.getCurPower()));
		re_name.setText(nodesensorInfo.getServerName().trim());
		
	}
	
	/**
	 * Stores the snapshot at once, so action handlers that run later use it, and queues the
	 * repaint on the event dispatch thread so update can be called from any thread.
	 */
	public void update(NodeSensorInfo ns)
	{
		nodesensorInfo = ns;
		SwingUtilities.invokeLater(new Runnable()
		{
			// Captures the field when the Runnable is built. A second update call before this one
			// runs cannot change what it paints, and two quick updates repaint in order.
			private NodeSensorInfo n = nodesensorInfo;

			public void run()
			{
				try
				{
					// If a NullPointerException is thrown partway through, it is caught here.
					// Labels set before the throw keep their new values, and the rest keep their
					// old ones.
					refreshStatus(n);
				}
				catch (NullPointerException ex)
				{}
			}
		});
	}

	/**
	 * Runs on the event dispatch thread. Power, name and UID actions move their dialogs and IPMI
	 * calls to a new thread each, while the radios and the Settings button do their work directly
	 * here.
	 */
	public void actionPerformed(ActionEvent e)
	{
		if(e.getSource() == btn_powerOn)
		{
			// Each power button follows this pattern: a worker thread shows a Yes/No dialog and,
			// only on Yes, calls setPowerStatus with the matching constant. For example, AC Cycle
			// sends POWER_ACCYCLE, which is 24.
			Thread thread = new Thread()
			{
				public void run()
				{
					int result = JOptionPane
							.showConfirmDialog(
									null,
									"Are you sure that you want to power on?",
									"Confirmation", JOptionPane.YES_NO_OPTION);
					
					// No and closing the dialog (CLOSED_OPTION) both fail this test, so nothing is
					// sent.
					if (result != JOptionPane.YES_OPTION)
					{
						return;
					}
					
					setPowerStatus(POWER_ON);
				} 
			};
			
			thread.start();
		}
		else if(e.getSource() == btn_reset)
		{
			Thread thread = new Thread()
			{
				public void run()
				{
					int result = JOptionPane
							.showConfirmDialog(
									null,
									"Are you sure that you want to reset?",
									"Confirmation", JOptionPane.YES_NO_OPTION);
					
					if (result != JOptionPane.YES_OPTION)
					{
						return;
					}
					setPowerStatus(POWER_RESET);
					
				} // end of run
			};// end of thread
			
			thread.start();
		}
		else  if(e.getSource() == btn_grace)
		{
			Thread thread = new Thread()
			{
				public void run()
				{
					int result = JOptionPane
							.showConfirmDialog(
									null,
									"Are you sure that you want to graceful shutdown?",
									"Confirmation", JOptionPane.YES_NO_OPTION);
					if (result != JOptionPane.YES_OPTION)
					{
						return;
					}
					setPowerStatus(POWER_GRACEFUL);
				} // end of run
				
			};// end of thread
			thread.start();
			
		}
		else if(e.getSource() == btn_powerCycle)
		{
			Thread thread = new Thread()
			{
				public void run()
				{
					int result = JOptionPane
							.showConfirmDialog(
									null,
									"Are you sure that you want to do power cycle?",
									"Confirmation", JOptionPane.YES_NO_OPTION);
					
					if (result != JOptionPane.YES_OPTION)
					{
						return;
					}
					setPowerStatus(POWER_CYCLE);
				} // end of run
			} ;// end of thread
			thread.start();
		}
		else if(e.getSource() == btn_powerOff)
		{
			Thread thread = new Thread()
			{
				public void run()
				{
					int result = JOptionPane
							.showConfirmDialog(
									null,
									"Are you sure that you want to power down?",
									"Confirmation", JOptionPane.YES_NO_OPTION);
					
					if (result != JOptionPane.YES_OPTION)
					{
						
						return;
					}
					setPowerStatus(POWER_OFF);
				} // end of run
			} ;// end of thread
			thread.start();
		}
		else if(e.getSource() == btn_acCycle)
		{
			Thread thread = new Thread()
			{
				public void run()
				{
					int result = JOptionPane
							.showConfirmDialog(
									null,
									"Are you sure that you want to do AC cycle?",
									"Confirmation", JOptionPane.YES_NO_OPTION);
							
					if (result != JOptionPane.YES_OPTION)
					{
						return;
					}
					setPowerStatus(POWER_ACCYCLE);
				} // end of run
			} ;// end of thread	
			thread.start();
		}
		/*Radio button for BMC LAN setting disable/enable edit fields.*/
		else if(e.getSource() == rb_dhcp)
		{
			tf_ip.setEnabled(false);
			tf_mask.setEnabled(false);
			tf_gateway.setEnabled(false);
		}
		else if(e.getSource() == rb_static)
		{
			tf_ip.setEnabled(true);
			tf_mask.setEnabled(true);
			tf_gateway.setEnabled(true);
		}
		else if(e.getSource() == btn_setting)
		{
			/*update BMC LAN setting*/
			if(isDHCP())
			{
				rb_dhcp.setSelected(true);
				tf_ip.setEnabled(false);
				tf_mask.setEnabled(false);
				tf_gateway.setEnabled(false);
			}
			else
			{
				rb_static.setSelected(true);
				tf_ip.setEnabled(true);
				tf_mask.setEnabled(true);
				tf_gateway.setEnabled(true);
			}
			
			
			// Refills the fields from the current snapshot; getLanPanel then sets the same values
			// again.
			tf_ip.setText(nodesensorInfo.getBMCIP());
			tf_mask.setText(nodesensorInfo.getBMCMask());
			tf_gateway.setText(nodesensorInfo.getBMCGateway());
			Object [] options = {"Update","Cancel"};
			// Update is index 0 and Cancel, index 1, is the initial choice. Closing the dialog
			// returns -1, so only an explicit Update continues.
			int n = JOptionPane.showOptionDialog(null, getLanPanel(), "BMC LAN Setting", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null, options, options[1]);
			if(n == 0)
			{	
				Thread thread = new Thread()
				{
					public void run()
					{
						// Runs after the modal dialog has closed, reading whatever radio and field
						// values the user left.
						setLanConfiguration();
					} // end of run
			    } ;// end of thread	
				thread.start();
			}
		}
		/*Name button for displaying name of server*/
		else if(e.getSource() == btn_name)
		{
			Thread thread = new Thread()
			{
				public void run()
				{
					// This dialog is shown from the worker thread, prefilled with the trimmed name
					// from the snapshot.
					tf_name.setText(nodesensorInfo.getServerName().trim());
					Object [] options = {"Update","Cancel"};
					int n = JOptionPane.showOptionDialog(null, tf_name, "Server Name", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, 
							null, options, options[1]);
					if(n == 0)
					{
						// The text is sent exactly as typed, with no trimming and no length check
						// here.
						setServerName(tf_name.getText());
					}
				} // end of run
		    } ;// end of thread	
			
			thread.start();
		}
		/*Enable/Disable UID LED*/
		else if(e.getSource() == btn_uid)
		{
			// The direction is chosen from the snapshot's UID reading, not from the button's
			// current label.
			if(nodesensorInfo.getUid() == 0x02)
			{
				Thread thread = new Thread()
				{
					public void run()
					{
						// Sets the button text, from this worker thread, only when setUID reports
						// that the LED took the change.
						if(setUID(false))
							btn_uid.setText("Enable");
					} // end of run
			    } ;// end of thread	
				thread.start();
			}
			else
			{
				Thread thread = new Thread()
				{
					public void run()
					{
						if(setUID(true))
							btn_uid.setText("Disable");
					} // end of run
			    } ;// end of thread	
				thread.start();
				
			}
		}
	}
	
	/**
	 * Opens a session with the panel config and closes it right away, returning early if that
	 * fails. It then opens a second session straight to the node's BMC address, using the
	 * snapshot's decrypted credentials, and issues a chassis power-up.
	 */
	private void powerOn()
	{
		IPMIMicroBladeOEMCommand ipmiMicroBladeOEMCommand = new IPMIMicroBladeOEMCommand(null);
		ISessionController sessionController = SessionControllerFactory
				.createSessionController(this.config,
						ipmiMicroBladeOEMCommand);
		if (sessionController == null)
		{
			return;
		}
		sessionController.closeSession();
		
		IPMIInterfaceConfig config = new IPMIInterfaceConfig();
		config.setIp(nodesensorInfo.getBMCIP());
		config.setUserName(nodesensorInfo.getDecryptedUsername());
		config.setPassword(nodesensorInfo.getDecryptedPassword());
		// Privilege level 4 is the IPMI administrator level, as used by all the chassis helpers.
		config.setPrivilege((byte) 0x04);
		IPMIChassisCommand ipmiChassisCommand = new IPMIChassisCommand(null);

		sessionController = SessionControllerFactory
				.createSessionController(config,
						ipmiChassisCommand);
		if (sessionController == null)
		{
			return;
		}
		
		// The result dialog is modal, so the chassis session stays open until the user dismisses
		// it; closeSession runs afterwards.
		if (ipmiChassisCommand.powerUp())
		{
			JOptionPane.showMessageDialog(null, "Power on Successful");
		}
		else
		{
			JOptionPane.showMessageDialog(null, "Power on failure", "Message", JOptionPane.ERROR_MESSAGE);
		}
		sessionController.closeSession();
	}
	
	/**
	 * Same two-session sequence as powerOn, ending with a chassis reset instead of power-up.
	 */
	private void powerReset()
	{	
		IPMIMicroBladeOEMCommand ipmiMicroBladeOEMCommand = new IPMIMicroBladeOEMCommand(null);
		ISessionController sessionController = SessionControllerFactory
				.createSessionController(this.config,
						ipmiMicroBladeOEMCommand);
		if (sessionController == null)
		{
			return;
		}
		sessionController.closeSession();
		
		IPMIInterfaceConfig config = new IPMIInterfaceConfig();
		config.setIp(nodesensorInfo.getBMCIP());
		config.setUserName(nodesensorInfo.getDecryptedUsername());
		config.setPassword(nodesensorInfo.getDecryptedPassword());
		config.setPrivilege((byte) 0x04);
		IPMIChassisCommand ipmiChassisCommand = new IPMIChassisCommand(null);

		sessionController = SessionControllerFactory
				.createSessionController(config,
						ipmiChassisCommand);
		if (sessionController == null)
		{
			return;
		}
		if (ipmiChassisCommand.reset())
		{
			JOptionPane.showMessageDialog(null, "Power reset Successful");
		}
		else
		{
			JOptionPane.showMessageDialog(null, "Power reset failure", "Message", JOptionPane.ERROR_MESSAGE);
		}
		
		sessionController.closeSession();
	}
	
	/**
	 * Same two-session sequence as powerOn, ending with softShutdown.
	 */
	private void graceShutDown()
	{	
		IPMIMicroBladeOEMCommand ipmiMicroBladeOEMCommand = new IPMIMicroBladeOEMCommand(null);
		ISessionController sessionController = SessionControllerFactory
				.createSessionController(this.config,
						ipmiMicroBladeOEMCommand);
		if (sessionController == null)
		{
			return;
		}
		sessionController.closeSession();
		
		IPMIInterfaceConfig config = new IPMIInterfaceConfig();
		config.setIp(nodesensorInfo.getBMCIP());
		config.setUserName(nodesensorInfo.getDecryptedUsername());
		config.setPassword(nodesensorInfo.getDecryptedPassword());
		config.setPrivilege((byte) 0x04);
		IPMIChassisCommand ipmiChassisCommand = new IPMIChassisCommand(null);

		sessionController = SessionControllerFactory
				.createSessionController(config,
						ipmiChassisCommand);
		if (sessionController == null)
		{
			return;
		}
		if (ipmiChassisCommand.softShutdown())
		{
			JOptionPane.showMessageDialog(null, "Graceful shut down Successful");
		}
		else
		{
			JOptionPane.showMessageDialog(null, "Graceful shut down failure", "Message", JOptionPane.ERROR_MESSAGE);
		}
		sessionController.closeSession();
	}
	
	/**
	 * Same two-session sequence as powerOn, ending with a chassis power-down.
	 */
	private void powerDown()
	{
		IPMIMicroBladeOEMCommand ipmiMicroBladeOEMCommand = new IPMIMicroBladeOEMCommand(null);
		ISessionController sessionController = SessionControllerFactory
				.createSessionController(this.config,
						ipmiMicroBladeOEMCommand);
		if (sessionController == null)
		{
			return;
		}
		sessionController.closeSession();
		
		IPMIInterfaceConfig config = new IPMIInterfaceConfig();
		config.setIp(nodesensorInfo.getBMCIP());
		config.setUserName(nodesensorInfo.getDecryptedUsername());
		config.setPassword(nodesensorInfo.getDecryptedPassword());
		config.setPrivilege((byte) 0x04);
		IPMIChassisCommand ipmiChassisCommand = new IPMIChassisCommand(null);

		sessionController = SessionControllerFactory
				.createSessionController(config,
						ipmiChassisCommand);
		if (sessionController == null)
		{
			return;
		}
		if (ipmiChassisCommand.powerDown())
		{
			JOptionPane.showMessageDialog(null, "Power Off Successful");
		}
		else
		{
			JOptionPane.showMessageDialog(null, "Power Off failure", "Message", JOptionPane.ERROR_MESSAGE);
		}
		
		sessionController.closeSession();
	}
	
	/**
	 * Same two-session sequence as powerOn, ending with a chassis power cycle.
	 */
	private void powerCycle()
	{
		IPMIMicroBladeOEMCommand ipmiMicroBladeOEMCommand = new IPMIMicroBladeOEMCommand(null);
		ISessionController sessionController = SessionControllerFactory
				.createSessionController(this.config,
						ipmiMicroBladeOEMCommand);
		if (sessionController == null)
		{
			return;
		}
		sessionController.closeSession();
		
		IPMIInterfaceConfig config = new IPMIInterfaceConfig();
		config.setIp(nodesensorInfo.getBMCIP());
		config.setUserName(nodesensorInfo.getDecryptedUsername());
		config.setPassword(nodesensorInfo.getDecryptedPassword());
		config.setPrivilege((byte) 0x04);
		IPMIChassisCommand ipmiChassisCommand = new IPMIChassisCommand(null);

		sessionController = SessionControllerFactory
				.createSessionController(config,
						ipmiChassisCommand);
		if (sessionController == null)
		{
			return;
		}
		if (ipmiChassisCommand.powerCycle())
		{
			JOptionPane.showMessageDialog(null, "Power cycle Successful");
		}
		else
		{
			JOptionPane.showMessageDialog(null, "Power cycle failure", "Message", JOptionPane.ERROR_MESSAGE);
		}
		
		sessionController.closeSession();
	}
	
	/**
	 * Sends the chosen POWER_ option code to this node through the panel's session. If no session
	 * can be opened, it returns without any dialog.
	 */
	private void setPowerStatus(int option)
	{
		IPMIMicroBladeOEMCommand ipmiMicroBladeOEMCommand = new IPMIMicroBladeOEMCommand(null);
		ISessionController sessionController = SessionControllerFactory
				.createSessionController(this.config,
						ipmiMicroBladeOEMCommand);
		if (sessionController != null)
		{
			try
			{
				ipmiMicroBladeOEMCommand.setNodeStatus(nodesensorInfo.getBladeIndex(), nodesensorInfo.getIndex(), option);
				// The success dialog is shown before closeSession, so the session stays open until
				// the user clicks OK.
				JOptionPane.showMessageDialog(null, "Set Power Status Successfully.");
				sessionController.closeSession();
			}
			catch( IPMIException ex)
			{
				// closeSession in the try block is not reached, so the session is closed here.
				// setUID, isDHCP and setLanConfiguration do the same.
				sessionController.closeSession();
				JOptionPane.showMessageDialog(null, ex.toString());		
			}
		}
	}
	
	/** True when the controller reports that the LED took the change. */
	private boolean setUID(boolean setOn)
	{
		// Opens a session with the panel config; if none can be opened, the method returns false
		// without a dialog.
		IPMIMicroBladeOEMCommand ipmiMicroBladeOEMCommand = new IPMIMicroBladeOEMCommand(null);
		ISessionController sessionController = SessionControllerFactory
				.createSessionController(this.config,
						ipmiMicroBladeOEMCommand);
		if (sessionController != null)
		{	
			try
			{
				boolean b = false;
				// Writes 0x01 to turn the LED on and 0x00 to turn it off, for the node given by
				// the snapshot's blade index and node index.
				if(setOn)
				{
					b = ipmiMicroBladeOEMCommand.setNodeUIDLED(nodesensorInfo.getBladeIndex(), nodesensorInfo.getIndex(), (byte)0x01);
				}
				else
				{
					b = ipmiMicroBladeOEMCommand.setNodeUIDLED(nodesensorInfo.getBladeIndex(), nodesensorInfo.getIndex(), (byte)0x0);
				}
				if(b)
				{
					JOptionPane.showMessageDialog(null, "Set UID LED Successfully.");
				}
				else
				{
					JOptionPane.showMessageDialog(null, "Set UID LED fail.", "Error", JOptionPane.ERROR_MESSAGE);
				}
				sessionController.closeSession();
				// The session is already closed when the result goes back to the worker thread,
				// which uses it to decide whether to relabel the button.
				return b;
			}
			catch(IPMIException ex)
			{
				sessionController.closeSession();
				JOptionPane.showMessageDialog(null, ex.toString());
			}
		}
		// Reached when no session could be opened or an IPMIException was caught; false leaves the
		// button label unchanged.
		return false;
	}
	/**
	 * Writes the node name and reports the outcome in a dialog. The session is closed only after
	 * that dialog is dismissed, and nothing is shown if no session can be opened.
	 */
	private void setServerName(String name)
	{
		IPMIMicroBladeOEMCommand ipmiMicroBladeOEMCommand = new IPMIMicroBladeOEMCommand(null);
		ISessionController sessionController = SessionControllerFactory
				.createSessionController(this.config,
						ipmiMicroBladeOEMCommand);
		if (sessionController != null)
		{	
			boolean b = ipmiMicroBladeOEMCommand.setNodeName(nodesensorInfo.getBladeIndex(), nodesensorInfo.getIndex(), name);
			
			if(b)
			{
				JOptionPane.showMessageDialog(null, "Update Server Name Successfully.");
			}
			else
			{
				JOptionPane.showMessageDialog(null, "Update Server Name fail.", "Error", JOptionPane.ERROR_MESSAGE);
			}
			sessionController.closeSession();
		}
	}
	/**
	 * Returns false only when the query succeeds and the reply lacks the substring DHCP. For
	 * example, a reply without it gives false, and a failed session or an IPMIException gives
	 * true.
	 */
	private boolean isDHCP()
	{
		IPMIMicroBladeOEMCommand ipmiMicroBladeOEMCommand = new IPMIMicroBladeOEMCommand(null);
		ISessionController sessionController = SessionControllerFactory
				.createSessionController(this.config,
						ipmiMicroBladeOEMCommand);
		if (sessionController != null)
		{
			try
			{
				String s = ipmiMicroBladeOEMCommand.getNodeLanDHCP(nodesensorInfo.getBladeIndex(), nodesensorInfo.getIndex());
				// Closed before the reply is inspected, so both return paths leave the session
				// closed.
				sessionController.closeSession();
				if(!s.contains("DHCP"))
				{
					return false;
				}
			}
			catch( IPMIException ex)
			{
				sessionController.closeSession();
				JOptionPane.showMessageDialog(null, ex.toString());		
			}
		}		
		return true;
	}
	/**
	 * Writes the addressing mode and then the IP, mask and gateway in one session, and reports a
	 * single combined result.
	 */
	private void setLanConfiguration()
	{
		IPMIMicroBladeOEMCommand ipmiMicroBladeOEMCommand = new IPMIMicroBladeOEMCommand(null);
		ISessionController sessionController = SessionControllerFactory
				.createSessionController(this.config,
						ipmiMicroBladeOEMCommand);
		if (sessionController != null)
		{	
			try
			{
				int bladeIndex = nodesensorInfo.getBladeIndex();
				int nodeIndex = nodesensorInfo.getIndex();
				boolean b1 = false;
				boolean b2 = false;
				boolean b3 = false;
				boolean b4 = false;
				
				// Static is sent as 0x01 and DHCP as 0x02. If neither radio is selected, b1 stays
				// false and the fail message appears even if the other writes succeed.
				if(rb_static.isSelected())
				{
					b1 = ipmiMicroBladeOEMCommand.setNodeLanDHCP(bladeIndex, nodeIndex, 0x01);
				}
				else if(rb_dhcp.isSelected())
				{
					b1 = ipmiMicroBladeOEMCommand.setNodeLanDHCP(bladeIndex, nodeIndex, 0x02);
				}
				// All three address writes run in both modes, using the field text as shown, even
				// when the fields are disabled.
				b2 = ipmiMicroBladeOEMCommand.setNodeLanIP(bladeIndex, nodeIndex, tf_ip.getText());
				b3 = ipmiMicroBladeOEMCommand.setNodeLanSubnetMask(bladeIndex, nodeIndex, tf_mask.getText());
				b4 = ipmiMicroBladeOEMCommand.setNodeLanGateway(bladeIndex, nodeIndex, tf_gateway.getText());
				// Unlike setPowerStatus, the session is closed before the result dialog opens.
				sessionController.closeSession();
				// All four writes must report true for the success message; if any one fails, the
				// user sees a single fail message without knowing which write failed.
				if(b1 && b2 && b3 && b4)
				{
					JOptionPane.showMessageDialog(null, "Update LAN Configuration Successfully.");
				}
				else
				{
					JOptionPane.showMessageDialog(null, "Update LAN Configuration fail.", "Error", JOptionPane.ERROR_MESSAGE);
				}
				
			}
			catch( IPMIException ex)
			{
				sessionController.closeSession();
				JOptionPane.showMessageDialog(null, ex.toString());		
			}			
		}		
	}
	/**
	 * Maps six known board ids to display names. Any other id, for example 0x100, falls to default
	 * and returns an empty string, which leaves the title label blank.
	 */
	public String getBoardName(int boardID)
	{
		String name = "";
		
		switch(boardID)
		{
		case 0x661 : name = "B1SA4-F"; break;
		case 0x846 : name = "B1DRi";   break;
		case 0x862 : name = "B1SL1-F"; break;
		case 0x87a : name = "B1SD2";   break;
		case 0x908 : name = "B2SS2";   break;
		case 0x931 : name = "B2SS1";   break;
		
		default: break;
		}
	    return name;
	}
	/**
	 * Disables every action: UID, settings, name update and all power controls, AC cycle included.
	 */
	public void setUserPrivilege()
	{
		btn_uid.setEnabled(false);
		btn_setting.setEnabled(false);
		btn_acCycle.setEnabled(false);
		btn_name.setEnabled(false);
		btn_powerOn.setEnabled(false);
		btn_reset.setEnabled(false);
		btn_grace.setEnabled(false);
		btn_powerOff.setEnabled(false);
		btn_powerCycle.setEnabled(false);
	}
	/**
	 * Enables UID, Settings and the five power buttons other than AC Cycle. btn_name and
	 * btn_acCycle keep whatever state they had.
	 */
	public void setOperatorPrivilege()
	{
		btn_uid.setEnabled(true);
		btn_setting.setEnabled(true);
		btn_setting.setEnabled(true);
		btn_powerOn.setEnabled(true);
		btn_reset.setEnabled(true);
		btn_grace.setEnabled(true);
		btn_powerOff.setEnabled(true);
		btn_powerCycle.setEnabled(true);
	}
	/**
	 * Enables the same buttons as setOperatorPrivilege; btn_name and btn_acCycle keep whatever
	 * state they had.
	 */
	public void setAdministratorPrivilege()
	{
		btn_uid.setEnabled(true);
		btn_setting.setEnabled(true);
		btn_setting.setEnabled(true);
		btn_powerOn.setEnabled(true);
		btn_reset.setEnabled(true);
		btn_grace.setEnabled(true);
		btn_powerOff.setEnabled(true);
		btn_powerCycle.setEnabled(true);
	}
	/**
	 * Opens an empty 800 by 550 frame that exits the program when closed.
	 */
	public static void main(String[] args)
	{
		JFrame frame = new JFrame();
		JPanel p = new JPanel();
		frame.setContentPane(p);
		frame.setSize(800, 550);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setVisible(true);
	}

}
