/*
 * Holds the live progress numbers of one transmission task and turns them into percent, rate,
 * remaining-time and label texts for display. The counters start at -1 until initBackup or
 * initRestore fills them. Status changes arriving through onStatusChanged track running time minus
 * pauses. Rate and remaining time read the owning task's handler status, so they give numbers only
 * while it is RUNNING.
 */
package de.elrovik.backupdrive;

import java.io.File;
import java.text.DecimalFormat;

public class TransferProcessInfo {

	private final TransmissionTask transmissionTask;
	
	public TransferProcessInfo(TransmissionTask task) {
		transmissionTask = task;
	}
	
	// Time stamps (milliseconds)
	public long runningSince = - 1;
	public long pausedDuration = 0;
	public long haltedSince = 0;
	
	// Global absolute numbers (of the complete task)
	public int fileCount = -1;
	public int directoryCount = -1;
	public int filesDone = -1;
	public int directoriesDone = -1;
	public long totalSize = -1;
	public long bytesDone = -1;
	

	
	// Values of single entry
	public long startTimestamp = -1;
	public long endTimestamp = -1;
	
	public String currentAction = "";
	public String currentPath = "";
	
	public final static String determiningSizeLabel = Messages.translate("gui.transmissiontask.display.determinesize") + "...";
	public final static String copyFileLabel = Messages.translate("gui.transmissiontask.display.file.copy") + "...";
	public final static String createDirectoryLabel = Messages.translate("gui.transmissiontask.display.directory.create") + "...";
	public final static String exploreDirectoryLabel = Messages.translate("gui.transmissiontask.display.directory.explore") + "...";
	public final static String deleteFileLabel = Messages.translate("gui.transmissiontask.display.file.delete") + "...";
	public final static String deleteDirectoryLabel = Messages.translate("gui.transmissiontask.display.directory.delete") + "...";

	public final static String completedBackupLabel = Messages.translate("gui.transmissiontask.display.completed.backup");
	public final static String completedRestoreLabel = Messages.translate("gui.transmissiontask.display.completed.restore");
	public final static String completedDeleteLabel = Messages.translate("gui.transmissiontask.display.completed.delete");
	public final static String completedDownloadZipLabel = Messages.translate("gui.transmissiontask.display.completed.download_zip");
	
	public final static String connectLabel = Messages.translate("gui.transmissiontask.display.connect") + "...";
	public final static String disconnectLabel = Messages.translate("gui.transmissiontask.display.disconnect") + "...";
	public final static String loginLabel = Messages.translate("gui.transmissiontask.display.login") + "...";
	public final static String logoutLabel = Messages.translate("gui.transmissiontask.display.logout") + "...";
	
	public final static String errorPrefix = Messages.translate("text.error") + ": ";
	
	
	/**
	 * Walks the job's source list before copying to sum sizes and count entries, showing each
	 * visited path as the current entry. Top-level files are counted here, and directories are
	 * counted recursively by countSize.
	 */
	public void initBackup(BackupJob job) {
		System.out.println("TransferProcessInfo: Start init (BackupTask job=" + job.getName() + ")");
		long time_start = System.currentTimeMillis();
		
		long total_size = 0;
		for(File file : job.getSourceList().getFiles()) {
			this.setCurrentEntry(determiningSizeLabel, file.getAbsolutePath());
			if(file.isFile()) {
				fileCount++;
				total_size += ByteFormat.getSize(file);
			}
			if(file.isDirectory()) {
				// countSize counts the directory itself.
				total_size += countSize(file);
			}
		}
		
		totalSize = total_size;
		
		// Example: starting at -1, three counted files give 2, and this step makes 3.
		fileCount++; // was increased one time 
		directoryCount++; // was increased one time
		
		bytesDone = 0;
		filesDone = 0;
		directoriesDone = 0;
		
		System.out.println("TransferProcessInfo: Init completed (BackupTask job=" + job.getName() + ") [" + (System.currentTimeMillis() - time_start) + " ms]");
	}
	
