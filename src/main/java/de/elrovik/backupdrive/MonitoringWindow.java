/*
 * Shows the backup queue's worker slots and its waiting queue in two tables, each with a fill
 * count, and lets the user open a running task's progress window, cancel that task, or drop a
 * queued entry. buildContent places every component at fixed pixel positions. refresh pulls the
 * counts and table contents from the static BackupQueue, and onAction branches on which button
 * fired. Selected table rows are used directly as indexes into BackupQueue's slot and queue
 * arrays, so the tables have to list entries in the same order as those arrays.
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

public class MonitoringWindow extends BaseWindow {

	private JLabel threadsLabel;
	private JLabel queueLabel;
	private JButton refreshButton;
	private JButton removeButton;
	private JButton showButton;
	private JButton cancelButton;

	private BackupQueueDetailPanel taskTable;
	private BackupQueuePanel queueTable;

	/**
	 * refresh reads the labels and tables that buildContent creates, so the content must already
	 * exist when refresh runs here.
	 */
	public MonitoringWindow() {
		super("uLinky BackupDrive - " + Messages.translate("gui.monitoring.title"), 580, 615);

		this.refresh();
	}

	@Override
	public void buildContent() {
		JPanel panel_header = new JPanel();
		panel_header.setBounds(0, 0, this.frame.getWidth(), 45);
		panel_header.setBackground(Color.WHITE);
		panel_header.setLayout(null);

		JLabel label_title = new JLabel("BackupDrive Monitoring");
		label_title.setBounds(15, 7, 300, 30);
		label_title.setFont(new Font("Arial", 22, 22));
		panel_header.add(label_title);

		// The icon spans x 475–550 and y −5–70, so it overlaps the 45-pixel header strip. It is
		// added to the frame ahead of panel_header, and Swing paints lower-index children on top,
		// so the icon appears above the white header.
		JLabel icon_field_glass = new JLabel(IconLoader.loadIcon(2, 75, 75));
		icon_field_glass.setBounds(475, -5, 75, 75);
		this.frame.add(icon_field_glass);

		this.threadsLabel = new JLabel();
		this.threadsLabel.setFont(new Font("Arial", 18, 18));
		this.threadsLabel.setBounds(10, 65, 550, 25);

		this.taskTable = new BackupQueueDetailPanel();
		this.taskTable.setBounds(10, 95, 550, 100);

		showButton = new JButton(Messages.translate("gui.common.show"));
		showButton.setBounds(10, 200, 120, 25);
		showButton.setIcon(IconLoader.loadIcon(6, 15, 15));
		showButton.setIconTextGap(5);
		showButton.addActionListener(this);

		cancelButton = new JButton(Messages.translate("gui.common.cancel"));
		cancelButton.setBounds(140, 200, 120, 25);
		cancelButton.addActionListener(this);

		this.queueLabel = new JLabel();
		this.queueLabel.setFont(new Font("Arial", 18, 18));
		this.queueLabel.setBounds(10, 265, 550, 25);

		this.queueTable = new BackupQueuePanel();
		this.queueTable.setBounds(10, 295, 550, 200);

		removeButton = new JButton(Messages.translate("gui.common.remove"));
		removeButton.setBounds(10, 500, 120, 25);
		removeButton.addActionListener(this);

		JPanel panel_footer = new JPanel();
		panel_footer.setBounds(0, 550, this.frame.getWidth(), 35);
		panel_footer.setBackground(Color.WHITE);
		panel_footer.setLayout(null);
		
		refreshButton = new JButton(Messages.translate("gui.common.refresh"));
		refreshButton.setBounds(410, 5, 150, 25);
		refreshButton.setIcon(IconLoader.loadIcon(25, 15, 15));
		refreshButton.setIconTextGap(5);
		refreshButton.addActionListener(this);
		panel_footer.add(refreshButton);
		
		this.frame.add(panel_header);
		this.frame.add(threadsLabel);
		this.frame.add(taskTable);
		this.frame.add(showButton);
		this.frame.add(cancelButton);
		this.frame.add(queueLabel);
		this.frame.add(queueTable);
		this.frame.add(removeButton);
		this.frame.add(panel_footer);
	}

	@Override
	public void refresh() {
		// Shows busy slots against the thread count and used queue slots against the queue size;
		// for example, 2 busy out of 4 threads gives "(2 / 4)". If a table load throws, the labels
		// already hold the new counts while the tables may still show old data.
		try {
			threadsLabel.setText(Messages.translate("gui.monitoring.threads") + "   (" + BackupQueue.countBusySlots() + " / " + BackupQueue.getThreadCount() + ")");
			queueLabel.setText(Messages.translate("gui.monitoring.queue") + "   (" + BackupQueue.countUsedQueueSlots() + " / " + BackupQueue.getQueueSize() + ")");
			taskTable.loadQueueDetails();
			queueTable.loadQueue();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onAction(ActionEvent e) {
		if (e.getSource() == refreshButton) {
			refresh();
		}
		if (e.getSource() == showButton) {
			// The detail table's row number is used as the index into the task slot array, and -1
			// means nothing is selected. An empty slot at that index is silently skipped.
			int row = taskTable.getSelectedRowIndex();
			if (row == -1) {
				JOptionPane.showMessageDialog(this.frame, Messages.translate("gui.dialog.nothingselected"), Messages.translate("text.error"), JOptionPane.ERROR_MESSAGE);
				return;
			}
			BackupTask task = BackupQueue.getTaskSlots()[row];
			if (task != null) {
				TransmissionTaskWindow window = new TransmissionTaskWindow(task);
				window.show();
			}
		}
		if (e.getSource() == cancelButton) {
			int row = taskTable.getSelectedRowIndex();
			if (row == -1) {
				JOptionPane.showMessageDialog(this.frame, Messages.translate("gui.dialog.nothingselected"), Messages.translate("text.error"), JOptionPane.ERROR_MESSAGE);
				return;
			}
			BackupTask task = BackupQueue.getTaskSlots()[row];
			if (task != null) {
				// Cancelling only flags the task's handler. The task table is reloaded so the new
				// status shows, while the queue table is left untouched.
				task.handler.setStatus(TransferStatus.CANCELED);
			}
			try {
				taskTable.loadQueueDetails();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		if (e.getSource() == removeButton) {
			int row = queueTable.getSelectedRowIndex();
			if (row == -1) {
				JOptionPane.showMessageDialog(this.frame, "Nothing selected!", Messages.translate("text.error"), JOptionPane.ERROR_MESSAGE);
				return;
			}
			// remove the entry and shift the following entries up by one
			BackupQueue.getQueue()[row] = null;
			// For a queue of length 4 holding A, B, C, D, removing row 1 copies C into 1 and D
			// into 2. The last cell is then cleared, giving A, C, D, null.
			for (int i = row; i < BackupQueue.getQueue().length - 1; i++) {
				BackupQueue.getQueue()[i] = BackupQueue.getQueue()[i + 1];
			}
			// Clearing the final cell stops the last entry from appearing twice after the shift.
			BackupQueue.getQueue()[BackupQueue.getQueue().length - 1] = null;
			try {
				queueTable.loadQueue();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}

}
