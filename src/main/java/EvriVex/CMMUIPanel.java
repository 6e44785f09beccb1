package EvriVex;

import java.awt.Frame;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/** A view of a CMM session: it reaches the CMM through the session panel and reports to xMessage. */
public class CMMUIPanel extends JPanel {
	protected CMMSessionPanel cmmSessionPanel;
	protected JLabel xMessage;

	/**
	 * Call this before the view reports anything; until then both fields are null.
	 */
	public void preset(CMMSessionPanel cmmSessionPanel, JLabel xMessage) {
		this.cmmSessionPanel = cmmSessionPanel;
		this.xMessage = xMessage;
	}

	/** The window that holds this view, the parent of its dialogs. */
	public Frame findParentFrame() {
		// Null while the view is not inside a window.
		return (Frame) SwingUtilities.getAncestorOfClass(Frame.class, this);
	}
}
