/*
 * Shows the jobs waiting in BackupQueue as numbered, read-only rows of name and next execution
 * time. The constructor sets up a vertically scrolling single-selection table, and loadQueue
 * clears and refills it from BackupQueue.getQueue on each call. The rows take their numbering and
 * order from the queue array.
 */
package de.elrovik.backupdrive;

import java.awt.BorderLayout;
import java.io.IOException;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.table.DefaultTableModel;

public class BackupQueuePanel extends JPanel {
	private static final long serialVersionUID = 8299497037555562315L;
	
	//Spaltennamen
	public static final String[] COLUMN_NAMES = new String[] {
			"Nr.",
			"BackupJob",
			"Timestamp"
	};
	//Prozentuale breite der Spalten
	public static final int[] COLUMN_WIDTHS = new int[] {10, 50, 40};
	
	private DefaultTableModel tableModel;
	private JTable table;
	
	public BackupQueuePanel() {
		this.setLayout(new BorderLayout());
		
		table = new JTable();
		table.setShowGrid(false);
		table.setDefaultEditor(Object.class, null);
		table.setFillsViewportHeight(true);
		
		JScrollPane scrollable_table = new JScrollPane(table);
		scrollable_table.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		add(scrollable_table);

		initTable();
	}
	
	private void initTable() {
		tableModel = new DefaultTableModel();
		for(String column:COLUMN_NAMES) {
			tableModel.addColumn(column);
		}
		table.setModel(tableModel);
		
		for(int i=0; i<COLUMN_NAMES.length; i++) {
			// The three widths become 50, 250 and 200 pixels, which total 500.
			int column_width = Math.round(Float.valueOf("0."+COLUMN_WIDTHS[i]) * 500);
			table.getColumnModel().getColumn(i).setPreferredWidth(column_width);
		}	
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	}
	
	public void loadQueue() throws IOException {
		clearRows();
		try {
			// Rows are numbered from 1 in queue order. The time column shows each job's next
			// execution.
			for(int i=0; i<BackupQueue.getQueue().length; i++) {
				BackupJob t = BackupQueue.getQueue()[i];
				// The queue is read only up to its first null entry. The return ends the whole
				// method, so later entries are not listed, and a null at index 0 leaves the table
				// empty.
				if(t == null) return;
				tableModel.addRow(new String[] {
						String.valueOf(i+1),
						t.getName(),
						TimeUtil.formatDateTime(t.getNextExecution())
				});
			}
		}catch(Exception e) {
			e.printStackTrace();
			// Failures are rethrown as an IOException with the original exception's simple class
			// name and message.
			throw new IOException("Failed to load information from backup-queue! ["+e.getClass().getSimpleName()+"] "+e.getMessage());
		}
	}
	
	public void clearRows() {
		// Removing from the end keeps the indices still to be removed valid while rows shift.
		for (int i = tableModel.getRowCount() - 1; i >= 0; i--) {
		    tableModel.removeRow(i);
		}
	}
	
	public Object getCellValue(int row, int column) {
		return table.getModel().getValueAt(row, column);
	}
	public int getSelectedRowIndex() {
		return table.getSelectedRow();
	}
}
