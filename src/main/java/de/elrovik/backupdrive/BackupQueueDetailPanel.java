/*
 * Lists every task slot of BackupQueue as a numbered row. An occupied slot shows its job name,
 * start time, localized handler status and progress percent, and an empty slot shows dashes. The
 * layout and column setup match the other table panels. loadQueueDetails clears and refills the
 * model on each call, so it has to run again for the table to show new progress.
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

public class BackupQueueDetailPanel extends JPanel {
	private static final long serialVersionUID = 8299497037555562315L;
	
	//Spaltennamen
	public static final String[] COLUMN_NAMES = new String[] {
			"Nr.",
			"BackupJob",
			"Timestamp",
			"Status",
			"Process"
	};
	//Prozentuale breite der Spalten
	public static final int[] COLUMN_WIDTHS = new int[] {10, 25, 25, 25, 15};
	
	private DefaultTableModel tableModel;
	private JTable table;
	
	public BackupQueueDetailPanel() {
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
			// Preferred widths out of 500 pixels: 10 gives 50, 25 gives 125 and 15 gives 75, so
			// the five columns total 500.
			int column_width = Math.round(Float.valueOf("0."+COLUMN_WIDTHS[i]) * 500);
			table.getColumnModel().getColumn(i).setPreferredWidth(column_width);
		}	
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	}
	
	public void loadQueueDetails() throws IOException {
		clearRows();
		try {
			// Rows follow slot order, and the number shown is the index plus one, so slot 0
			// appears as 1.
			for(int i=0; i<BackupQueue.getTaskSlots().length; i++) {
				BackupTask t = BackupQueue.getTaskSlots()[i];
				// Empty slots still get a row, so the row count matches the slot count and row
				// indices line up with slot indices.
				if(t == null) {
					tableModel.addRow(new String[] {String.valueOf(i+1), "-", "-", "-", "-"});
				}else {
					// The last column is the value of getPercent followed by a percent sign.
					tableModel.addRow(new String[] {
							String.valueOf(i+1),
							t.job.getName(),
							TimeUtil.formatDateTime(t.info.startTimestamp),
							t.handler.getStatus().getLocalizedName(),
							t.info.getPercent()+"%"
					});
				}
			}
		}catch(Exception e) {
			e.printStackTrace();
			// Any failure, including a null job, info or handler inside a task, surfaces as an
			// IOException naming the original exception class and message.
			throw new IOException("Failed to load information from backup-queue! ["+e.getClass().getSimpleName()+"] "+e.getMessage());
		}
	}
	
	public void clearRows() {
		// Removing from the last row down keeps the indices still to be removed valid.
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
