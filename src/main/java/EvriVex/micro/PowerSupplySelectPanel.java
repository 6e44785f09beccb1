/*
 * Builds a grid panel of power supply, switch and CMM labels from one MicroBladeEntity, then
 * refreshes them when an observed object notifies it. The constructor reads each supply and switch
 * info by index. It adds every label to the NodeStatusPanel's shared componentGroup and places it
 * in a MigLayout cell. The CMM labels take their state from the CMM2CMMInfo. update re-reads the
 * entity stored at construction, so that entity's info arrays must hold at least NodeStatusPanel's
 * counts of entries.
 */
package EvriVex.micro;

import com.velvera.ipmi.microblade.CMM2CMMInfo;
import com.velvera.ipmi.microblade.MicroBladeEntity;
import com.velvera.ipmi.microblade.PowerSupplyInfo;
import com.velvera.ipmi.microblade.SwitchInfo;

import java.util.Observable;
import java.util.Observer;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class PowerSupplySelectPanel extends JPanel implements Observer{

	/**
	 * Sized by NodeStatusPanel's static counts; the constructor fills every slot before update can
	 * read them.
	 */
	LabelMicroPowerSupply[] ps = new LabelMicroPowerSupply[NodeStatusPanel.numberOfPS];
	LabelMicroBladeSwitch[] swi = new LabelMicroBladeSwitch[NodeStatusPanel.numberOfSwitch];
	LabelMicroCMM[] cmm = new LabelMicroCMM[NodeStatusPanel.numberOfCmm];
	/**
	 * Kept so update reads the same entity the constructor laid out.
	 */
	MicroBladeEntity microbladeEntity = null;
	
	public PowerSupplySelectPanel(MicroBladeEntity m, NodeStatusPanel nodestatusPanel){
		microbladeEntity = m;
		
		setLayout(new MigLayout("","",""));
		
		for(int i=0; i < NodeStatusPanel.numberOfPS; i++){
			PowerSupplyInfo powersupplyinfo = microbladeEntity.getPowerSupplyInfos()[i];
			// Indices 0 to 3 are built with true and placed on the top row; later indices are
			// built with false.
			if(i<4){
				ps[i] = new LabelMicroPowerSupply(true);
			} else{
				ps[i] = new LabelMicroPowerSupply(false);
			}
			nodestatusPanel.componentGroup.add(ps[i]);
			ps[i].setComponentGroup(nodestatusPanel.componentGroup);
			ps[i].setNodestatusPanel(nodestatusPanel);
			ps[i].setNumber(i);
			ps[i].setPowerStatus(powersupplyinfo.powerStatus);
			ps[i].setExist(powersupplyinfo.isPresent());
			if(powersupplyinfo.error == 0){
				ps[i].setAlertVisible(false);
			}else{
				ps[i].setAlertVisible(true);
			}
			String coordinate;
			// Top-row supplies take column i; the others go to row 3 in reverse order, so i=4
			// lands in column 3 and i=7 in column 0.
			if(i < 4)
				coordinate = "cell " + i + " 0 ";
			else
				coordinate = "cell " + (3-(i - 4) ) + " 3 ";
			add(ps[i], coordinate);
		}
		
		String coordinate = "";
		for( int i = 0; i < NodeStatusPanel.numberOfSwitch ; i++){
			SwitchInfo switchinfo = microbladeEntity.getSwitchInfos()[i];
			
			// Cases exist only for indices 0 to 3: two switches in row 1 and two in row 2, each
			// spanning two columns.
			switch(i){
			case 0:
				swi[i] = new LabelMicroBladeSwitch(true);
				coordinate = "cell 0 1, span 2";
				break;
			case 1:
				swi[i] = new LabelMicroBladeSwitch(true);
				coordinate = "cell 1 1, span 2, align right";
				break;
			case 2:
				swi[i] = new LabelMicroBladeSwitch(false);
				coordinate = "cell 2 2, span 2 , align right";
				break;
			case 3:
				swi[i] = new LabelMicroBladeSwitch(false);
				coordinate = "cell 1 2, span 2, align left";
				break;
			}
			
			nodestatusPanel.componentGroup.add(swi[i]);
			swi[i].setComponentGroup(nodestatusPanel.componentGroup);
			swi[i].setNodestatusPanel(nodestatusPanel);
			swi[i].setNumber(i);
			swi[i].setPowerStatus(switchinfo.getPowerStatus());
			swi[i].setExist(switchinfo.isPresent());
			// The UID indicator follows the switch's UID flag, and the alert follows a nonzero
			// error code.
			if(switchinfo.getUid()){
				swi[i].setUidVisible(true);
			}else{
				swi[i].setUidVisible(false);
			}
			if(switchinfo.error == 0){
				swi[i].setAlertVisible(false);
			}else{
				swi[i].setAlertVisible(true);
			}
			add(swi[i], coordinate);
			
		}
		
		CMM2CMMInfo cmm2cmm = microbladeEntity.getCMM2CMMInfo();
		
		for(int i=0; i < NodeStatusPanel.numberOfCmm; i++){
			// Every CMM label starts as existing; only the master branch below can clear that.
			cmm[i] = new LabelMicroCMM();
			cmm[i].setNumber(i);
			cmm[i].setExist(true);
			nodestatusPanel.componentGroup.add(cmm[i]);
			cmm[i].setComponentGroup(nodestatusPanel.componentGroup);
			cmm[i].setNodestatusPanel(nodestatusPanel);
		}
		
		
		// If this CMM is not master, or cmmSlot is neither 0 nor 1, both labels keep the defaults
		// set above.
		if(cmm2cmm.isMaster()){
			if(cmm2cmm.cmmSlot == 0){
				cmm[0].setConnected(true);
				cmm[0].setAlive(true);
				
				if(cmm2cmm.isOtherCMMPresent()){
					if(cmm2cmm.isOtherCMMAlive())
					{
						cmm[1].setAlive(true);
					}else{
						cmm[1].setAlive(false);
					}
				}else{
					cmm[1].setExist(false);
				}
					
			}else if(cmm2cmm.cmmSlot == 1){
				cmm[1].setConnected(true);
				cmm[1].setAlive(true);
				if(cmm2cmm.isOtherCMMPresent()){
					if(cmm2cmm.isOtherCMMAlive()){
						cmm[0].setAlive(true);
					}else{
						cmm[0].setAlive(false);
					}
				}else{
					cmm[0].setExist(false);
				}
					
			}
		}
		// cmm[0] and cmm[1] are indexed directly, so numberOfCmm must be at least 2.
		add(cmm[0],"cell 3 1,  align right" );
		add(cmm[1],"cell 0 2, align left" );
	}

	@Override
	public void update(Observable o, Object obj) {
		// Refreshes presence and the CMM states as the constructor sets them; power, alert and UID
		// state come from each label's update with the whole entity.
		for(int i=0; i < NodeStatusPanel.numberOfPS; i++){
			PowerSupplyInfo powersupplyinfo = microbladeEntity.getPowerSupplyInfos()[i];
			ps[i].setExist(powersupplyinfo.isPresent());
			ps[i].update(microbladeEntity);
		}
		
		for(int i = 0; i < NodeStatusPanel.numberOfSwitch; i++){
			SwitchInfo switchinfo = microbladeEntity.getSwitchInfos()[i];
			swi[i].setExist(switchinfo.isPresent());
			swi[i].update(microbladeEntity);
		}
		
		CMM2CMMInfo cmm2cmm = microbladeEntity.getCMM2CMMInfo();
		// When not master, the CMM labels keep whatever state they already had.
		if(cmm2cmm.isMaster()){
			for(int i = 0; i < NodeStatusPanel.numberOfCmm; i++){
				// For cmmSlot 1, cmm[1] becomes connected, alive and existing, while cmm[0] is not
				// connected and takes its alive and exist state from the other-CMM flags.
				boolean self = cmm2cmm.cmmSlot == i;
				cmm[i].setConnected(self);
				cmm[i].setAlive(self || cmm2cmm.isOtherCMMAlive());
				cmm[i].setExist(self || cmm2cmm.isOtherCMMPresent());
			}
		}
	}
	
}
