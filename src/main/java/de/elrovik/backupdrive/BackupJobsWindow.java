/*
 * Shows the backup jobs in a table, with buttons to add, edit and remove a job. Each button shows
 * an indeterminate progress bar, does its work on a new thread, prints any exception and hides the
 * bar at the end. Edit and remove use the selected table row as an index into
 * BackupJobManager.getJobs(). Remove asks for confirmation first, then drops the job and its file
 * and reloads the table. The components that onAction and show use are the ones created in
 * buildContent.
 */
package de.elrovik.backupdrive;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class BackupJobsWindow extends BaseWindow {

	private static final Logger logger = LogManager.getLogger();
	
	private JButton addButton;
	private JButton removeButton;
	private JButton editButton;
	private BackupJobsPanel jobTable;
	private JProgressBar progressBar;
	
	/**
	 * One font shared by all three action buttons.
	 */
	private static final Font buttonFont = new Font("Arial", 13, 13);
	
	
	public BackupJobsWindow() {
		super("uLinky BackupDrive - " + Messages.translate("gui.backupjobs.title"), 760, 430);
	}
	

	@Override
	public void onAction(ActionEvent event) {
		
		// Each branch compares the event source with one button and starts its own worker thread,
		// so clicks in quick succession can run actions at the same time.
		if (event.getSource() == addButton) {
			showProgress();
			new Thread(new Runnable()
			{
				public void run() {
					logger.info("New BackupJob");
					try {
						// A new job starts from the factory's defaults and opens in its own
						// editing window.
						BackupJob job = JobFactory.createDefaultJob();
						BackupJobWindow jobWindow = new BackupJobWindow(job);
						jobWindow.show();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					hideProgress();
				}
			}).start();
		}
		
		if (event.getSource() == editButton) {
			showProgress();
			new Thread(new Runnable()
			{
				public void run() {
					try {
						// If no row is selected, an error dialog appears instead and nothing is
						// opened.
						if (jobTable.getSelectedRowIndex() != -1) {
								int selection = jobTable.getSelectedRowIndex();
								// The selected row index is used directly as an index into
								// BackupJobManager.getJobs(), so the table must list the jobs in
								// the same order as that array.
								BackupJob job = BackupJobManager.getJobs()[selection];
								logger.info("Edit BackupJob ( " + selection + " | " + job.getName() + " )");
								BackupJobWindow jobWindow = new BackupJobWindow(job);
								jobWindow.show();
						} else {
							showNoSelectionError();
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					hideProgress();
				}
			}).start();
		}
		
		// Removal follows the same selection rule as edit: the row index chooses the job from
		// BackupJobManager.getJobs().
		if (event.getSource() == removeButton) {
			showProgress();
			new Thread(new Runnable()
			{
				public void run() {
					try {
						if (jobTable.getSelectedRowIndex() != -1) {
							int selection = jobTable.getSelectedRowIndex();
							BackupJob job = BackupJobManager.getJobs()[selection];
							logger.info("Remove BackupJob ( " + selection + " | " + job.getName() + " )");
							// "No" or closing the dialog leaves the job untouched.
							if (JOptionPane.showConfirmDialog(null, 
						            Messages.translate("gui.backupjobs.dialog.confirmremove"), Messages.translate("gui.backupjobs.dialog.confirmremove.title"),
									JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
								logger.debug("Remove Backupjob");
								// The job is removed from the manager and its file deleted before
								// refresh(), so the reloaded table no longer shows it. The table is
								// refilled on the event thread, and this thread waits for it.
								BackupJobManager.removeJob(job);
								BackupJobManager.deleteJobFile(job);
								job = null;
								SwingUtilities.invokeAndWait(() -> refresh());
							}
						} else {
							showNoSelectionError();
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					hideProgress();
				}
			}).start();
		}
	}

	
	@Override
	public void buildContent() {
		addButton = new JButton(Messages.translate("gui.backupjobs.job.add"));
		addButton.setBounds(570, 10, 175, 30);
		addButton.addActionListener(this);
		addButton.setIcon(IconLoader.getIcon(17, 18, 18));
		addButton.setIconTextGap(10);
		addButton.setHorizontalAlignment(SwingConstants.LEFT);
		addButton.setBorder(BorderFactory.createEmptyBorder(3, 10, 3, 10));
		addButton.setFont(buttonFont);
		
		removeButton = new JButton(Messages.translate("gui.backupjobs.job.remove"));
		removeButton.setBounds(570, 50, 175, 30);
		removeButton.addActionListener(this);
		removeButton.setIcon(IconLoader.getIcon(18, 18, 18));
		removeButton.setIconTextGap(10);
		removeButton.setHorizontalAlignment(SwingConstants.LEFT);
		removeButton.setBorder(BorderFactory.createEmptyBorder(3, 10, 3, 10));
		removeButton.setFont(buttonFont);
		
		editButton = new JButton(Messages.translate("gui.backupjobs.job.edit"));
		editButton.setBounds(570, 90, 175, 30);
		editButton.addActionListener(this);
		editButton.setIcon(IconLoader.getIcon(28, 18, 18));
		editButton.setIconTextGap(10);
		editButton.setHorizontalAlignment(SwingConstants.LEFT);
		editButton.setBorder(BorderFactory.createEmptyBorder(3, 10, 3, 10));
		editButton.setFont(buttonFont);
		
		progressBar = new JProgressBar();
		progressBar.setBounds(570, 130, 175, 30);
		progressBar.setVisible(false);
		
		jobTable = new BackupJobsPanel();
		jobTable.setBounds(10, 10, 550, 380);
		// A double-click on a row opens that job for editing
		jobTable.table.addMouseListener(new MouseAdapter() {
			@Override
		    public void mouseClicked(MouseEvent event) {
		        JTable table =(JTable) event.getSource();
		        int row = table.rowAtPoint(event.getPoint()); 
		        // rowAtPoint returns -1 for a click below the last row, so a double-click on empty
		        // table space opens nothing.
		        if (event.getClickCount() == 2 && row != -1) {
		            editButton.doClick();
		        }
		    }
		});
		
		this.frame.add(jobTable);
		this.frame.add(addButton);
		this.frame.add(removeButton);
		this.frame.add(editButton);
		this.frame.add(progressBar);
	}
	
	
	@Override
	public void refresh() {
		try {
			loadJobs();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	
	@Override
	public void show() {
		// The frame is made visible before the jobs are loaded, and the list is reloaded every
		// time the window is shown.
		this.frame.setVisible(true);
		refresh();
	}
	
	
	private void loadJobs() throws IOException {
		jobTable.loadJobs();
	}
	
	
	private void showNoSelectionError() {
		JOptionPane.showMessageDialog(null, Messages.translate("gui.backupjobs.dialog.nonselected"), Messages.translate("text.error"), JOptionPane.ERROR_MESSAGE);
	}
	
	
	/**
	 * The visibility check makes a second call a no-op. The bar is shared by all actions, and
	 * every worker hides it when it ends, so the bar disappears as soon as the first running
	 * action finishes.
	 */
	private void showProgress() {
		if (this.progressBar.isVisible()) return;
		this.progressBar.setVisible(true);
		this.progressBar.setIndeterminate(true);
	}
	
	
	private void hideProgress() {
		if (!this.progressBar.isVisible()) return;
		this.progressBar.setIndeterminate(false);
		this.progressBar.setVisible(false);
	}
	
}
