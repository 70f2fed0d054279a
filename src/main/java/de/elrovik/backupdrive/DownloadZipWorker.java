package de.elrovik.backupdrive;

import java.io.File;

import net.lingala.zip4j.exception.ZipException;

/**
 * Downloads one backup into a local temp directory, packs it into a zip file, then removes the
 * temp directory.
 */
class DownloadZipWorker extends TransmissionThread {

	private String tempDirectory;
	private String zipPath;
	private String sourceDirectory;

	private final DownloadZipTask downloadZipTask;
	private final RestoreJob downloadZipJob;
	private final AbstractTransferHandler fileOperations;
	private final TransferProcessInfo transferStatistics;
	private final BackupLog logger;

	private LocalTransfer deleter;

	/**
	 * Constructs a DownloadZipWorker to execute a ZIP export task.
	 * <p>
	 * Initializes the worker with the given DownloadZipTask, sets up references to the job,
	 * file operations handler, statistics, and logger, and starts the worker thread.
	 *
	 * @param downloadZipTask the DownloadZipTask to be executed
	 */
	public DownloadZipWorker(DownloadZipTask downloadZipTask) {
		super(downloadZipTask);

		this.downloadZipTask = downloadZipTask;
		downloadZipJob = (RestoreJob) downloadZipTask.job;
		fileOperations = downloadZipTask.handler;
		transferStatistics = downloadZipTask.info;
		logger = downloadZipTask.logger;
		start();
	}

	/**
	 * Executes the download-as-ZIP process for the associated RestoreJob.
	 * <p>
	 * This method performs the full workflow of downloading a backup from a remote location
	 * to a temporary directory and compressing it into a ZIP file:
	 * <ul>
	 * <li>Creates a unique temporary directory for the download.</li>
	 * <li>Copies all files and directories from the source to the temporary directory.</li>
	 * <li>Packs the temporary directory into a ZIP archive using {@link ZipArchive}.</li>
	 * <li>Deletes the temporary directory after ZIP creation.</li>
	 * <li>Updates transfer statistics and logs progress.</li>
	 * <li>Finalizes the task, updates status and timestamps, and saves statistics.</li>
	 * </ul>
	 * <p>
	 * The worker waits until the task becomes active before starting and ensures that
	 * all operations are executed sequentially.
	 * Read or IO errors result in a {@link BackupRunException}.
	 *
	 * @throws Exception if any I/O error occurs during download, packing, or cleanup
	 */
	@Override
    public void doWork() throws Exception {

		// Millisecond time plus job name keeps runs apart, e.g. "ZipDownload_<millis>_<job name>"
		// under BackupDrive.tempDir.
		tempDirectory = BackupDrive.tempDir + File.separator + "ZipDownload_" + System.currentTimeMillis() + "_" + downloadZipJob.getName();
		// For this job, getRootDirectory holds the zip file path and getBackupDir holds the
		// remote backup directory.
		zipPath = downloadZipJob.getRootDirectory();
		// Without a trailing separator, joins add exactly one separator and toTempPath strips the
		// prefix cleanly.
		sourceDirectory = PathUtils.removeTrailingSeparator(downloadZipJob.getBackupDir());

		waitUntilActive();

		prepare();
		transferStatistics.initRestore(downloadZipJob);

		checkBackupDirectoryExists();

		//Create temp directory
		File tempDir = new File(tempDirectory);

		// mkdirs returns false when the directory already exists, so a name clash aborts the run.
		if (tempDir.mkdirs()) {
			logger.info("Temp directory \"" + tempDirectory + "\" created!");

		} else {
			logger.error("Creating temp directory \"" + tempDirectory + "\" failed!");
			throw new BackupRunException("Failed to create demp directory \"" + tempDirectory + "\"!");
		}


		//Download files from backup to temp directory
		for (String de : fileOperations.listFiles(sourceDirectory)) {

			// listFiles yields names relative to sourceDirectory, which are joined with the
			// handler's separator below.
			waitUntilActive();

			//Add path before de
			de = sourceDirectory + fileOperations.getSeparator() + de;

			//Copy File
			if (fileOperations.isFile(de)) {
				copyFile(de);

				//Copy Directory
			} else if (fileOperations.isDirectory(de)) {
				copyDirectory(de);

			} else {
				logger.error("Failed to transfer \""
						+ de + "\"");
				throw new BackupRunException("Failed to transfer "
						+ de + " !");
			}
		}

		//Check the backup directory again
		checkBackupDirectoryExists();

		//Pack temp directory into zip file
		logger.info("Pack files into a zip file!");
		// The source is checked again after download, right before packing. Only ZipException is
		// turned into BackupRunException.
		try {
			ZipArchive zipFile = new ZipArchive(new File(zipPath));
			zipFile.addDirectoryContents(new File(tempDirectory));

		} catch (ZipException e) {
			logger.error("Creating zip-file \"" + zipPath + "\" failed!");
			throw new BackupRunException("Failed to create zip-file \"" + zipPath + "\"!");
		}


		//Delete temp directory
		logger.info("Deleting temp directory \"" + tempDirectory + "\"...");

		// The temp directory is removed only after the zip is written. A failing delete aborts the
		// run even though the zip already exists.
		if (new File(tempDirectory).exists()) {
			LocalTransfer localDeleteTransmission = new LocalTransfer(task);

			if (localDeleteTransmission.deleteDirectory(tempDirectory)) {
				logger.info("Temp directory \"" + tempDirectory + "\" deleted!");

			} else {

				logger.error("Failed to delete temp directory \""
						+ tempDirectory + "\"!");
				throw new BackupRunException(
						"Failed to delete temp directory \""
								+ tempDirectory + "\"!");
			}
		}

		logger.info("Backup successfully exportet as ZIP-file!");
		// COMPLETED is set only after cleanup, so a leftover temp directory keeps the run failed.
		downloadZipTask.handler.setStatus(TransferStatus.COMPLETED);

		//Compleate
		transferStatistics.endTimestamp = System.currentTimeMillis();
		finish();
	}

