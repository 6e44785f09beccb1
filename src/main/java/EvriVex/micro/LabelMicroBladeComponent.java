package EvriVex.micro;

import com.velvera.ipmi.microblade.MicroBladeEntity;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.LinkedList;
import java.util.Observable;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
 * A tile of the chassis view: a module's presence, power, UID and alert overlays, its hover border
 * and its selection, which is one per group of tiles.
 */
public abstract class LabelMicroBladeComponent extends JLabel {
	protected boolean isExist, isSelected, numberVisible, showAlertVisisble, uidVisible, powerVisible, borderVisible,
			showRedrectangular;
	protected int number, numberX = 3, numberY = 12, powerStatus, uidIconX, uidIconY, alertIconX, alertIconY, powerIconX,
			powerIconY;
	protected ImageIcon uidIcon = icon("labelBladeComponentUID.gif");
	protected ImageIcon alertIcon = icon("labelBladeComponentAlert.gif");
	protected ImageIcon powerOnIcon = icon("labelBladeComponentPowerOn.gif");
	protected ImageIcon powerOffIcon = icon("labelBladeComponentPowerOff.gif");
	protected ImageIcon powerFailureIcon = icon("labelBladeComponentPowerFailure.gif");
	protected Color borderColor = Color.ORANGE;
	protected NodeStatusPanel nodestatusPanel;
	protected MicroBladeEntity microbladeEntity;
	/**
	 * Each tile starts in a group of its own until setComponentGroup gives tiles a shared list.
	 */
	LinkedList<LabelMicroBladeComponent> componentGroup = new LinkedList<LabelMicroBladeComponent>();

	ImageIcon icon(String name) {
		// getResource returns null when the image is not on the class path under /images.
		return new ImageIcon(getClass().getResource("/images/" + name));
	}

	public void setExist(boolean exist) {
		isExist = exist;
		repaint();
	}

	/**
	 * No repaint here; the number shows at the next paint.
	 */
	public void setNumber(int number) {
		this.number = number;
	}

	/** 0 off, 1 on, 2 failure */
	public void setPowerStatus(int powerStatus) {
		this.powerStatus = powerStatus;
		repaint();
	}

	public void setPowerVisible(boolean visible) {
		powerVisible = visible;
		repaint();
	}

	public void setUidVisible(boolean visible) {
		uidVisible = visible;
		repaint();
	}

	public void setAlertVisible(boolean visible) {
		showAlertVisisble = visible;
		repaint();
	}

	public void setBorderVisible(boolean visible) {
		borderVisible = visible;
		repaint();
	}

	/** Clears the selection of every tile of the group. */
	public void setGroupUnSellect() {
		for (LabelMicroBladeComponent component : componentGroup) {
			component.isSelected = false;
			component.repaint();
		}
	}

	public void setComponentGroup(LinkedList<LabelMicroBladeComponent> componentGroup) {
		this.componentGroup = componentGroup;
	}

	public void setNodestatusPanel(NodeStatusPanel nodestatusPanel) {
		this.nodestatusPanel = nodestatusPanel;
	}

	/** Takes the entity after a poll; the tiles that show its state read it here. */
	public void update(Observable o) {
		// Keeps the entity for later use; nothing is redrawn here.
		microbladeEntity = (MicroBladeEntity) o;
	}

	/**
	 * A hand cursor and the hover border over a present module; a click selects it alone in its
	 * group and opens its card, prefix and number.
	 */
	void openCardOnClick(String prefix) {
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseEntered(MouseEvent e) {
				// An absent module gets no hand cursor, border or selection.
				if (isExist) {
					setCursor(new Cursor(Cursor.HAND_CURSOR));
					setBorderVisible(true);
				}
			}

			@Override
			public void mouseExited(MouseEvent e) {
				// Resets unconditionally, as the border may have been shown before the module went
				// absent.
				setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
				setBorderVisible(false);
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				// Acts on release, so the tile is selected even if the mouse moved after the
				// press.
				if (!isExist)
					return;
				// The group is cleared first, so that only this tile of the group ends up
				// selected.
				setGroupUnSellect();
				isSelected = true;
				// The card name is the prefix followed by the number: prefix "Node" with number 3
				// gives "Node3".
				nodestatusPanel.flipcards(prefix + number);
				repaint();
			}
		});
	}

	/**
	 * Paints a module tile without a picture: its name, then the power, UID and alert icons in a
	 * row at the top or the bottom edge, the hover border and the selection.
	 */
	void paintModule(Graphics g, String name, boolean iconsOnTop) {
		g.setColor(isExist ? Color.DARK_GRAY : Color.LIGHT_GRAY);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(Color.WHITE);
		// The name goes on the edge opposite the icons: 4 px above the bottom when the icons are
		// on top.
		g.drawString(name, numberX, iconsOnTop ? getHeight() - 4 : numberY);
		// The 12 px icons sit 2 px below the top, or in the last 12 px at the bottom.
		int y = iconsOnTop ? 2 : getHeight() - 12;
		if (isExist) {
			ImageIcon[] power = { powerOffIcon, powerOnIcon, powerFailureIcon };
			// powerStatus is clamped to 0–2, so -1 shows the off icon and 5 the failure icon
			// instead of throwing; the icons are 12 px apart, leftward from the right edge.
			g.drawImage(power[Math.max(0, Math.min(2, powerStatus))].getImage(), getWidth() - 36, y, null);
			if (uidVisible)
				g.drawImage(uidIcon.getImage(), getWidth() - 24, y, null);
			if (showAlertVisisble)
				g.drawImage(alertIcon.getImage(), getWidth() - 12, y, null);
		}
		// Selection outranks hover: a selected tile's border is magenta.
		if (borderVisible || isSelected) {
			g.setColor(isSelected ? Color.MAGENTA : borderColor);
			// Width - 1 and height - 1 keep the right and bottom lines inside the tile.
			g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
		}
	}
}
