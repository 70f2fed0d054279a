/*
 * Shows the stored backup records in a table and exports the selected one as a ZIP file. onAction
 * reads the record id from the first column of the selected row and asks for a target file. It
 * then loads the record, builds a restore job whose root directory is the ZIP path, and starts a
 * DownloadZipTask in its own task window. show calls refresh first, so the table is reloaded
 * before the frame appears. buildContent must have run before either of them, since both use the
 * table it creates.
 */
package de.elrovik.backupdrive;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Lists the backup records and exports one as a ZIP file.
 */
public class BackupHistoryWindow extends BaseWindow {

	/**
	 * Created in buildContent and null until then; onAction, show and refresh all read it.
	 */
	private BackupRecordsPanel backupTable;
	private JButton downloadZipButton;


	public BackupHistoryWindow() {
		super(Messages.translate("gui.backuphistorywindow.title"), 550, 420);
	}


	@Override
	public void onAction(ActionEvent event) {
		if (event.getSource() == downloadZipButton) {
			// -1 means no row is selected, which is reported and ends the action before any dialog
			// or job is created.
			int row_id = backupTable.getSelectedRowIndex();
			if (row_id == -1) {
				JOptionPane.showMessageDialog(null, Messages.translate("gui.dialog.nobackupselected"), Messages.translate("text.error"), JOptionPane.ERROR_MESSAGE);
				return;
			}
			// The first column holds the record id as text, so "12" becomes the key 12 passed to
			// loadRecord below.
			int id = (Integer.valueOf((String)backupTable.getCellValue(row_id, 0)));

			// The ZIP file to write is asked for first; a cancelled dialog does nothing.
			JFileChooser fc = new JFileChooser();
			fc.setDialogTitle(Messages.translate("gui.backuphistorywindow.dialog.choosezip"));
			fc.setFileFilter(new FileNameExtensionFilter("ZIP", "zip"));
			if (fc.showSaveDialog(this.frame) != JFileChooser.APPROVE_OPTION || fc.getSelectedFile() == null) return;
			String zipPath = fc.getSelectedFile().getAbsolutePath();
			// The extension check ignores case, so "backup" becomes "backup.zip" while
			// "backup.ZIP" is kept as chosen.
			if (!zipPath.toLowerCase().endsWith(".zip")) zipPath += ".zip";

			try {
				BackupRecord backupRecord = BackupRecordDatabase.loadRecord(id);
				RestoreJob zipjob = JobFactory.createRestoreJob(backupRecord);
				// DownloadZipWorker reads the ZIP file path from the root directory.
				zipjob.setRootDirectory(zipPath);
				DownloadZipTask ziptask = new DownloadZipTask(zipjob, true);
				TransmissionTaskWindow window = new TransmissionTaskWindow(ziptask);
				window.show();
				// The task window is shown first; setting RUNNING is the step that starts the
				// task's worker, the same step the tests use to run a task.
				ziptask.handler.setStatus(TransferStatus.RUNNING);
			} catch (Exception e) {
				e.printStackTrace();
				JOptionPane.showMessageDialog(null, "Action failed!", Messages.translate("text.error"), JOptionPane.ERROR_MESSAGE);
			}
		}
	}


	@Override
	public void buildContent() {

		backupTable = new BackupRecordsPanel();
		backupTable.setBounds(10, 10, 520, 300);
		this.frame.add(backupTable);

		JPanel panel_buttons = new JPanel();
		panel_buttons.setBounds(0, 340, 550, 60);
		// With a null layout, the panel's children are placed only by their setBounds values.
		panel_buttons.setLayout(null);
		panel_buttons.setBackground(Color.WHITE);
		this.frame.add(panel_buttons);

		JLabel iconLabel = new JLabel(IconLoader.getIcon(43, 32, 32));
		iconLabel.setBounds(15, 10, 32, 32);
		panel_buttons.add(iconLabel);

		downloadZipButton = new JButton(Messages.translate("gui.backuphistorywindow.actionbutton.downloadzip"));
		downloadZipButton.setBackground(Color.WHITE);
		downloadZipButton.setFont(new Font("Arial", 14, 14));
		// The window itself is registered as listener; onAction tells this button apart by
		// comparing the event source.
		downloadZipButton.addActionListener(this);
		downloadZipButton.setBounds(330, 12, 200, 30);
		panel_buttons.add(downloadZipButton);
	}


	/**
	 * Reloads the records each time the window is shown, so new, deleted and restored backups
	 * appear.
	 */
	@Override
	public void show() {
		refresh();
		this.frame.setVisible(true);
	}


	@Override
	public void refresh() {
		// A failed load is printed, and the table keeps the rows it already had.
		try {
			backupTable.loadRecords();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
