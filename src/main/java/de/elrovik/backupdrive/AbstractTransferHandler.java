/*
 * Base for location-specific transfer back ends. Subclasses supply connecting and the file and
 * directory operations, while this class owns the transfer status it shares with the owning task.
 * Every status change goes through setStatus. It ignores changes once the status is terminal,
 * tells the subclass hook and then the task's progress info, and closes the task when the status
 * becomes CANCELED.
 */
package de.elrovik.backupdrive;

public abstract class AbstractTransferHandler {

	
	protected final TransmissionTask task;
	
	public AbstractTransferHandler(TransmissionTask task) {
		this.task = task;
		
		// Copied from the task, so the task's logger must already be set when a handler is
		// constructed.
		this.logger = task.logger;
	}
	
	/*
	 *    D A T A
	 */
	private TransferStatus status = TransferStatus.WAITING;
	
	public BackupLog logger;
	
	
	
	/*
	 *    A B S T R A C T    M E T H O D S 
	 */
	
	public abstract void onStatusChanged(TransferStatus from, TransferStatus to); 
	
	public abstract void connect() throws Exception;
	
	public abstract void disconnect() throws Exception;
	
	public abstract boolean copyFile(String sourcefile, String targetpath) throws Exception;
	
	public abstract boolean downloadFile(String sourcefile, String targetpath) throws Exception;
	
	public abstract boolean createDirectory(String path) throws Exception;
	
	public abstract boolean deleteFile(String path) throws Exception;
	
	public abstract boolean deleteDirectory(String path) throws Exception;
	
	public abstract boolean existsDirectory(String path) throws Exception;
	
	public abstract boolean existsFile(String path) throws Exception;
	
	public abstract boolean isFile(String path) throws Exception;
	
	public abstract boolean isDirectory(String path) throws Exception;
	
	public abstract String[] listFiles(String path) throws Exception;
	
	public abstract boolean setLastModified(String file, long time);
	
	public abstract long getLastModified(String path);
	
	public abstract char getSeparator();

	
	/*
	 *   M E T H O D S 
	 */
	
	/**
	 * Sets the status and notifies the handler and the process info.
	 * @param status
	 */
	long lastStartTime = 0;
	/**
	 * TransmissionTask assigns task.info only after the handler is built, so this must not be
	 * called from a handler constructor.
	 */
	public void setStatus(TransferStatus status) {
		if(this.status.isTerminated())
		{
			/* Protect terminated status. */
						logger.debug("Set status from \"" + this.status.toString() + "\" to \"" + status.toString() + "\" cancelled! (already terminated)");
			return;
		}
		if(status==TransferStatus.RUNNING) {
			// Every change to RUNNING resets this clock, including a resume from HALTED, so the
			// COMPLETED message reports only the last running stretch.
			lastStartTime = System.currentTimeMillis();
		}
		if(status==TransferStatus.COMPLETED) {
			System.err.print("======================================================\n"
					+ "Die \u00dcbertragung von dauerte " + (System.currentTimeMillis() - lastStartTime) + " ms!\n"
					+ "======================================================\n");
		}
		TransferStatus statusbefore = this.status;
		
		logger.debug("Set status from \"" + statusbefore.toString() + "\" to \"" + status.toString() + "\"");
		this.status = status;
		// The subclass hook runs before the progress info, and both receive the same before/after
		// pair.
		onStatusChanged(statusbefore, status);
		this.task.info.onStatusChanged(statusbefore, status);
		
		// Only a cancel closes the task here; COMPLETED and FAILED leave the task state unchanged.
		if(status==TransferStatus.CANCELED)
			this.task.state = TaskState.CLOSED;
	}
	
	public TransferStatus getStatus() {
		return this.status;
	}
	
	public boolean isActive() {
		return this.status.isRunning();
	}
	
	public boolean isFinished() {
		return this.status.isTerminated();
	}
}
