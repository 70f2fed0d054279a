package de.elrovik.backupdrive;

/**
 * Removes the contents of one remote backup directory, then removes its database record.
 */
class DeleteWorker extends TransmissionThread {

	private String backupPath;

	private final DeleteTask deleteTask;
	private final SimpleJob deleteJob;
	private final AbstractTransferHandler fileOperations;
	private final TransferProcessInfo transferStatistics;
	private final BackupLog logger;

	/**
	 * Constructs a DeleteWorker to execute a delete task.
	 * <p>
	 * Initializes the worker with the given DeleteTask, sets up references to the job,
	 * file operations handler, statistics, and logger, and starts the delete thread immediately.
	 *
	 * @param deleteTask the DeleteTask to be executed
	 */
	public DeleteWorker(DeleteTask deleteTask) {
		super(deleteTask);

		this.deleteTask = deleteTask;
		deleteJob = (SimpleJob) deleteTask.job;
		fileOperations = deleteTask.handler;
		transferStatistics = deleteTask.info;
		logger = deleteTask.logger;
		start();
	}


	/**
	 * Executes the delete process for the associated DeleteTask.
	 * <p>
	 * This method performs the full workflow of a deletion operation on a remote location:
	 * <ul>
	 * <li>Retrieves the backup path from the DeleteJob description.</li>
	 * <li>Waits until the task is active and prepares the file transfer handler by connecting to the remote location.</li>
	 * <li>Ensures the backup directory exists.</li>
	 * <li>Iterates through all files and directories in the backup path.</li>
	 * <li>Deletes files using {@link #deleteFile(String)} and directories using {@link #deleteDirectory(String)}.</li>
	 * <li>Logs progress.</li>
	 * <li>Removes the backup record from the database.</li>
	 * <li>Cleanly disconnects from the remote host and logs completion metrics.</li>
	 * </ul>
	 * <p>
	 * All operations are executed sequentially.
	 * Unsupported entry types result in a {@link BackupRunException}.
	 *
	 * @throws Exception if the delete process fails or any I/O operation encounters an error
	 */
	@Override
    public void doWork() throws Exception {

		// For a delete job, the description holds the remote backup path.
		backupPath = deleteJob.getBackupDir();

		waitUntilActive();

		prepare();


		checkBackupDirectoryExists();

		//Start deleting
		for (String de : fileOperations.listFiles(backupPath)) {

			// listFiles yields names relative to backupPath. The trailing separator is dropped
			// before joining, so exactly one separator separates them.
			waitUntilActive();

			//Add path before de
			de = PathUtils.removeTrailingSeparator(backupPath) + fileOperations.getSeparator() + de;


			//Delete File
			if (fileOperations.isFile(de)) {
				deleteFile(de);

				//Delete Directory
			} else if (fileOperations.isDirectory(de)) {
				deleteDirectory(de);

			} else {
				// An entry that reports neither isFile() nor isDirectory() aborts the run, and
				// later entries are left in place.
				logger.error("Failed to delete \""
						+ de + "\"");
				throw new BackupRunException("Failed to delete "
						+ de + " !");
			}
		}

		logger.info("Backup successfully deleted!");
		// COMPLETED is set before finish(), so the final entry shows the completion label instead
		// of error info.
		deleteTask.handler.setStatus(TransferStatus.COMPLETED);

		//Compleate
		transferStatistics.endTimestamp = System.currentTimeMillis();

		// The record is removed only after every entry was deleted. Any failure on the way keeps
		// it.
		deleteBackupRecord();
		finish();
	}

	/**
	 * Deletes a single file from the remote backup location.
	 * <p>
	 * Attempts to delete the specified file using the file operations handler.
	 * Logs success or failure and throws a {@link BackupRunException} if the deletion fails.
	 *
	 * @param file the absolute path of the file to delete
	 * @throws Exception if the file cannot be deleted
	 */
	private void deleteFile(String file) throws Exception {

		//Delete file
		waitUntilActive();

		boolean success = fileOperations.deleteFile(file);

		if (success) {
			logger.info("Delete file \"" + file + "\"");

		} else {
			logger.error("Delete file \"" + file + "\" failed!");
			throw new BackupRunException("Failed to delete '" + file + "'!");
		}
	}

