/*
 * Lets the user pick a stored backup record from a table and either restore it or delete it,
 * depending on the TransmissionTaskType given to the constructor. The chosen row's first column
 * gives the record id. That id loads the record from BackupRecordDatabase, and the matching job
 * and task are built and handed to a TransmissionTaskWindow, after which this window hides. The
 * records are loaded once in buildContent, and refresh does nothing.
 */
package de.elrovik.backupdrive;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class BackupSelectionWindow extends BaseWindow {

	private TransmissionTaskType taskType;
	private BackupRecordsPanel backupTable;
	private JButton actionButton;
	private JLabel iconLabel;
	
	
	/**
	 * actionButton and iconLabel are created in buildContent but used here right after super, so
	 * they must already exist when the superclass constructor returns. These fields have no
	 * initializers, so Java does not reset what was set during super. For a type other than
	 * RESTORE or DELETE, the title and the button text stay "unknow".
	 */
	public BackupSelectionWindow(TransmissionTaskType transmissionTaskType) {
		super("unknow" ,550, 420);
		this.taskType = transmissionTaskType;
		
		if (transmissionTaskType == TransmissionTaskType.RESTORE) {
			this.setTitle(Messages.translate("gui.backupselectionwindow.restore.title"));
			actionButton.setText(Messages.translate("gui.backupselectionwindow.actionbutton.restore"));
			iconLabel.setIcon(IconLoader.getIcon(36, 32, 32));
		}
		if (transmissionTaskType == TransmissionTaskType.DELETE) {
			this.setTitle(Messages.translate("gui.backupselectionwindow.delete.title"));
			actionButton.setText(Messages.translate("gui.backupselectionwindow.actionbutton.delete"));
			iconLabel.setIcon(IconLoader.getIcon(32, 32, 32));
		}
		
		refresh();
	}
	
	
	@Override
	public void onAction(ActionEvent event) {
		// Only RESTORE and DELETE are handled, so for any other task type the button does nothing.
		if (event.getSource() == actionButton) {
			
			if (taskType == TransmissionTaskType.RESTORE) {
				int row_id = backupTable.getSelectedRowIndex();
				if (row_id == -1) {
					showNoSelectionError();
					return;
				}
				// Column 0 of the selected row is read as a String and parsed into the record id.
				// For example, a cell holding "12" loads record 12.
				int id = (Integer.valueOf((String)backupTable.getCellValue(row_id, 0)));
				BackupRecord backupRecord;
				try {
					backupRecord = BackupRecordDatabase.loadRecord(id);
					RestoreJob restorejob = JobFactory.createRestoreJob(backupRecord);
					// A null job from the factory shows a generic error and returns, which keeps
					// this window open for another choice.
					if (restorejob == null) {
						JOptionPane.showMessageDialog(null, "Action failed!", Messages.translate("text.error"), JOptionPane.ERROR_MESSAGE);
						return;
					}
					RestoreTask restoretask = new RestoreTask(restorejob, true);
					TransmissionTaskWindow window = new TransmissionTaskWindow(restoretask);
					window.show();
					// This window is hidden only once the task window is showing. On any exception
					// it stays open and the error is printed and shown.
					this.hide();
				} catch (Exception e) {
					e.printStackTrace();
					JOptionPane.showMessageDialog(null, "Action failed!", Messages.translate("text.error"), JOptionPane.ERROR_MESSAGE);
				}
			}
			
			
			if (taskType == TransmissionTaskType.DELETE) {
				int row_id = backupTable.getSelectedRowIndex();
				if (row_id == -1) {
					showNoSelectionError();
					return;
				}
				// This uses the same id lookup as the restore branch, but the record becomes a
				// SimpleJob run by a DeleteTask.
				int id = (Integer.valueOf((String)backupTable.getCellValue(row_id, 0)));
				BackupRecord backupRecord;
				try {
					backupRecord = BackupRecordDatabase.loadRecord(id);
					SimpleJob deljob = JobFactory.createSimpleJob(backupRecord);
					if (deljob == null) {
						JOptionPane.showMessageDialog(null, "Action failed!", Messages.translate("text.error"), JOptionPane.ERROR_MESSAGE);
						return;
					}	
					DeleteTask deltask = new DeleteTask(deljob, true);
					TransmissionTaskWindow window = new TransmissionTaskWindow(deltask);
					window.show();
					this.hide();
				} catch (Exception e) {
					e.printStackTrace();
					JOptionPane.showMessageDialog(null, "Action failed!", Messages.translate("text.error"), JOptionPane.ERROR_MESSAGE);
				}
			}
			
		}
	}
	
	
	/**
	 * Shows the "no backup selected" error.
	 */
	private void showNoSelectionError() {
		JOptionPane.showMessageDialog(null, Messages.translate("gui.dialog.nobackupselected"), Messages.translate("text.error"), JOptionPane.ERROR_MESSAGE);
	}

	
	@Override
	public void buildContent() {
		
		backupTable = new BackupRecordsPanel();
		backupTable.setBounds(10, 10, 520, 300);
		this.frame.add(backupTable);
		try {
			// Records are read only here, when the content is built. A load error is printed and
			// leaves the table as it is.
			backupTable.loadRecords();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		JPanel panel_buttons = new JPanel();
		panel_buttons.setBounds(0, 340, 550, 60);
		// With a null layout, the setBounds calls below fix each child's position within this
		// panel.
		panel_buttons.setLayout(null);
		panel_buttons.setBackground(Color.WHITE);
		this.frame.add(panel_buttons);
		
		iconLabel = new JLabel();
		iconLabel.setBounds(15, 10, 32, 32);
		panel_buttons.add(iconLabel);
		
		actionButton  = new JButton("unknow");
		actionButton.setBackground(Color.WHITE);
		actionButton.setFont(new Font("Arial", 14, 14));
		actionButton.addActionListener(this);
		actionButton.setBounds(330, 12, 200, 30);
		panel_buttons.add(actionButton);
	}
	
	
	@Override
	public void refresh() {}
}
