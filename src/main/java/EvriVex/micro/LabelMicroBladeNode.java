/*
 * Draws one blade slot label: the blade image plus overlays for UID, alert, slot index, hover
 * border, power state and selection, each chosen by flags inherited from LabelMicroBladeComponent.
 * Mouse handling ignores empty slots; releasing the mouse on a present slot selects it and tells
 * the node status panel to show the card for that slot. update() stores the latest
 * MicroBladeEntity and schedules helpUpdate on the event dispatch thread, which reads this slot's
 * sensor record, sets the power, UID and alert flags, and repaints.
 */
package EvriVex.micro;

import com.velvera.ipmi.microblade.MicroBladeEntity;
import com.velvera.ipmi.microblade.NodeSensorInfo;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Observable;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

public class LabelMicroBladeNode extends LabelMicroBladeComponent {
	
	public LabelMicroBladeNode()
	{
		// Enter and release do nothing on an empty slot, but exit always resets the cursor and
		// border, so nothing stays highlighted.
		this.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseEntered(MouseEvent e) {
				if (!isExist)
					return;
				setCursor(new Cursor(Cursor.HAND_CURSOR));
				setBorderVisible(true);
			}
			@Override
			public void mouseExited(MouseEvent e) {
				setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
				setBorderVisible(false);
			}

			@Override
			public void mouseClicked(MouseEvent e) {

			}

			@Override
			public void mouseReleased(MouseEvent e) {
				if (!isExist)
					return;
				setGroupUnSellect();
				isSelected = true;
				// The card name is "N" followed by the slot number; for example, number 5 asks for
				// card "N5".
				nodestatusPanel.flipcards("N"+(number));
				repaint();
			}
			
		});
		
		setIcon(new ImageIcon(getClass().getResource("/images/labelBlade-Microblade.jpg")));	
	}
	
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		
		// Presence is reapplied on every paint: an empty slot hides every overlay, while a present
		// one forces the index and power icon on and leaves UID and alert to helpUpdate.
		this.setEnabled(isExist);
		
		if(!isExist){
			numberVisible = false;
			showAlertVisisble = false;
			uidVisible = false;
			powerVisible = false;
		}else{
			numberVisible = true;
			powerVisible = true;
		}
		this.setOpaque(false);
	
		if(uidVisible){
			// Positions are computed lazily, on the first paint with both coordinates at 0, when
			// the label's size is known; for a width of 60 and an icon 20 wide, x is (60-20)/2+3 =
			// 23. They are cached afterwards, so a later resize does not move the icon.
			if( (uidIconX == 0) && (uidIconY == 0))
			{
				uidIconX = (this.getWidth() - uidIcon.getIconWidth())/2 + 3;
				uidIconY = (this.getHeight() - uidIcon.getIconHeight())/2 + 10;
			}
			g.drawImage(uidIcon.getImage(), uidIconX, uidIconY, uidIcon.getIconWidth(), uidIcon.getIconHeight(),null);
		}
		
		
		if(showAlertVisisble){
			if( (alertIconX == 0) && (alertIconY == 0))
			{
				alertIconX = (this.getWidth() - alertIcon.getIconWidth())/2 + 3;
				alertIconY = (this.getHeight() - alertIcon.getIconHeight())/2 - 5;
			}
			g.drawImage(alertIcon.getImage(), alertIconX,alertIconY,alertIcon.getIconWidth(),alertIcon.getIconHeight(),null);			
		}
		
		if(showRedrectangular)
		{
			Color backupColor = g.getColor();
			g.setColor(Color.RED);
			g.drawRect(0, 0, getWidth() - 1, getHeight() - 1) ;
			
			g.setColor(backupColor);
		}
		
		if(numberVisible){
			Color backupColor = g.getColor();
			g.setColor(Color.black);
			// The index repeats 1 to 4 per group of four slots (number 5 shows 2); it is drawn in
			// black one pixel down-right, then in white, for a shadow.
			g.drawString(""+ (number%4 + 1), numberX + 1,  numberY + 1);
			g.setColor(Color.white);
			g.drawString("" + (number%4 + 1), numberX, numberY);
			
			g.setColor(backupColor);
		}
		if(borderVisible){
			Color backupColor = g.getColor();
			g.setColor(borderColor);
			g.drawRect(0, 0, getWidth() - 1, getHeight() - 1) ;
			
			g.setColor(backupColor);
		}
		if(powerVisible){
			
			if( (powerIconX == 0) && (powerIconY == 0))
			{
				powerIconX = (this.getWidth() - alertIcon.getIconWidth())/2 + 3;
				powerIconY = (this.getHeight() - alertIcon.getIconHeight())/2 + 25;
			}
			ImageIcon icon = null;
			switch(powerStatus){
			case NodeControlPanel.POWER_OFF_STATUS:
				icon = powerOffIcon;
				break;
			case NodeControlPanel.POWER_ON_STATUS:
				icon = powerOnIcon;
				break;
			case NodeControlPanel.POWER_FAILURE_STATUS:
				icon = powerFailureIcon;
				break;
			}
			g.drawImage(icon.getImage(), powerIconX,powerIconY,icon.getIconWidth(),icon.getIconHeight(),null); 
		}
		
		// Drawn last on the same rectangle as the hover and red borders, so magenta shows whenever
		// the label is selected.
		if(isSelected)
		{
			Color backupColor = g.getColor();
			g.setColor(Color.MAGENTA);
			g.drawRect(0, 0, getWidth() - 1, getHeight() - 1) ;
			
			g.setColor(backupColor);
		}

	}

	public void update(Observable o) {
		microbladeEntity = (MicroBladeEntity) o;
		
		// Swing state is changed only inside invokeLater; a NullPointerException during that
		// refresh is swallowed and the refresh is skipped.
		SwingUtilities.invokeLater(new Runnable() {
			public void run(){
				try{
				helpUpdate();
				}
				catch(NullPointerException e)
				{
					return;
				}
			}
		});
	}

	private void helpUpdate()
	{
		// When the slot is empty and was selected, the status panel is switched back to its
		// "first" card.
		if(!isExist)
		{
			this.setEnabled(false);
			if(isSelected && !this.isEnabled()){
				nodestatusPanel.flipcards("first");
			}
			return;
		}
		else{
			this.setEnabled(true);
		}
		
		// The sensor array is indexed by this slot's number, so it must have more than number
		// entries.
		NodeSensorInfo nodesensorInfo = microbladeEntity.getNodeSensorInfos()[this.number];
		
		//set Power Status
		this.setPowerStatus(nodesensorInfo.getPowerStatus());
		
		// A UID value of 2 shows the UID icon; any other value hides it. Any nonzero error value
		// shows the alert icon.
		if(nodesensorInfo.getUid() == 2){
			this.setUidVisible(true);
		}else{
			this.setUidVisible(false);
		}
		
		if(nodesensorInfo.error() == 0){
			this.setAlertVisible(false);
		} else {
			this.setAlertVisible(true);
		}
		
		this.repaint();
	}
}
