/*
 * Shows every stored backup record from BackupRecordDatabase as a read-only row with its id, job
 * name, start time and formatted total size. The constructor builds a single-selection table in a
 * scroll pane that scrolls only vertically. loadRecords must be called to fill it, and each call
 * discards the previous rows before loading the current set. getSelectedRowIndex and getCellValue
 * let callers read back the chosen record's cells.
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

public class BackupRecordsPanel extends JPanel {
	private static final long serialVersionUID = 8299497037555562315L;
	
	//Spaltennamen
	public static final String[] COLUMN_NAMES = new String[] {
			Messages.translate("table.column.id"),
			Messages.translate("table.column.name"),
			Messages.translate("table.column.timestamp"),
			Messages.translate("table.column.size")
	};
	//Prozentuale breite der Spalten
	public static final int[] COLUMN_WIDTHS = new int[] {10, 35, 30, 25};
	
	private DefaultTableModel tableModel;
	public JTable table;
	
	public BackupRecordsPanel() {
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
			// Widths of 10, 35, 30 and 25 become 50, 175, 150 and 125 pixels out of 500.
			int column_width = Math.round(Float.valueOf("0."+COLUMN_WIDTHS[i]) * 500);
			table.getColumnModel().getColumn(i).setPreferredWidth(column_width);
		}	
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	}
	
	public void loadRecords() throws IOException {
		// Clearing before loading means a failed load leaves the table empty, not showing stale
		// rows.
		clearRows();
		try {
			BackupRecord[] backupRecords = BackupRecordDatabase.loadAllRecords();
			// A null result from the database leaves the table empty without an error.
			if(backupRecords == null) return;
			for(BackupRecord rec:backupRecords) {
				tableModel.addRow(new String[] {
						String.valueOf(rec.recordId),
						rec.jobName,
						TimeUtil.formatDateTime(rec.startTime),
						ByteFormat.formatSize(rec.totalSize, 2)
				});
			}
		}catch(Exception e) {
			e.printStackTrace();
			// Any failure during loading or formatting is reported as an IOException naming the
			// original exception class and message.
			throw new IOException("Failed to load backup-records from database! ["+e.getClass().getSimpleName()+"] "+e.getMessage());
		}
	}
	
	public void clearRows() {
		// Rows are removed from the last index down so that the remaining indices do not shift
		// under the loop.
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
