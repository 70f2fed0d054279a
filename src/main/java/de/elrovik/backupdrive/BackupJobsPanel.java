/*
 * Shows every backup job from BackupJobManager as a read-only, single-selection table row with its
 * name, next run, repeat interval and two translated yes/no flags. The constructor wraps the table
 * in a scroll pane that scrolls only vertically, then builds the model. loadJobs must be called
 * afterwards to fill the table, and each call clears and rebuilds all rows. Callers read the
 * chosen row through getSelectedRowIndex and getCellValue.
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

public class BackupJobsPanel extends JPanel {
	private static final long serialVersionUID = 8299497037555562315L;
	
	//Spaltennamen
	public static final String[] COLUMN_NAMES = new String[] {
			Messages.translate("table.column.name"),
			Messages.translate("table.column.starttime"),
			Messages.translate("table.column.repeat"),
			Messages.translate("gui.backupjobs.column.autostart"),
			Messages.translate("gui.backupjobs.column.notification")
	};
	//Prozentuale breite der Spalten
	public static final int[] COLUMN_WIDTHS = new int[] {30, 25, 15, 10, 20};
	
	private DefaultTableModel tableModel;
	public JTable table;
	
	public BackupJobsPanel() {
		this.setLayout(new BorderLayout());
		
		table = new JTable();
		table.setShowGrid(false);
		// A null editor for Object, the class DefaultTableModel reports for every column, keeps
		// the user from editing cells.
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
			// Preferred width out of 500 pixels: 25 gives 0.25 × 500 = 125. The five entries give
			// 150, 125, 75, 50 and 100, which sum to exactly 500.
			int column_width = Math.round(Float.valueOf("0."+COLUMN_WIDTHS[i]) * 500);
			table.getColumnModel().getColumn(i).setPreferredWidth(column_width);
		}	
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	}
	
	public void loadJobs() throws IOException {
		// Clearing first makes a repeated call replace the rows instead of appending to them.
		clearRows();
		try {
			BackupJob[] jobs = BackupJobManager.getJobs();
			// A null job array leaves the table empty instead of failing.
			if(jobs == null) return;
			for(BackupJob job:jobs) {
				tableModel.addRow(new String[] {
						job.getName(),
						TimeUtil.formatDateTime(job.getNextExecution()),
						TimeUtil.formatDuration(job.getRepeatInterval()),
						job.isEnabled() ? Messages.translate("option.yes") : Messages.translate("option.no"),
						job.isNotificationEnabled() ? Messages.translate("option.yes") : Messages.translate("option.no")
				});
			}
		}catch(Exception e) {
			e.printStackTrace();
			// Any failure, including runtime errors from the formatting calls, is rethrown as an
			// IOException carrying the original class name and message, so callers handle a single
			// checked type.
			throw new IOException("Failed to load backupjobs! ["+e.getClass().getSimpleName()+"] "+e.getMessage());
		}
	}
	
	public void clearRows() {
		// Rows are removed from the last index down, so each removeRow leaves the indices still to
		// be removed unchanged.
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
