/*
 * Bundles one run of a job. It builds the logger, the mode-specific handler and the progress info
 * in that order. Once the handler reaches a terminal status, it closes the log and may delete it.
 */
package de.elrovik.backupdrive;

import java.io.File;

public class TransmissionTask {
	
	public final TransmissionTaskType type;
	public final TransmissionJob job;
	public final AbstractTransferHandler handler;
	public final TransferProcessInfo info;
	public final BackupLog logger;
	public TaskState state = TaskState.INITIALIZING;
	public final boolean manuallyStarted;
	
	public TransmissionTask(TransmissionJob job, TransmissionTaskType taskType, boolean manuallyStarted) {
		this.type = taskType;
		this.job = job;		
		// Must come before the handler, whose constructor copies task.logger. Type and job are
		// already set for the log name.
		this.logger = this.createLogger();
		this.handler = job.getLocation().getMode().createHandler(this);
		this.info = new TransferProcessInfo(this);
		this.state = TaskState.IDLE;
		this.manuallyStarted = manuallyStarted;
	}
	
	public void onStart() {
		
	}
	
	public void syncStatus() {
		handleStatus(this.handler.getStatus());
	}

	private BackupLog createLogger() {
		String setting = Settings.getSetting("logging.detailed");
		if(setting!=null && setting.equals("true")) {
			// Gives a name such as "<timestamp>_BACKUP_<job name>.log" in the log directory.
			String filename = TimeUtil.fileTimestamp(System.currentTimeMillis()) + "_" + this.type.toString() + "_" + this.job.getName() + ".log";
			File logfile = new File(LogCleaner.logDirectory + File.separator + filename);
			return new BackupLog(logfile);
		}
		return new BackupLog(); // Logger without File
	}
	
	public void handleStatus(TransferStatus status) {
		if(this.handler.isFinished()) {
			this.logger.close();
			
			// Failed runs always keep their log. Other runs lose it only when
			// logging.deletenonfailed is "true".
			if(status!=TransferStatus.FAILED) {
				/* Handle non-failed task  */
		
				String setting = Settings.getSetting("logging.deletenonfailed");
				if(setting!=null && setting.equals("true") && this.logger.getLogFile()!=null && this.logger.getLogFile().exists()) {
					this.logger.getLogFile().delete();
				}
			}
		}
	}	
}
