package de.elrovik.backupdrive;

public class RestoreTask extends TransmissionTask {

	/**
	 * Created once super(...) has set up the task, so the worker's constructor can read job,
	 * handler, info and logger.
	 */
	protected RestoreWorker worker = new RestoreWorker(this);


	/**
	 * Constructs a RestoreTask to restore a backup from a remote location.
	 * <p>
	 * Initializes the task with the given RestoreJob and manual start flag,
	 * and sets the task type to RESTORE. This task is responsible for creating
	 * and executing the corresponding RestoreWorker that performs the actual restore process.
	 *
	 * @param restoreJob the RestoreJob to execute
	 * @param manuallyStarted true if the task is started manually, false otherwise
	 */
	public RestoreTask(RestoreJob restoreJob, boolean manuallyStarted) {
		super(restoreJob, TransmissionTaskType.RESTORE, manuallyStarted);
	}

}
