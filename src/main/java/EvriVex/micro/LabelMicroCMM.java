/*
 * Draws a CMM slot label from its own image with fixed-position overlays for power, connection and
 * hover or selection borders. Unlike the blade label, the power icon follows the isAlive flag, and
 * releasing the mouse opens card "Cm" when connected or "Cr" otherwise. The connected and alive
 * flags are changed only through their setters.
 */
package EvriVex.micro;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;

public class LabelMicroCMM extends LabelMicroBladeComponent {

	ImageIcon  labelCMM = new ImageIcon(this.getClass().getResource("/images/labelMicrobladeCMM.jpg"));
	ImageIcon  connectedCMM = new ImageIcon(this.getClass().getResource("/images/labelBladeComponentConnected.gif"));
	
	/**
	 * Both flags start false; paint also clears connected whenever the slot is empty.
	 */
	boolean connected = false;
	boolean isAlive = false;
	
	int connectedIconX;
	int connectedIconY;
	
	public LabelMicroCMM(){
		
		this.setIcon(labelCMM);
		// The label is sized to its image so the fixed overlay offsets below line up with it.
		this.setSize(labelCMM.getIconWidth(), labelCMM.getIconHeight());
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
				// The card depends on the connected flag at the moment of release.
				if (connected)
					nodestatusPanel.flipcards("Cm");	
				else
					nodestatusPanel.flipcards("Cr");
				
				repaint();
			}
			
		});
		// start as powered off
		this.setPowerStatus(0);
		this.setPowerVisible(true);
		// The overlays use fixed offsets on one row at y 4, spaced 12 pixels apart: power at x 15,
		// connected at x 27, alert at x 39.
		this.powerIconX = 15;
		this.powerIconY = 4;
		this.connectedIconX = 27;
		this.connectedIconY = 4;
		this.alertIconX = 39;
		this.alertIconY = 4;
	}
	
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		this.setEnabled(isExist);
		// Alert and UID are forced off on every paint, so setting them from outside has no visible
		// effect on this label.
		showAlertVisisble=false;
		uidVisible = false;
		
		if(!isExist){
			numberVisible = false;
			connected = false;
			powerVisible = false;			
		}
		
		this.setOpaque(false);
	

		
		if(borderVisible){
			Color backupColor = g.getColor();
			g.setColor(borderColor);
			
			g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
			
			g.setColor(backupColor);
		}
		
		if(powerVisible){

			
			ImageIcon icon = null;
			// The icon comes from isAlive; the powerStatus set in the constructor is not used
			// here.
			if(isAlive){
				icon = powerOnIcon;
			} else {
				icon = powerOffIcon;
			}
			g.drawImage(icon.getImage(), powerIconX, powerIconY, icon.getIconWidth(), icon.getIconHeight(), null);
		}

		if(isSelected)
		{
			Color backupColor = g.getColor();
			g.setColor(Color.MAGENTA);
			
			g.drawRect(0, 0, getWidth() - 1, getHeight() - 1) ;
			
			g.setColor(backupColor);
		}
		// The connected badge is painted after the selection border, so the border never covers
		// it.
		if(connected){
			ImageIcon icon = connectedCMM;
			g.drawImage(icon.getImage(),this.connectedIconX,this.connectedIconY,icon.getIconWidth(),icon.getIconHeight(),null); 
		}
	}

	public boolean isConnected() {
		return connected;
	}

	/**
	 * The setters only store the flag and do not repaint, so a caller must repaint to show the
	 * change.
	 */
	public void setConnected(boolean connected) {
		this.connected = connected;
	}

	public boolean isAlive() {
		return isAlive;
	}

	public void setAlive(boolean isAlive) {
		this.isAlive = isAlive;
	}
	
	
}
