package de.elrovik.backupdrive;

/**
 * Lifecycle from WAITING through RUNNING and HALTED to COMPLETED, FAILED or CANCELED. Only leaving
 * a terminal state is blocked, by AbstractTransferHandler.
 */
public enum TransferStatus {

	/**
	 * If transmission task is running (uploading, downloading, moving...)
	 */
	RUNNING,
	
	/**
	 * If transmission is paused.
	 */
	HALTED,

	/**
	 * If task is waiting.
	 */
	WAITING,

	/**
	 * If task was successfully completed.
	 */
	COMPLETED,
	
	/**
	 * If task was not successfully completed.
	 */
	FAILED,
	
	/**
	 * If task was manually canceled.
	 */
	CANCELED;

	public String getLocalizedName() {
		// Key built from the lower-cased constant name, e.g. "text.transmissionstatus.halted".
		return Messages.translate("text.transmissionstatus." + this.toString().toLowerCase());
	}
	
	
	/**
	 * Status means transmission task is running (uploading, downloading, moving...)
	 * @return
	 */
	public boolean isRunning() {
		switch(this) {
			case RUNNING:
				return true;
			case HALTED:
			case WAITING:
			case COMPLETED:
			case FAILED:
			case CANCELED:
			default:
				return false;
		}
	}

	/**
	 * HALTED and WAITING are not terminal, so worker loops keep waiting through them.
	 */
	public boolean isTerminated() {
		switch(this) {
			case RUNNING:
				return false;
			case HALTED:
			case WAITING:
				return false;
			case COMPLETED:
			case FAILED:
			case CANCELED:
				return true;
			default:
				return false;
		}
	}
}