	public void initRestore(RestoreJob job) {
		System.out.println("TransferProcessInfo: Start init (RestoreTask job=" + job.getName() + ")");
		long time_start = System.currentTimeMillis();
		
		// The size comes from the job's statistics provider instead of walking the disk, and no
		// files or directories are counted.
		totalSize = job.getTransferSize().getBytesTransferred();
		
		// Nothing was counted, so both counts go from -1 to 0.
		fileCount++; // was increased one time 
		directoryCount++; // was increased one time
		
		bytesDone = 0;
		filesDone = 0;
		directoriesDone = 0;
		
		System.out.println("TransferProcessInfo: Init completed (RestoreTask job=" + job.getName() + ") [" + (System.currentTimeMillis() - time_start) + " ms]");
	}
	
	/**
	 * Recursive sum of file lengths below a path. It counts each file and each directory,
	 * including the one passed in. Example: a directory holding files of 100 and 50 bytes returns
	 * 150, adds 2 to fileCount and adds 1 to directoryCount.
	 */
	private long countSize(File parentdirectory) {
		
		long sum = 0;
		setCurrentEntry(determiningSizeLabel, parentdirectory.getAbsolutePath());
		if(parentdirectory.isFile()) {
			sum += parentdirectory.length();
			fileCount++;
		}
		if(parentdirectory.isDirectory()) {
			// File.listFiles returns null for an unreadable directory. Such a directory adds 0
			// bytes but is still counted.
			if(parentdirectory.listFiles()!=null && parentdirectory.listFiles().length>0) {
				for(File file : parentdirectory.listFiles()) {
					sum += countSize(file);
				}
			}
			directoryCount++;
		}
		return sum;
	}

	
	
	/**
	 * Truncates, so a progress of 0.999 shows 99, not 100.
	 */
	public int getPercent() {
		return (int)(getProgress()*100f);
	}
	
	public float getProgress() {
		
		// Guards against division by zero and against the uninitialised state. Example: 250 of
		// 1000 bytes gives 0.25.
		if(totalSize < 1 || bytesDone == -1)
			return 0;
		
		return (float)bytesDone / totalSize;
	}
	
	public String getPercentText() {
		// At most one decimal place, so 12.34 formats as "12.3" and 50.0 as "50". Values outside
		// 0..100 are shown as 0.
		DecimalFormat format_percent = new DecimalFormat("#0.#");

		float percent = getProgress() * 100f;
		if(percent < 0 || percent > 100)
		{
			percent = 0;
		};
		
		return format_percent.format(percent);
	}
	
	/**
	 * Gets the time in seconds that are still remaining.
	 * 
	 * Returns -2 if finished.
	 * Returns -1 if not calculable.
	 * 
	 * @return
	 */
	public long getSecondsRemaining() {
		
		
		// Checked before the RUNNING test so that a terminal status returns -2 rather than -1.
		if(transmissionTask.handler.isFinished()) {
			return -2;
		}
		
		if(transmissionTask.handler.getStatus() != TransferStatus.RUNNING) {
			return -1;  // Not calculateable
		}
		
		/* Wait time until first calculation. */
		int balance_seconds = 10;
		
		/* Check balance time */
		if(System.currentTimeMillis() > runningSince + pausedDuration + (balance_seconds * 1000))
		{
			try {

				// Only computed after 10 s of unpaused running. For example, 50,000,000 bytes left at
				// 5,000,000 bytes/s gives 10 s.
				long bytes_per_second = this.getBytesPerSecond();
				long bytes_remaining = totalSize - bytesDone;
				return bytes_remaining / bytes_per_second;
			} catch(Exception e) {
				// Division by zero while no transfer rate is known yet.
				return -1;
			}
		} else {
			return -1;
		}
	}
	
	/**
	 * Gets how much seconds are elapsed while the transfer is/was running.
	 * @return
	 */
	public long getElapsedSeconds() { 
		// Pauses are subtracted: started at 0 ms, paused 5,000 ms, now 65,000 ms gives 60 s. While
		// halted, the current pause is not yet in pausedDuration, so the value keeps growing.
		return (System.currentTimeMillis() - (this.runningSince + this.pausedDuration)) / 1000;
	}
	
