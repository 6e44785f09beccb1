package EvriVex.micro;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

/** A module's information as rows of item and value. */
class InfoTablePanel extends JPanel {
	final DefaultTableModel rows = new DefaultTableModel(new Object[] { "Item", "Value" }, 0) {
		@Override
		public boolean isCellEditable(int row, int column) {
			return false;
		}
	};

	InfoTablePanel() {
		super(new BorderLayout());
		JScrollPane scroll = new JScrollPane(new JTable(rows));
		scroll.setPreferredSize(new Dimension(280, 180));
		add(scroll, BorderLayout.CENTER);
	}

	/** Shows the rows now when on the event thread, else as soon as it runs. */
	void show(String[][] items) {
		// Clears and then refills, so rows from an earlier show never linger.
		Runnable fill = () -> {
			rows.setRowCount(0);
			for (String[] item : items)
				rows.addRow(item);
		};
		// The table model is changed only on the event thread.
		if (SwingUtilities.isEventDispatchThread())
			fill.run();
		else
			SwingUtilities.invokeLater(fill);
	}

	/** The power supply and switch cards only show state: none of it depends on the privilege. */
	public void setUserPrivilege() {
	}

	public void setOperatorPrivilege() {
	}

	public void setAdministratorPrivilege() {
	}

	/**
	 * Any status other than on or failure shows as Off.
	 */
	static String power(int status) {
		return status == NodeControlPanel.POWER_ON_STATUS ? "On"
				: status == NodeControlPanel.POWER_FAILURE_STATUS ? "Failure" : "Off";
	}
}
