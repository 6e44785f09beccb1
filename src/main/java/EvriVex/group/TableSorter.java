package EvriVex.group;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

/**
 * A sorted, read-only view of a table model: a click on a column header sorts the rows by that
 * column, a second click reverses the order. Changes to the model show at once; setValueAt writes
 * through to the model.
 */
public class TableSorter extends AbstractTableModel {
	final TableModel model;
	/**
	 * viewToModel[i] is the model row shown at view row i; it is rebuilt whole on every sort.
	 */
	Integer[] viewToModel = new Integer[0];
	int sortColumn = -1;
	boolean ascending = true;

	public TableSorter(TableModel model) {
		this.model = model;
		// Any model change re-sorts and refreshes all rows, since row indexes may have moved.
		model.addTableModelListener(e -> {
			sort();
			fireTableDataChanged();
		});
		sort();
	}

	public TableModel getTableModel() {
		return model;
	}

	/** Sorts by the column clicked in header, and no longer for any sorter that had it before. */
	public void setTableHeader(JTableHeader header) {
		// Removes any sorter's HeaderListener, so one header drives only one sorter.
		for (MouseListener listener : header.getMouseListeners())
			if (listener instanceof HeaderListener)
				header.removeMouseListener(listener);
		header.addMouseListener(new HeaderListener(header));
	}

	class HeaderListener extends MouseAdapter {
		final JTableHeader header;

		HeaderListener(JTableHeader header) {
			this.header = header;
		}

		@Override
		public void mouseClicked(MouseEvent e) {
			int column = header.columnAtPoint(e.getPoint());
			if (column < 0)
				return;
			// Maps the clicked view column to its model column, so moved columns still sort by the
			// right data.
			column = header.getColumnModel().getColumn(column).getModelIndex();
			// A new column starts ascending, and a click on the same column again flips the order.
			ascending = column != sortColumn || !ascending;
			sortColumn = column;
			sort();
			fireTableDataChanged();
		}
	}

	void sort() {
		Integer[] rows = new Integer[model.getRowCount()];
		for (int i = 0; i < rows.length; i++)
			rows[i] = i;
		// With no column chosen, the rows keep model order.
		if (sortColumn >= 0) {
			// Values compare as strings, ignoring case: "10" sorts before "9", and null sorts as
			// "null".
			Comparator<Integer> order = Comparator.comparing(row -> String.valueOf(model.getValueAt(row, sortColumn)),
					String.CASE_INSENSITIVE_ORDER);
			// Arrays.sort on objects is stable, so equal values keep their model order.
			Arrays.sort(rows, ascending ? order : order.reversed());
		}
		viewToModel = rows;
	}

	public int getRowCount() {
		return viewToModel.length;
	}

	public int getColumnCount() {
		return model.getColumnCount();
	}

	@Override
	public String getColumnName(int column) {
		return model.getColumnName(column);
	}

	public Object getValueAt(int row, int column) {
		return model.getValueAt(viewToModel[row], column);
	}

	@Override
	public void setValueAt(Object value, int row, int column) {
		model.setValueAt(value, viewToModel[row], column);
	}
}
