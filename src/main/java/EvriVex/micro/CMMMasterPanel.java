/*
 * Shows a master CMM's network settings, its slot, its link and data-sync state with a second CMM,
 * and firmware-update steps, laid out in four MigLayout sub-panels. The constructor builds the
 * layout and queues a first refresh. update stores new CMM2CMMInfo and redraws the slot and slave
 * rows on the Swing event thread through refresh. preset opens an IPMI LAN session from a config
 * and fills IP, mask, gateway and MAC on that thread.
 */
package EvriVex.micro;

import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.IPMILanCommand;
import com.velvera.ipmi.SessionControllerFactory;
import com.velvera.ipmi.microblade.CMM2CMMInfo;

import java.awt.Color;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

public class CMMMasterPanel extends JPanel{
	
	/**
	 * Latest info given to the constructor or update; it is read only when update builds its
	 * queued task.
	 */
	CMM2CMMInfo cmm2cmmInfo;
	/**
	 * Set by preset and read by its queued task; it stays null until preset runs.
	 */
	IPMILanCommand ipmiLancommand;
	
	JLabel title1 = new JLabel("Information");
	JLabel title2 = new JLabel("Connecting status");
	JLabel title3 = new JLabel("Flash Firmware");
	
	JLabel lbl_IP = new JLabel("IP: ");
	JLabel lbl_mask = new JLabel("Net Mask: ");
	JLabel lbl_gateway = new JLabel("Gateway: ");
	JLabel lbl_mac = new JLabel("Mac: ");
	JLabel lbl_fwVersion = new JLabel("FW version: ");
	JLabel lbl_slot = new JLabel("CMM Slot: ");
	JLabel lbl_status = new JLabel("Status: ");
	JLabel lbl_lanReady = new JLabel("Conntected with Slave CMM: ");
	JLabel lbl_syncData = new JLabel("Data Synchronized with Slave CMM: ");
	JLabel lbl_masterMessage = new JLabel("You are now connecting to this CMM");
	JLabel lbl_updateMessage1 = new JLabel("Instruction: ");
	JLabel lbl_updateMessage2 = new JLabel("1. Close session");
	JLabel lbl_updateMessage3 = new JLabel("2. Select CMM from device list");
	JLabel lbl_updateMessage4 = new JLabel("3. Select [File] -> [UpdateFirmware]");
		
	
	
	/**
	 * Value labels filled later: the network fields by preset, the slot and slave fields by
	 * refresh.
	 */
	JLabel str_IP = new JLabel();
	JLabel str_mask = new JLabel();
	JLabel str_gateway = new JLabel();
	JLabel str_mac = new JLabel();
	JLabel str_fwVersion = new JLabel();
	JLabel str_slot = new JLabel();
	JLabel str_status = new JLabel();
	JLabel str_lanReady = new JLabel();
	JLabel str_syncData = new JLabel();
	
	/**
	 * Icon-only labels beside the values; refresh gives them a green tick, a red cross or no icon.
	 */
	JLabel ic_status = new JLabel();
	JLabel ic_lanReady = new JLabel();
	JLabel ic_syncData = new JLabel();
	JLabel ic_tip = new JLabel();
	
	Icon okGreenIcon = new ImageIcon(getClass().getResource("/images/ok_green.gif"));
	Icon xRedIcon = new ImageIcon(getClass().getResource("/images/x_red.gif"));
	Icon tipIcon = new ImageIcon(getClass().getResource("/images/toolbar_about.gif"));
	
	JSeparator js1 = new JSeparator();
	JSeparator js2 = new JSeparator();
	JSeparator js3 = new JSeparator();
		