	/**
	 * Downloads a single file from the remote backup location and copies it to the temporary directory.
	 * <p>
	 * The file is moved to a temporary directory for packing into a ZIP. After a successful copy,
	 * transfer statistics are updated and timestamps are applied if enabled.
	 *
	 * @param file the absolute path of the remote file to download
	 * @throws Exception if the file cannot be copied or accessed
	 */
	private void copyFile(String file) throws Exception {

		String target = toTempPath(file);
		boolean success = fileOperations.downloadFile(file, target);

		if (success) {
			logger.info("Copy file \"" + file + "\" -> \"" + target + "\"");
			// Bytes are counted from the downloaded local file.
			transferStatistics.bytesDone += new File(target).length();
			transferStatistics.filesDone++;
			applyTimestamp(file, new File(target));

		} else {
			logger.error("Copy file \"" + file + "\" -> \"" + target
					+ "\" failed!");
			throw new BackupRunException("Failed to copy '" + file + "' to '"
					+ target + "'!");
		}
	}

	/**
	 * Downloads a directory and its contents from the remote backup location to the temporary directory.
	 * <p>
	 * If a directory already exists and is part of the source list, it is deleted before copying.
	 * The directory and its files are copied recursively, and timestamps are applied if enabled.
	 *
	 * @param file the absolute path of the remote directory to download
	 * @throws Exception if the directory cannot be copied or accessed
	 */
	private void copyDirectory(String file) throws Exception {

		//Delete old folder, if exist
		String target = toTempPath(file);
		File targetFile = new File(target);

		// An existing temp directory is deleted only when the job's source list names that exact
		// local path.
		if (targetFile.exists() && targetFile.isDirectory()
				&& downloadZipJob.getSourceList() != null && downloadZipJob.getSourceList().containsPath(target)) {

			logger.info("Delete directory \""
					+ target + "\"!");

			// Created once and reused across the recursion.
			if (deleter == null) {
				deleter = new LocalTransfer(this.downloadZipTask);
			}

			deleter.deleteDirectory(target);
		}

		//Create directory if not exist
		if (!targetFile.exists() && !targetFile.isDirectory()) {
			// A directory is counted and stamped only when created here.
			boolean success = targetFile.mkdirs();

			if (!success) {
				logger.error("Failed to create directory \"" + target
						+ "\"!");
				throw new BackupRunException(
						"Failed to create directory '" + target + "'!");
			}

			logger.info("Create directory \"" + target + "\"");
			transferStatistics.directoriesDone++;
			applyTimestamp(file, targetFile);
		}

		waitUntilActive();

		//Copy subfiles
		for (String fileName : fileOperations.listFiles(file)) {

			waitUntilActive();

			String path = file + fileOperations.getSeparator() + fileName;
			//Copy File
			if (fileOperations.isFile(path)) {
				copyFile(path);

				//Copy Directory
			} else if (fileOperations.isDirectory(path)) {
				copyDirectory(path);

			} else {
				// The abort message names only the entry, not its full path.
				logger.error("Failed to transfer \""
						+ fileName + "\"");
				throw new BackupRunException("Failed to transfer "
						+ fileName + " !");
			}
		}
	}

