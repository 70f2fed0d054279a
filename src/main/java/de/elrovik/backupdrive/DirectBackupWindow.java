/*
 * Lets the user start a backup right away by choosing a job name from a combo box. On start, the
 * name is looked up through BackupJobManager, and a BackupTask is created, shown in a
 * TransmissionTaskWindow and set to RUNNING. The window then hides. The names are reloaded every
 * time the window is shown.
 */
package de.elrovik.backupdrive;

import java.awt.Font;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class DirectBackupWindow extends BaseWindow {
	
	private JButton startButton;
	private JComboBox<String> jobSelector;
	private JLabel infoLabel;
	
	
	public DirectBackupWindow() {
		super("uLinky BackupDrive - " + Messages.translate("gui.directbackup.title"), 420, 200);
	}
	

	@Override
	public void onAction(ActionEvent event) {
		if (event.getSource() == startButton) {
			Object selectedItem = jobSelector.getSelectedItem();
			// An empty combo box, meaning no jobs are defined, returns null, and then start does
			// nothing.
			if (selectedItem == null) return;
			BackupJob job = BackupJobManager.findJobByName(selectedItem.toString());
			// If no job matches the name, for example because it was removed after the list was
			// loaded, the click is silently ignored.
			if (job != null) {
				BackupTask task = new BackupTask(job, true);
				TransmissionTaskWindow window = new TransmissionTaskWindow(task);
				window.show();
				// The status is set to RUNNING only after the task window is showing.
				task.handler.setStatus(TransferStatus.RUNNING);
				this.hide();
			}
		}
	}
	
	
	@Override
	public void buildContent() {
		
		startButton = new JButton(Messages.translate("gui.quickbackup.start"));
		startButton.setBounds(250, 120, 140, 35);
		startButton.addActionListener(this);
		startButton.setFont(new Font("Arial", 16, 16));
		startButton.setIcon(IconLoader.getIcon(34, 23, 23));
		startButton.setIconTextGap(15);
		startButton.setHorizontalAlignment(SwingConstants.LEFT);
		
		jobSelector = new JComboBox<String>();
		jobSelector.setBounds(20, 60, 370, 30);
		jobSelector.setFont(new Font("Arial", 14, 14));
		
		infoLabel = new JLabel(Messages.translate("gui.quickbackup.label"));
		infoLabel.setBounds(15, 15, 380, 30);
		infoLabel.setFont(new Font("Arial", 16, 16));
		
		this.frame.add(startButton);
		this.frame.add(jobSelector);
		this.frame.add(infoLabel);
	}
	
	
	@Override
	public void show() {
		this.frame.setVisible(true);
		loadJobNames();
		// Adding the first item to an empty combo box selects it, so the index is -1 only when
		// there are no jobs.
		if (jobSelector.getSelectedIndex() != -1) jobSelector.setSelectedIndex(0);
	}
	
	
	@Override
	public void refresh() {}


	private void loadJobNames() {
		// The items are cleared first, so repeated calls to show do not list the same names twice.
		jobSelector.removeAllItems();
		for (BackupJob job : BackupJobManager.getJobs()) {
			jobSelector.addItem(job.getName());
		}
	}

}
