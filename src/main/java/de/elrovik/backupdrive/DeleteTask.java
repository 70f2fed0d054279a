/*
 * Constructing this task sets up a DELETE transmission task for the job and immediately starts a
 * DeleteWorker thread on it.
 */
package de.elrovik.backupdrive;

public class DeleteTask extends TransmissionTask {

	/**
	 * Field initializers run after the super constructor returns, so the worker thread is started
	 * while this constructor is still running.
	 */
	protected DeleteWorker worker = new DeleteWorker(this);


	public DeleteTask(SimpleJob deleteJob, boolean manuallyStarted) {
		super(deleteJob, TransmissionTaskType.DELETE, manuallyStarted);
	}
}