	/**
	 * Deletes a directory and all its contents from the remote backup location.
	 * <p>
	 * Attempts to delete the specified directory using the file operations handler.
	 * Logs success or failure and throws a {@link BackupRunException} if the deletion fails.
	 *
	 * @param file the absolute path of the directory to delete
	 * @throws Exception if the directory cannot be deleted
	 */
	private void deleteDirectory(String file) throws Exception {

		//Delete directory
		waitUntilActive();

		boolean success = fileOperations.deleteDirectory(file);

		if (success) {
			logger.info("Delete directory \"" + file + "\"");

		} else {
			logger.error("Delete directory \"" + file + "\" failed!");
			throw new BackupRunException(
					"Failed to delete directory '" + file + "'!");
		}
	}

	/**
	 * Checks the backup path before starting the deletion process.
	 * <p>
	 * Verifies that the backup directory exists on the remote file system using
	 * the file operations handler. If it is not found, a {@link BackupRunException} is thrown.
	 *
	 * @throws Exception if the backup directory cannot be found
	 */
	private void checkBackupDirectoryExists() throws Exception {

		// A false existsDirectory result is treated as the backup being absent, and nothing is deleted.
		if (!fileOperations.existsDirectory(backupPath)) {
			throw new BackupRunException("Backup in directory \"" + backupPath
					+ "\" not found!");
		}
	}

	/**
	 * Handles errors that occur during the delete process.
	 * <p>
	 * Attempts to finish the current worker cleanly and logs any unexpected exceptions.
	 *
	 * @param e the exception that caused the error
	 */
	@Override
    public void onError(Exception e) {

		try {
			// Only finishes; a failed delete shows no tray message.
			finish();
		} catch (Exception e1) {
			logger.error("Unknown error occurred: " + e1.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Prepares the delete execution context.
	 * <p>
	 * Updates the task state to {@code PREPARING}, records the start timestamp,
	 * establishes a connection to the remote system via the file operations handler,
	 * notifies the delete task that the process is starting, and updates the task state to {@code RUNNING}.
	 *
	 * @throws Exception if the connection cannot be established or preparation fails
	 */
	private void prepare() throws Exception {
		// startTimestamp is taken before connecting, so the duration includes connection time.
		task.state = TaskState.PREPARING;

		//Set start timestamp
		transferStatistics.startTimestamp = System.currentTimeMillis();

		//Open connection to remote location
		fileOperations.connect();

		//Start backup
		deleteTask.onStart();
		task.state = TaskState.RUNNING;
	}


	/**
	 * Finalizes the delete process.
	 * <p>
	 * This method performs cleanup and state finalization for the worker:
	 * <ul>
	 * <li>Sets the end timestamp if not already set.</li>
	 * <li>Disconnects from the remote location via the file operations handler.</li>
	 * <li>Synchronizes task status with the delete task.</li>
	 * <li>Updates global statistics and saves them safely.</li>
	 * <li>Sets the task state to CLOSED after completion.</li>
	 * </ul>
	 * If the backup failed, logs the error details; otherwise, records the completion message.
	 *
	 * @throws Exception if an I/O error occurs during finalization
	 */
	private void finish() throws Exception {

		task.state = TaskState.CLOSING;

		try {
			//Set endtimestamp, if not set
			if (transferStatistics.endTimestamp == -1) {
				transferStatistics.endTimestamp = System.currentTimeMillis();
			}


			//Close connection to host
			fileOperations.disconnect();
			deleteTask.syncStatus();

			// Deletions track only a run count, with no byte or file totals.
			Statistics.addInt("Delete", "performed_count", 1);
			Statistics.saveSafely();

		} catch (Exception e) {
			throw e;

		} finally {
			task.state = TaskState.CLOSED;
		}


		if (fileOperations.getStatus() != TransferStatus.COMPLETED) {
			//Add error info
			if (lastError != null) {
				task.info.setCurrentEntry(TransferProcessInfo.errorPrefix + "["
						+ lastError.getClass().getSimpleName() + "]",
						lastError.getMessage());
			}

		} else {
			transferStatistics.setCurrentEntry(
					TransferProcessInfo.completedDeleteLabel, backupPath);
		}
	}

	/**
	 * Updates the database record for the deleted job.
	 * <p>
	 * Calls {@link BackupRecordDatabase#deleteRecord} with the ID of the
	 * {@link SimpleJob} to remove its corresponding entry from the database.
	 *
	 * @throws Exception if an error occurs while deleting the database record
	 */
	private void deleteBackupRecord() throws Exception {
		BackupRecordDatabase.deleteRecord(deleteJob.getId());
	}
}