	/**
	 * Gets how much bytes are copied per second.
	 * @return
	 */
	public long getBytesPerSecond() {
		// Uses the same 10-second gate as getSecondsRemaining, and -1 means no rate is known yet.
		if(transmissionTask.handler.getStatus() != TransferStatus.RUNNING) {
			return -1;  // Not calculateable
		}
		
		/* Wait time until first calculation. */
		int balance_seconds = 10;		
		/* Check balance time */
		if(System.currentTimeMillis() > runningSince + pausedDuration + (balance_seconds * 1000))
		{
			// Average over the whole unpaused run, not over a recent window. Past the gate, the
			// elapsed time is at least 10 s, so the divisor is not zero.
			return bytesDone / getElapsedSeconds();
		} else {
			/* Cancel */
			return -1;
		}
	}
	
	/**
	 * Gets the readable and lokalized remaining time text.
	 * 
	 * @return String like "About 5 minutes left" (translated)
	 */
	public String getRemainingTimeText() {
		// -1 shows a dash and -2 shows zero seconds.
		long seconds_remaining = getSecondsRemaining();
		
		if(seconds_remaining == -1) {
			return "-";
		}
		
		if(seconds_remaining == -2) {
			return "0 " + Messages.translate("time.seconds");
		}
		
		// Example: 3725 s splits into 1 h, 2 min, 5 s.
		int hours = (int) (seconds_remaining / 3600);
		int minutes = (int) ((seconds_remaining - (hours*3600)) / 60);
		int secs = (int) (seconds_remaining - (hours*3600) - (minutes*60));
		
		
		String prefix = Messages.translate("gui.transmissiontask.about") + " ";
		String output = Messages.translate("text.calculating");
		// With one hour or more, neither branch applies, so the calculating text is returned.
		if(hours == 0 && minutes == 0)
		{
			/* Under a minute. */
			if(secs < 10)
			{
				/* Under 10 seconds. */
				if(secs == 1) {
					output = prefix + secs + " " + Messages.translate("time.second");
				} else {
					output = prefix + secs + " " + Messages.translate("time.seconds");
				}
			} else {
				/* Between 10 and 59 seconds. ==> Rounding */

				int value = MathUtil.roundToSection(secs, 10);
				if(value == 1) {
					output = prefix + value + " " + Messages.translate("time.second");
				} else {
					output = prefix + value + " " + Messages.translate("time.seconds");
				}
			}
		} else if(hours == 0) {
			/* Under an hour. */	
			if(minutes <= 20) {
				/* No rounding up to 20 minutes */
				if(minutes == 1) {
					output = prefix + minutes + " " + Messages.translate("time.minute");
				} else {
					output = prefix + minutes + " " + Messages.translate("time.minutes");
				}
			} else {
				// Above 20 minutes, the value goes through roundToSection with a section of 5.
				int value = MathUtil.roundToSection(minutes, 5);
				if(value == 1)
					output = prefix + value + " " + Messages.translate("time.minute");
				else
					output = prefix + value + " " + Messages.translate("time.minutes");
			}
		}
		
		
		return output;
	}
	
	/**
	 * Only three transitions matter: first start, pause and resume. runningSince is set only when
	 * leaving WAITING. Example: halted at 100,000 ms and resumed at 130,000 ms adds 30,000 ms to
	 * pausedDuration.
	 */
	protected void onStatusChanged(TransferStatus before, TransferStatus newstatus) {
		if(before == TransferStatus.WAITING && newstatus == TransferStatus.RUNNING)
			runningSince = System.currentTimeMillis();
		
		if(before == TransferStatus.RUNNING && newstatus == TransferStatus.HALTED)
			haltedSince = System.currentTimeMillis();
		
		if(before == TransferStatus.HALTED && newstatus == TransferStatus.RUNNING) {
			pausedDuration += System.currentTimeMillis() - haltedSince;
			haltedSince = 0;
		}
	}
	
	/**
	 * Duration of the current single entry: -1 before a start stamp, live time while endTimestamp
	 * is still -1, and the fixed span after that.
	 */
	public long getDurationMillis() {
		if(this.startTimestamp != -1)
			if(this.endTimestamp == -1)
				return System.currentTimeMillis() - this.startTimestamp;
			else
				return this.endTimestamp - this.startTimestamp;
		else
			return  -1;
	}


	/**
	 * The display reads both fields, and initBackup and countSize set them for every path they
	 * visit.
	 */
	public void setCurrentEntry(String currentAction, String currentPath) {
		this.currentAction = currentAction;
		this.currentPath = currentPath;
	}

}