	public CMMMasterPanel(CMM2CMMInfo cmminfo){
					
		cmm2cmmInfo = cmminfo;				
		
		// Three rows on the outer grid, with the middle one held at exactly 30 pixels, so the info
		// and update panels sit above a fixed gap and the status and tip panels below it.
		setLayout(new MigLayout("","","[][30!][]"));
				
		title1.setForeground(Color.blue);
		title2.setForeground(Color.blue);
		title3.setForeground(Color.blue);
		
		// refresh never touches the Status row, so the Normal state set here stays for the life of
		// the panel.
		ic_status.setIcon(okGreenIcon);
		str_status.setText("Normal");
		
		//infomation
		JPanel p1 = new JPanel(new MigLayout("","[70!][]",""));
		JPanel p2 = new JPanel(new MigLayout("","",""));
		JPanel p3 = new JPanel(new MigLayout("","",""));
		JPanel p4 = new JPanel(new MigLayout("","",""));
		
		// p1's first column is fixed at 70 pixels, so the four network labels in column 0 line up
		// their values in column 1.
		p1.add(title1, "cell 0 0");
		p1.add(js1, "cell 0 1, span 4, growx");
		p1.add(lbl_IP, "cell 0 2");
		p1.add(str_IP, "cell 1 2");
		p1.add(lbl_mask, "cell 0 3");
		p1.add(str_mask, "cell 1 3");
		p1.add(lbl_gateway, "cell 0 4");
		p1.add(str_gateway, "cell 1 4");
		p1.add(lbl_mac, "cell 0 5");
		p1.add(str_mac, "cell 1 5");
		
		// Status grid: labels go in column 0, icons in column 1 and texts in column 2; the slot
		// row leaves column 1 empty.
		p2.add(title2, "cell 0 1");
		p2.add(js2, "cell 0 2, spanx4, growx");
		p2.add(lbl_slot, "cell 0 3");
		p2.add(str_slot, "cell 2 3");
		p2.add(lbl_status, "cell 0 4");
		p2.add(ic_status, "cell 1 4");
		p2.add(str_status, "cell 2 4");
		p2.add(lbl_lanReady, "cell 0 5");
		p2.add(ic_lanReady, "cell 1 5");
		p2.add(str_lanReady, "cell 2 5");
		p2.add(lbl_syncData, "cell 0 6");
		p2.add(ic_syncData, "cell 1 6");
		p2.add(str_syncData, "cell 2 6");
		
		lbl_masterMessage.setForeground(Color.blue);
		ic_tip.setIcon(tipIcon);
				
		p3.add(ic_tip);
		p3.add(lbl_masterMessage);	
		
		p4.add(title3, "cell 0 0");
		p4.add(js3, "cell 0 1, span4, growx");
		p4.add(lbl_updateMessage1, "cell 0 2");
		p4.add(lbl_updateMessage2, "cell 0 3");
		p4.add(lbl_updateMessage3, "cell 0 4");
		p4.add(lbl_updateMessage4, "cell 0 5");
		
		//divide and add panel
		add(p1, "cell 0 0");
		add(p4, "cell 1 0");
		add(p2, "cell 0 2");
		add(p3, "cell 1 2");
		// This queues the first refresh rather than running it, so the slot and slave fields stay
		// blank until the event thread gets to it; a null cmminfo fails there and leaves them
		// blank.
		update(cmm2cmmInfo);
	}
	
	/**
	 * Builds an IPMILanCommand and lets SessionControllerFactory attach a session for config to
	 * it, then reads the network settings on the event thread.
	 */
	public void preset(IPMIInterfaceConfig config) {
		IPMILanCommand ipmiLanCommand = new IPMILanCommand(null); 
		SessionControllerFactory.createSessionController(config, ipmiLanCommand);				
		ipmiLancommand = ipmiLanCommand;
				
		SwingUtilities.invokeLater(new Runnable() {
			public void run()
			{
				// Reads the field rather than the local, so if preset is called again before this
				// task runs, the task reads the newer command.
				IPMILanCommand lanCommand = ipmiLancommand;
	           
				// Both the IPMI reads and the label writes run on the event thread; a
				// NullPointerException from any of them is dropped, and the fields not yet set
				// keep their old text.
				try {
					String ip = lanCommand.getIP();
					String gateway = lanCommand.getGatewayIP();
					String subnetMask = lanCommand.getSubnetMask();
					String mac = lanCommand.getMAC();
					
					str_IP.setText(ip);
					str_gateway.setText(gateway);
					str_mask.setText(subnetMask);
					str_mac.setText(mac);
					
				} catch (NullPointerException ex) { 
				}
		 
			}
		});
 
	}
	
	/**
	 * Sets labels directly, so it must run on the event thread. The slot text is the raw cmmSlot
	 * number, e.g. 1 shows as 1. With no other CMM present, the link and sync rows lose their
	 * icons and read no slave CMM; otherwise each row shows Normal with a tick or Error with a
	 * cross, based on its own flag.
	 */
	public void refresh(CMM2CMMInfo cmm2cmminfo) {		
		str_slot.setText(Integer.toString(cmm2cmminfo.cmmSlot));
		if(cmm2cmminfo.isOtherCMMPresent()) {
			if (cmm2cmminfo.isLanReady()) {
				ic_lanReady.setIcon(okGreenIcon);
				str_lanReady.setText("Normal");
			}
			else{
				ic_lanReady.setIcon(xRedIcon);
				str_lanReady.setText("Error");			
			}
			
			if (cmm2cmminfo.isDataSync()) {
				ic_syncData.setIcon(okGreenIcon);
				str_syncData.setText("Normal");
			}
			else {
				ic_syncData.setIcon(xRedIcon);
				str_syncData.setText("Error");
			}			
		}
		else{
			ic_lanReady.setIcon(null);
			str_lanReady.setText("no slave CMM");
			ic_syncData.setIcon(null);
			str_syncData.setText("no slave CMM");
		}
		
		
		
	}
	
	public void update(CMM2CMMInfo cmmInfo){
		cmm2cmmInfo = cmmInfo;
		
		javax.swing.SwingUtilities.invokeLater(new Runnable() {
			// Copies the field when the task is created, so a later update cannot change which
			// info this task shows.
			private CMM2CMMInfo c = cmm2cmmInfo;
			public void run()
			{
	            // A null info makes refresh throw; the exception is dropped and the labels keep
	            // their previous values.
	            try {
					refresh(c);
				} catch (NullPointerException ex) { 
				}
			}
			});
	}	

}
