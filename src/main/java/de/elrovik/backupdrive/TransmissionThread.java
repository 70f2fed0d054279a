package de.elrovik.backupdrive;

/**
 * Repeats doWork on its own thread until the handler is terminal, idling while the status is not
 * RUNNING. Once the handler is terminal, waitUntilActive throws, so the work stops there.
 */
public abstract class TransmissionThread implements Runnable {
	
	private Thread thread = null;
	public final TransmissionTask task;
	public Exception lastError = null;
	
	protected TransmissionThread(TransmissionTask task) {
		this.task = task;
		this.thread = new Thread(this);
		thread.setName(task.getClass().getSimpleName() + " - " + task.job.getName());
	}
	
	public void start() {
		thread.start();
	}
	
	public void interruptThread() {
		thread.interrupt();
	}
	
	public boolean isThreadAlive() {
		return thread.isAlive();
	}
	
	@Override
	public void run() {
		try {
			// Each pass sleeps 500 ms. Pause and cancel take effect where doWork calls
			// waitUntilActive.
			while(!task.handler.isFinished()) {
				
				waitUntilActive();
				
				doWork();
				
				sleepBriefly();
		    }
		} catch (Exception e) {
			// Any exception ends the loop and sets FAILED (ignored if already terminal). It is
			// kept in lastError and passed to onError.
			task.handler.setStatus(TransferStatus.FAILED);
			System.err.println("Error in TransmisssionThread: [" + e.getClass().getSimpleName() +  "] " + e.getMessage());
			this.lastError = e;
			e.printStackTrace();
			onError(e);
		}
	}
	
	public abstract void doWork() throws Exception;
	
	public abstract void onError(Exception e);
	
	private void sleepBriefly() {
		
		/* Normal pause */
		try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
	}

	
	public void waitUntilActive() throws BackupRunException {
		while (!task.handler.isActive()) {
			// A cancelled or failed task never runs again; the exception ends the work through onError.
			if (task.handler.isFinished())
				throw new BackupRunException(task.handler.getStatus().getLocalizedName());
			try {
	            // An interrupt is only printed and the wait goes on, so interruptThread alone does
	            // not stop this loop.
	            Thread.sleep(500);
	        } catch (InterruptedException e) {
	            e.printStackTrace();
	        }
		}
	}
}