	/**
	 * Checks the existence of the backup source directory.
	 * <p>
	 * Ensures that the backup directory exists and is accessible before beginning the download process.
	 * Throws a {@link BackupRunException} if the directory cannot be found.
	 *
	 * @throws Exception if the backup directory does not exist or cannot be accessed
	 */
	private void checkBackupDirectoryExists() throws Exception {

		// A false existsDirectory result is treated as the backup being absent.
		if (!fileOperations.existsDirectory(sourceDirectory)) {
			throw new BackupRunException("Backup in directory \""
					+ sourceDirectory + "\" not found!");
		}
	}

	/**
	 * Handles errors that occur during the download and ZIP export process.
	 * <p>
	 * Attempts to finish the worker cleanly and logs any unexpected exceptions.
	 *
	 * @param e the exception that caused the error
	 */
	@Override
    public void onError(Exception e) {

		try {
			finish();
		} catch (Exception e1) {
			logger.error("Unknown error occurred: " + e1.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Prepares the context for download execution.
	 * <p>
	 * Updates the task state to {@code PREPARING}, records start timestamp,
	 * connects to the remote location, and notifies the task that the operation
	 * is starting. Sets task state to {@code RUNNING} once ready.
	 *
	 * @throws Exception if an I/O error occurs during connection or preparation
	 */
	private void prepare() throws Exception {
		task.state = TaskState.PREPARING;

		//Set start timestamp
		transferStatistics.startTimestamp = System.currentTimeMillis();

		//Open connection to remote location
		fileOperations.connect();

		//Start backup
		downloadZipTask.onStart();
		task.state = TaskState.RUNNING;
	}

	/**
	 * Finalizes the download and ZIP export process.
	 * <p>
	 * Updates the task state to {@code CLOSING}, records the end timestamp if needed,
	 * disconnects from the remote system, synchronizes task status, updates global
	 * statistics, and saves them safely. Sets task state to {@code CLOSED} after completion.
	 * <p>
	 * If the operation failed, logs error details and sets the task status accordingly.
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
			downloadZipTask.syncStatus();

			// Zip exports are counted under the Restore totals.
			Statistics.addInt("Restore", "performed_count", 1);
			Statistics.addLong("Restore", "bytes_transferred", transferStatistics.bytesDone);
			Statistics.addLong("Restore", "files_transferred", transferStatistics.filesDone);
			Statistics.addLong("Restore", "directories_transferred", transferStatistics.directoriesDone);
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
					TransferProcessInfo.completedDownloadZipLabel, sourceDirectory);
		}
	}

	private String toTempPath(String source) {
		// Example, with "/" as separator: source "/bk/x/docs/a.txt" and sourceDirectory "/bk/x"
		// give tempDirectory + "/docs/a.txt".
		source = PathUtils.replaceSeparators(source, File.separatorChar);
		String dif = source.substring(sourceDirectory.length());

		return tempDirectory + dif;
	}

	private boolean applyTimestamp(String file, File target) {
		boolean enabled = false;
		final String setting = Settings.getSetting("transmission.overtake_modifytimestamp");

		if (setting != null && setting.equalsIgnoreCase("true")) {
			enabled = true;
		}

		if (enabled) {
			final long timestamp = fileOperations.getLastModified(file);

			// The time comes from the remote file, and values up to 1000 ms count as no timestamp.
			if (timestamp > 1000) {
				target.setLastModified(timestamp);
				return true;

			} else {
				return false;
			}

		} else {
			return true;
		}
	}
}
