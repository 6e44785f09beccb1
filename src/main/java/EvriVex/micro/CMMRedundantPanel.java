/*
 * Shows a backup CMM's firmware revision, build time and MAC, the other CMM's slot, and its alive,
 * link and data-sync state, with a note that the session is on the master. The constructor lays
 * out three MigLayout sub-panels and fills them at once through refresh. update stores new
 * CMM2CMMInfo and RedundantCMMInfo and runs refresh again on the Swing event thread.
 */
package EvriVex.micro;

import com.velvera.ipmi.microblade.CMM2CMMInfo;
import com.velvera.ipmi.microblade.RedundantCMMInfo;

import java.awt.Color;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

public class CMMRedundantPanel extends JPanel{
	
	CMM2CMMInfo cmm2cmmInfo;
	RedundantCMMInfo redundantCMMInfo;
	
	JLabel title1 = new JLabel("Information");
	JLabel title2 = new JLabel("Connecting status");
	JLabel lbl_slot = new JLabel("CMM Slot: ");
	JLabel lbl_fwRevision = new JLabel("FW Revision: ");
	JLabel lbl_fwTime = new JLabel("FW build time: ");
	JLabel lbl_mac = new JLabel("Mac: ");
	JLabel lbl_status = new JLabel("Status: ");
	JLabel lbl_lanReady = new JLabel("Conntected with Master: ");
	JLabel lbl_syncData = new JLabel("Data Synchronized: ");
	JLabel lbl_slaveMessage = new JLabel("This is a back up CMM. You are now connecting to Master CMM");
	
	
	
	JLabel str_slot = new JLabel();
	JLabel str_fwRevision = new JLabel();
	JLabel str_fwTime = new JLabel();
	JLabel str_mac = new JLabel();
	JLabel str_status = new JLabel();
	JLabel str_lanReady = new JLabel();
	JLabel str_syncData = new JLabel();
	JLabel ic_status = new JLabel();
	JLabel ic_lanReady = new JLabel();
	JLabel ic_syncData = new JLabel();
		
	JLabel ic_tip = new JLabel();
	
	Icon okGreenIcon = new ImageIcon(getClass().getResource("/images/ok_green.gif"));
	Icon xRedIcon = new ImageIcon(getClass().getResource("/images/x_red.gif"));
	Icon tipIcon = new ImageIcon(getClass().getResource("/images/toolbar_about.gif"));
		
	JSeparator js1 = new JSeparator();
	JSeparator js2 = new JSeparator();	
	
	/**
	 * Both arguments must be non-null, because refresh runs here directly and its exceptions reach
	 * the caller.
	 */
	public CMMRedundantPanel(CMM2CMMInfo cmminfo, RedundantCMMInfo redCmmInfo){
				
		cmm2cmmInfo = cmminfo;
		redundantCMMInfo = redCmmInfo;			
		
		setLayout(new MigLayout("","","[][30!][]"));
				
		title1.setForeground(Color.blue);
		title2.setForeground(Color.blue);
		
		//infomation
		JPanel p1 = new JPanel(new MigLayout("","[70!][]",""));
		JPanel p2 = new JPanel(new MigLayout("","",""));
		JPanel p3 = new JPanel(new MigLayout("","",""));
		
		
		// p1's first column is fixed at 70 pixels, so the firmware and MAC labels in column 0 line
		// up their values in column 1.
		p1.add(title1, "cell 0 0");
		p1.add(js1, "cell 0 1, span 4, growx");
		p1.add(lbl_fwRevision, "cell 0 2");
		p1.add(str_fwRevision, "cell 1 2");
		p1.add(lbl_fwTime, "cell 0 3");
		p1.add(str_fwTime, "cell 1 3");
		p1.add(lbl_mac, "cell 0 4");
		p1.add(str_mac, "cell 1 4");
		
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
		
		lbl_slaveMessage.setForeground(Color.blue);
		ic_tip.setIcon(tipIcon);
		
		
		
		p3.add(ic_tip);
		p3.add(lbl_slaveMessage);
				
		//divide and add panel
		add(p1, "cell 0 0");
		add(p2, "cell 0 1");
		add(p3, "cell 1 1");
		refresh(cmm2cmmInfo, redundantCMMInfo);
	}
	
	/**
	 * Copies the firmware and MAC text from redundantCmmInfo and takes the other CMM's slot and
	 * health from cmm2cmminfo; it sets labels directly on whatever thread calls it.
	 */
	public void refresh(CMM2CMMInfo cmm2cmminfo, RedundantCMMInfo redundantCmmInfo) {		
		
		str_fwRevision.setText(redundantCmmInfo.getVersion());
		str_fwTime.setText(redundantCmmInfo.getFWbuildTime());
		str_mac.setText(redundantCmmInfo.getMac());
		
		// Slot of the other CMM: a cmmSlot of 0 gives 1, and any other value, such as 1 or 2,
		// gives 0.
		int redundantSlot;
		if (cmm2cmminfo.cmmSlot == 0)
			redundantSlot = 1;//other cmm slot
		else
			redundantSlot = 0; 
		str_slot.setText(Integer.toString(redundantSlot));
		// Status follows whether the other CMM is alive. None of the three state rows checks
		// presence first; each shows Normal with a tick or Error with a cross, based on its own
		// flag.
		if(cmm2cmminfo.isOtherCMMAlive()) {
			ic_status.setIcon(okGreenIcon);
			str_status.setText("Normal");
		}
		else {
			ic_status.setIcon(xRedIcon);
			str_status.setText("Error");
		}
		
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
	
	public void update(CMM2CMMInfo cmmInfo, RedundantCMMInfo redInfo){
		cmm2cmmInfo = cmmInfo;
		redundantCMMInfo = redInfo;
		
		SwingUtilities.invokeLater(new Runnable() {
			// Both values are copied into task fields when the task is built, so a later update
			// does not change the pair this task shows.
			private CMM2CMMInfo c = cmm2cmmInfo;
			private RedundantCMMInfo r = redundantCMMInfo;

			public void run()
			{
	            // A NullPointerException from a null info is dropped, and any labels not yet set
	            // keep their old values.
	            try {
					refresh(c, r);
				} catch (NullPointerException ex) { 
				}
			}
			});
	}
			
	
}
