/*
 * Shows the live state of one transmission task: name, status, remaining time, bytes done, speed
 * and a progress bar. Its halt/resume and abort buttons change the task handler's status. The
 * constructor starts a background thread whose run loop queues refresh on the event dispatch
 * thread every 100 ms. refresh copies values from the task's job, handler and process info into
 * the labels, then relabels the buttons. Delete tasks get a reduced layout with no time, size or
 * speed; their bar is only toggled indeterminate by the halt button and filled on completion.
 */
package de.elrovik.backupdrive;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class TransmissionTaskWindow extends BaseWindow implements Runnable {

	private static final Font labelFont = new Font("Arial", 13, 13);

	/**
	 * The value the bar is set to when a delete completes. JProgressBar's default maximum is also
	 * 100, so percent values from the process info fill the bar proportionally.
	 */
	private static final int maxProgress = 100;
	private JButton haltButton;
	private JButton abortButton;
	private JProgressBar progressBar;
	private JLabel transferLabel;
	private JLabel messageLabel;
	private JLabel detailsLabel;
	private JLabel nameCaptionLabel;
	private JLabel statusCaptionLabel;
	private JLabel timeCaptionLabel;
	private JLabel nameLabel;
	private JLabel statusLabel;
	private JLabel timeRemainingLabel;
	private JLabel speedLabel;
	
	private JLabel detailLabel;
	private JLabel infoLabel;
	
	private TransmissionTask task = null;
	
	/**
	 * The thread is created with this window as its Runnable, so starting it runs the polling loop
	 * in run. It is started only at the end of the constructor, after task has been set.
	 */
	private Thread thread = new Thread(this);
	
	/**
	 * Holds the time of the last frame resize in updateFromTask. Because it starts at construction
	 * time, the first resize happens no sooner than about a second later.
	 */
	private long lastUpdate = System.currentTimeMillis();
	
	public TransmissionTaskWindow(TransmissionTask task) {
		super("uLinky BackupDrive", 500, 245);
		
		this.task = task;
		
		// The title key is built from the task type; for example, type BACKUP gives
		// gui.transmissiontask.backup.title. This sets the frame's title directly, because
		// setTitle in this class writes to messageLabel instead.
		this.frame.setTitle("uLinky BackupDrive - " + Messages.translate("gui.transmissiontask." + task.type.toString().toLowerCase() + ".title"));
		
		// Runs before the thread starts, so the buttons already match the handler's status, or are
		// disabled, before the first refresh.
		updateButtons();
		
		// delete tasks have no remaining time, transfer size or speed
		if (this.task.type==TransmissionTaskType.DELETE) {
			// These fields are created in buildContent, so buildContent must have run during the
			// base constructor for these removals to work.
			this.frame.remove(timeCaptionLabel);
			this.frame.remove(timeRemainingLabel);
			this.frame.remove(transferLabel);
			this.frame.remove(speedLabel);
		}
		
		thread.setName("TransmissionTaskWindowThread_" + this.task.type.toString() + " - " + task.job.getName());
		thread.start();
	}

	@Override
	public void buildContent() {

		this.haltButton = new JButton(Messages.translate("gui.transmissiontask.halt"));
		this.haltButton.setBounds(360, 45, 120, 30);
		this.haltButton.setFont(new Font("Arial", 13, 13));
		this.haltButton.addActionListener(this);

		this.abortButton = new JButton(Messages.translate("gui.transmissiontask.abort"));
		this.abortButton.setBounds(360, 80, 120, 30);
		this.abortButton.setFont(labelFont);
		this.abortButton.addActionListener(this);

		this.progressBar = new JProgressBar();
		this.progressBar.setBounds(16, 175, 460, 25);
		
		this.transferLabel = new JLabel();
		this.transferLabel.setBounds(16, 155, 300, 20);
		this.transferLabel.setFont(labelFont);

		this.messageLabel = new JLabel();
		this.messageLabel.setBounds(20, 10, 450, 30);
		this.messageLabel.setFont(new Font("Arial", 20, 20));

		this.detailsLabel = new JLabel(Messages.translate("gui.transmissiontask.showmoredetails"));
		this.detailsLabel.setBounds(345, 200, 130, 20);
		this.detailsLabel.setFont(labelFont);
		this.detailsLabel.setForeground(Color.decode("#345F80"));
		this.detailsLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
		
		this.nameCaptionLabel = new JLabel(Messages.translate("gui.transmissiontask.name") + ":");
		this.nameCaptionLabel.setBounds(16, 60, 100, 20);
		this.nameCaptionLabel.setFont(labelFont);
		this.statusCaptionLabel = new JLabel(Messages.translate("gui.transmissiontask.status") + ":");
		this.statusCaptionLabel.setBounds(16, 85, 100, 20);
		this.statusCaptionLabel.setFont(labelFont);
		this.timeCaptionLabel = new JLabel(Messages.translate("gui.transmissiontask.timeremaining") + ":");
		this.timeCaptionLabel.setBounds(16, 110, 100, 20);
		this.timeCaptionLabel.setFont(labelFont);
		
		this.nameLabel = new JLabel("?");
		this.nameLabel.setBounds(126, 60, 150, 20);
		this.nameLabel.setFont(labelFont);
		this.statusLabel = new JLabel("?");
		this.statusLabel.setBounds(126, 85, 150, 20);
		this.statusLabel.setFont(labelFont);
		this.timeRemainingLabel = new JLabel("?");
		this.timeRemainingLabel.setBounds(126, 110, 150, 20);
		this.timeRemainingLabel.setFont(labelFont);
		
		this.speedLabel = new JLabel();
		this.speedLabel.setBounds(376, 155, 100, 20);
		this.speedLabel.setFont(labelFont);
		this.speedLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		
		this.frame.add(haltButton);
		this.frame.add(abortButton);
		this.frame.add(progressBar);
		this.frame.add(transferLabel);
		this.frame.add(messageLabel);

		this.frame.add(nameCaptionLabel);
		this.frame.add(statusCaptionLabel);
		this.frame.add(timeCaptionLabel);
		this.frame.add(nameLabel);
		this.frame.add(statusLabel);
		this.frame.add(timeRemainingLabel);
		
		this.frame.add(speedLabel);
		
		this.detailLabel = new JLabel();
		this.detailLabel.setBounds(16, 210, 450, 20);
		this.detailLabel.setFont(labelFont);
		this.frame.add(detailLabel);
		
		this.infoLabel = new JLabel();
		this.infoLabel.setBounds(16, 230, 450, 20);
		this.frame.add(infoLabel);
		
	}

	@Override
	public void refresh() {
		updateFromTask();
		updateButtons();
	}

	@Override
	public void show() {
		this.frame.setVisible(true);
	}

	// keeps refreshing while visible and for 15 seconds after creation
	@Override
	public void run() {
		// Polls about ten times a second. The 15-second grace period keeps the loop alive while
		// the window exists but is not yet shown. Once the window is hidden and that period has
		// passed, the thread ends, and a later show() does not restart it.
		while (this.frame.isVisible() || System.currentTimeMillis() < initTime + (1000*15)) {
			// The components are changed on the event dispatch thread only.
			SwingUtilities.invokeLater(this::refresh);
			try {
				// An interrupt only prints the stack trace; the loop then carries on with the same
				// condition.
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onAction(ActionEvent e) {
		// Abort sets CANCELED whatever the current status is. updateButtons then disables both
		// buttons, since CANCELED is none of RUNNING, HALTED or WAITING.
		if (e.getSource()==this.abortButton) {
			this.task.handler.setStatus(TransferStatus.CANCELED);
			this.updateButtons();
		}
		if (e.getSource()==this.haltButton) {
			// Toggles between RUNNING and HALTED, and turns WAITING into RUNNING; any other status
			// leaves the handler unchanged. For delete tasks, which report no percentage, the
			// indeterminate animation follows the running state.
			if (this.task.handler.getStatus()==TransferStatus.RUNNING) {
				this.task.handler.setStatus(TransferStatus.HALTED);
				if (this.task.type==TransmissionTaskType.DELETE) this.progressBar.setIndeterminate(false);
			} else if (this.task.handler.getStatus()==TransferStatus.HALTED) {
				this.task.handler.setStatus(TransferStatus.RUNNING);
				if (this.task.type==TransmissionTaskType.DELETE) this.progressBar.setIndeterminate(true);
			} else if (this.task.handler.getStatus()==TransferStatus.WAITING) {
				this.task.handler.setStatus(TransferStatus.RUNNING);
				if (this.task.type==TransmissionTaskType.DELETE) this.progressBar.setIndeterminate(true);
			}
			this.updateButtons();
		}
	}
	
	@SuppressWarnings("incomplete-switch")
	private void updateFromTask() {
		
		// Job, handler and process info are read once per call from a local reference to the task.
		TransmissionTask task = this.task;
		TransmissionJob job = task.job;
		AbstractTransferHandler transm = task.handler;
		TransferProcessInfo info = task.info;

		// Puts the headline into messageLabel through this class's setTitle, with the job name
		// filling the message placeholder. Any type not listed keeps the previous headline.
		switch (task.type) {
		case BACKUP:
			this.setTitle(Messages.translate("gui.transmissiontask.message.backup", new String[]{job.getName()}));
			break;
		case RESTORE:
			this.setTitle(Messages.translate("gui.transmissiontask.message.restore", new String[]{job.getName()}));
			break;
		case DELETE:
			this.setTitle(Messages.translate("gui.transmissiontask.message.delete", new String[]{job.getName()}));
			break;
		case DOWNLOAD_ZIP:
			this.setTitle(Messages.translate("gui.transmissiontask.message.download_zip", new String[]{job.getName()}));
			break;
		}
		
		// Delete tasks show only name and status. When the handler reports a terminated status,
		// the animation stops, and the bar is filled to maxProgress only for COMPLETED; any other
		// end state leaves the bar at its previous value.
		if (task.type==TransmissionTaskType.DELETE) {
			
			this.setJobName(job.getName());
			this.setStatus(transm.getStatus().getLocalizedName());
			if (transm.getStatus().isTerminated()) {
				if (transm.getStatus()==TransferStatus.COMPLETED) {
					this.progressBar.setIndeterminate(false);
					this.progressBar.setValue(maxProgress);
				} else this.progressBar.setIndeterminate(false);
			}
			
			return;
		}
		
		this.setJobName(job.getName());
		this.setStatus(transm.getStatus().getLocalizedName());
		this.setTimeRemaining(info.getRemainingTimeText());

		long bytes_per_sec = info.getBytesPerSecond();

		// A speed of -1 or 0 hides the speed label instead of showing an average.
		if (bytes_per_sec==-1 || bytes_per_sec==0) this.setSpeed(null);
		else this.setSpeed("Ø " + ByteFormat.format(bytes_per_sec, 1) + "/sec");
		
		// A totalSize of -1 means the total is unknown; the transfer text and the bar then keep
		// their previous contents.
		if (info.totalSize!=-1) {
			String display_bytes_transferred = ByteFormat.format(info.bytesDone, 3);
			String display_bytes_total = ByteFormat.format(info.totalSize, 3);
			this.setTransferText(display_bytes_transferred + " / " + display_bytes_total + " (" + info.getPercentText() + "%)");
		}
		
		// The bar animates while the process info reports that it is determining the size, and
		// returns to percentage mode otherwise. The isIndeterminate checks avoid re-setting the
		// same mode on every 100 ms refresh.
		if (info.currentAction.equals(TransferProcessInfo.determiningSizeLabel)) {
			if (!this.progressBar.isIndeterminate() && this.task.type!=TransmissionTaskType.DELETE) this.progressBar.setIndeterminate(true);
		}
		
		if (!info.currentAction.equals(TransferProcessInfo.determiningSizeLabel)) {
			if (this.progressBar.isIndeterminate() && this.task.type!=TransmissionTaskType.DELETE) this.progressBar.setIndeterminate(false);
		}
		
		if (info.totalSize!=-1) {
			this.setProgress(info.getPercent());
		}
		
		// Resizes at most once a second: with lastUpdate at t, the next resize happens on the
		// first refresh after t + 1000 ms. The taller 285-pixel frame makes room for the action
		// and path lines at y 210 and 230; with an empty current action the window shrinks back to
		// 245.
		if (this.lastUpdate + 1000 < System.currentTimeMillis()) {
			this.lastUpdate = System.currentTimeMillis();
			if (info.currentAction.equals("")) this.frame.setSize(500, 245);
			else this.frame.setSize(500, 285);
		}
		
		this.detailLabel.setText("<html><b>" + info.currentAction + "</b></html>");
		
		this.infoLabel.setText(info.currentPath);
	}
	
	/**
	 * Any status other than RUNNING, HALTED or WAITING disables both buttons. Nothing in this
	 * class enables them again, so a task that has ended keeps them disabled.
	 */
	private void updateButtons() {
		if (this.task.handler.getStatus()==TransferStatus.RUNNING) {
			this.haltButton.setText(Messages.translate("gui.transmissiontask.halt"));
		} else if (this.task.handler.getStatus()==TransferStatus.HALTED) {
			this.haltButton.setText(Messages.translate("gui.transmissiontask.resume"));
		} else if (this.task.handler.getStatus()==TransferStatus.WAITING) {
			this.haltButton.setText(Messages.translate("gui.transmissiontask.start"));
		} else {
			this.haltButton.setEnabled(false);
			this.abortButton.setEnabled(false);
		}
	}
	
	/**
	 * Redirects the base class's title accessors to the headline label inside the window instead
	 * of the frame title.
	 */
	@Override
	public void setTitle(String title) {
		this.messageLabel.setText(title);
	}
	
	@Override
	public String getTitle() {
		return this.messageLabel.getText();
	}
	
	public void setJobName(String name) {
		this.nameLabel.setText(name);
	}

	public String getJobName() {
		return this.nameLabel.getText();
	}
	
	public void setStatus(String status) {
		this.statusLabel.setText(status);
	}
	
	public String getStatus() {
		return this.statusLabel.getText();
	}
	
	public void setTimeRemaining(String text) {
		this.timeRemainingLabel.setText(text);
	}
	
	public String getTimeRemaining() {
		return this.timeRemainingLabel.getText();
	}
	
	public void setTransferText(String message) {
		this.transferLabel.setText(message);
	}
	
	/**
	 * A null value hides the label without clearing it, so the old text is still there when the
	 * label becomes visible again.
	 */
	public void setSpeed(String speed) {
		if (speed!=null) {
			this.speedLabel.setVisible(true);
			this.speedLabel.setText(speed);
		} else {
			this.speedLabel.setVisible(false);
		}
	}
	
	public void setProgress(int percent) {
		this.progressBar.setValue(percent);
	}

}
