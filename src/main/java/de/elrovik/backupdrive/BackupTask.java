/*
 * Backup-type task. Its worker field is initialised after the base constructor has set up the
 * handler and info.
 */
package de.elrovik.backupdrive;

public class BackupTask extends TransmissionTask {

	public BackupTask(BackupJob job, boolean manuallyStarted) {
		super(job, TransmissionTaskType.BACKUP, manuallyStarted);
	}
	
	public BackupWorker worker = new BackupWorker(this);
}
