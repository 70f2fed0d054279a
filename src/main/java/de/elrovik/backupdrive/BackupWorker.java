package de.elrovik.backupdrive;

import java.awt.TrayIcon;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Runs one backup job on its own thread. It copies every source entry below the job's target
 * directory, then saves a record of the run.
 */
class BackupWorker extends TransmissionThread {

	private String rootDirectory;
	private String backupDirectory;

	private final BackupTask backupTask;
	private final BackupJob backupJob;
	private final AbstractTransferHandler fileOperations;
	private final TransferProcessInfo transferStatistics;
	private final BackupLog logger;

	/**
	 * Constructs a BackupWorker to execute a backup task.
	 * <p>
	 * Initializes the worker with the given BackupTask, sets up references to the job,
	 * file operations handler, statistics, and logger, and starts the backup thread immediately.
	 *
	 * @param backupTask the BackupTask to be executed
	 */
	public BackupWorker(BackupTask backupTask)
	{
		super(backupTask);

		this.backupTask = backupTask;
		backupJob = (BackupJob) backupTask.job;
		fileOperations = backupTask.handler;
		transferStatistics = backupTask.info;
		logger = backupTask.logger;
		// start() stays last so the thread sees every final field already assigned.
		start();
	}

	/**
	 * Executes the backup process for the associated BackupJob.
	 * <p>
	 * This method performs the entire backup workflow, including:
	 * <ul>
	 * <li>Determining the root directory of the backup source</li>
	 * <li>Resolving the backup target directory</li>
	 * <li>Preparing the backup environment (connection, statistics initialization)</li>
	 * <li>Iterating over all source files and directories</li>
	 * <li>Copying files and directories to the remote backup location</li>
	 * <li>Updating transfer statistics and logging progress</li>
	 * <li>Validating target availability and content before starting</li>
	 * <li>Finalizing the backup, updating status, timestamps and records</li>
	 * </ul>
	 * <p>
	 * The backup is executed sequentially. Non-existing entries are skipped with a warning.
	 * Any read access failure or unsupported entry type results in a {@link BackupRunException}.
	 * <p>
	 * Upon successful completion, the backup task status is set to COMPLETED,
	 * transfer statistics are persisted in the database, and resources are released.
	 *
	 * @throws Exception if the backup process fails or any I/O operation encounters an error
	 */
	@Override
    public void doWork() throws Exception {

		// toRemotePath strips this prefix from every source path, so it must be set before
		// copying. It is null only for an empty source list, and startsWith throws on a null
		// root.
		rootDirectory = findRootDirectory(backupJob);
		logger.debug("RootDirectory is \"" + rootDirectory + "\"");

		// The job description holds the target directory, with placeholders filled in here.
		backupDirectory = Placeholders.replacePlaceholders(backupJob.getBackupDir());
		logger.debug("BackupDirectory is \"" + backupDirectory + "\"");

		waitUntilActive();

		// The connection is opened before the target check below, because that check goes through
		// the handler.
		prepare();
		transferStatistics.initBackup(backupJob);

		// Checks the target directory before any copy. A null path or a non-empty existing
		// directory aborts the run.
		prepareBackupDirectory();

		for (File file : backupJob.getSourceList().getFiles()) {

			waitUntilActive();

			// Missing entries are skipped, not failed. An entry that exists but is neither file
			// nor directory aborts the whole run.
			if (!file.exists()) {
				logger.warn("File or directory \"" + file.getAbsolutePath() + "\" doesn't exist! Ignore and skip it.");
				continue;
			}

			//Copy file
			if (file.isFile()) {
				copyFile(file.getAbsolutePath());

			//Copy directory and its files
			} else if (file.isDirectory()) {
				copyDirectory(file.getAbsolutePath());

			} else {
				logger.error("Failed to transfer \""
						+ file.getAbsolutePath() + "\"");
				throw new BackupRunException("Failed to transfer \""
						+ file.getAbsolutePath() + "\" !");
			}
		}

		logger.info("Backup transfer successfully compleated!");
		// Status must be COMPLETED before finish(), because the notification mail, the final entry
		// text and the tray message all read it.
		backupTask.handler.setStatus(TransferStatus.COMPLETED);

		//Compleate
		transferStatistics.endTimestamp = System.currentTimeMillis();
		// The record is saved only on this success path. The error path reaches finish() through
		// onError without saving one.
		saveBackupRecord();
		finish();
	}

	/**
	 * Copies a single file to the remote backup location.
	 * <p>
	 * This method ensures that the target parent directory exists before copying,
	 * creating it if necessary. After a successful copy, timestamps are applied
	 * if enabled and transfer statistics are updated accordingly.
	 *
	 * @param file the absolute path of the source file to copy
	 * @throws Exception if the file cannot be copied or the target directory cannot be created
	 */
	private void copyFile(String file) throws Exception {

		String target = toRemotePath(file);

		// Create parent directories before copying file
		String parent = PathUtils.getParent(target);

		// When existsDirectory reports false for the parent, createDirectory is tried and only its false
		// result aborts. Only this branch logs a created directory and counts it.
		if (!fileOperations.existsDirectory(parent)) {
			boolean createDirSuccess = fileOperations.createDirectory(parent);

			if (!createDirSuccess) {
				logger.error("Failed to create directory \"" + parent
						+ "\"!");
				throw new BackupRunException(
						"Failed to create directory '" + parent + "'!");
			}

			logger.info("Create directory \"" + parent + "\"");
			transferStatistics.directoriesDone++;
		}

		waitUntilActive();

		boolean success = fileOperations.copyFile(file, target);

		if (success) {
			logger.info("Copy file \"" + file + "\" -> \"" + target + "\"");
			// Bytes are counted from the local source size, not from the remote copy.
			transferStatistics.bytesDone += new File(file).length();
			transferStatistics.filesDone++;
			applyTimestamp(file, target);

		} else {
			logger.error("Copy file \"" + file + "\" -> \"" + target
					+ "\" failed!");
			throw new BackupRunException("Failed to copy '" + file + "' to '"
					+ target + "'!");
		}
	}

	/**
	 * Recursively copies a directory and its contents to the remote backup location.
	 * <p>
	 * If the directory does not exist on the target, it is created. Files and subdirectories
	 * are processed recursively. Timestamps are applied if enabled, and transfer statistics are updated.
	 *
	 * @param file the absolute path of the source directory to copy
	 * @throws Exception if the directory cannot be copied or accessed
	 */
	private void copyDirectory(String file) throws Exception {

		String target = toRemotePath(file);
		File local_file = new File(file);
		// File.listFiles returns null for an unreadable directory or an I/O error. Such a
		// directory is skipped with a warning and gets no target directory.
		File[] files = local_file.listFiles();

		//Skip if the directory content can't be listed
		if (files == null) {
			logger.warn("Directory \"" + local_file.getAbsolutePath()
					+ "\" has no file-list! Ignore and skip it.");
			return;
		}

		if (!fileOperations.existsDirectory(target)) {
			boolean success = fileOperations.createDirectory(target);

			if (!success) {
				logger.error("Failed to create directory \"" + target
						+ "\"!");
				throw new BackupRunException(
						"Failed to create directory '" + target + "'!");
			}

			logger.info("Create directory \"" + target + "\"");
			transferStatistics.directoriesDone++;
			// A timestamp is applied only to a directory handled in this branch, before its
			// children are copied.
			applyTimestamp(file, target);
		}

		waitUntilActive();

		for (File f : files) {

			waitUntilActive();

			//Copy file
			if (f.isFile()) {
				copyFile(f.getAbsolutePath());

			//Copy directory and its files
			} else if (f.isDirectory()) {
				copyDirectory(f.getAbsolutePath());

			} else {
				logger.error("Failed to transfer \""
						+ f.getAbsolutePath() + "\"");
				throw new BackupRunException("Failed to transfer \""
						+ f.getAbsolutePath() + "\" !");
			}
		}
	}

	/**
	 * Prepares the target backup directory before starting the transfer.
	 * <p>
	 * This method validates that the target backup directory exists on the
	 * remote system and is empty. If the directory does not exist, it is
	 * created. If the directory already contains files, the backup is aborted
	 * to prevent overwriting existing data.
	 *
	 * @throws Exception if the backup directory cannot be created, is not empty,
	 *                   or cannot be accessed
	 */
    private void prepareBackupDirectory() throws Exception {

		String dir = backupDirectory;

		//Check backupdirectory
		if (dir == null) {
			logger.error("Failed load backupdirectory from backupjob!");
			throw new BackupRunException("Failed to load backupdirectory from backupjob!");
		}

		// Separators are converted to the handler's own before the path is used in any handler
		// call.
		dir = PathUtils.replaceSeparators(dir, fileOperations.getSeparator());

		if (!fileOperations.existsDirectory(dir)) {
			boolean transmDirSuccess = fileOperations.createDirectory(dir);

			if (!transmDirSuccess) {
				logger.error("Failed to create directory \"" + dir
						+ "\"!");
				throw new BackupRunException("Failed to create backupdirectory!");
			}

			logger.info("Create directory \"" + dir + "\"");

		} else {

			// Reached when existsDirectory reports true. Any listed entry aborts, so a run never writes
			// into a directory that already holds data.
			if (fileOperations.listFiles(dir).length > 0) {
				logger.error("Backupdirectory \"" + dir + "\" isn't empty!");
				throw new BackupRunException("Backupdirectory isn't empty!");
			}
		}
	}

	/**
	 * Handles errors that occur during the backup process.
	 * <p>
	 * Ensures that the finish sequence is executed, logs unexpected exceptions,
	 * and shows a system tray notification indicating that the backup failed.
	 *
	 * @param e the exception that caused the error
	 */
	@Override
    public void onError(Exception e) {

		try {
			finish();
		} catch (Exception e1) {
			logger.error("Unknown error occurred: " + e1.getMessage());
			e1.printStackTrace();
		}

		// The tray message is shown even when finish() itself throws. finish() shows its own
		// message only for COMPLETED.
		showTrayMessage(Messages.translate("notificationtray.backup.failed",
                           new String[] {backupJob.getName()}),
                        "[" + e.getClass().getSimpleName() + "] "
                                   + e.getMessage(),
                       TrayIcon.MessageType.ERROR);
	}

	/**
	 * Prepares the backup execution context.
	 * <p>
	 * Updates the task state to {@code PREPARING}, records the start timestamp,
	 * initiates the connection to the remote system, and notifies the task
	 * that the backup process is starting. Once preparation is complete,
	 * the task state is set to {@code RUNNING}.
	 *
	 * @throws Exception if the connection to the remote system cannot be established
	 */
    private void prepare() throws Exception {
		// startTimestamp is taken before connecting, so the reported duration includes connection
		// time. A failed connect leaves PREPARING until finish() runs.
		task.state = TaskState.PREPARING;

		//Set start timestamp
		transferStatistics.startTimestamp = System.currentTimeMillis();

		//Open connection to remote location
		fileOperations.connect();

		//Start backup
		backupTask.onStart();
		task.state = TaskState.RUNNING;
	}


	/**
	 * Finalizes the backup execution.
	 * <p>
	 * Updates the task state to {@code CLOSING}, records the end timestamp if needed,
	 * sends notifications, disconnects from the remote system, synchronizes task status,
	 * updates global statistics, and saves them safely.
	 * <p>
	 * Sets the task state to {@code CLOSED} after cleanup, and optionally logs errors
	 * if the backup failed. Sends a tray notification if the backup completed successfully.
	 *
	 * @throws Exception if any error occurs during finalization
	 */
    private void finish() throws Exception {

		// Notifications go out before disconnecting, so the mail reflects the final status and
		// counters.
		task.state = TaskState.CLOSING;

		try {
			//Set endtimestamp, if not set
			if (transferStatistics.endTimestamp == -1) {
				transferStatistics.endTimestamp = System.currentTimeMillis();
			}


			//Send backup notifications
			sendNotifications();

			//Close connection to host
			fileOperations.disconnect();
			this.backupTask.syncStatus();

			// These totals are added on every finish(), including failed runs reached through
			// onError.
			Statistics.addInt("Backup", "performed_count", 1);
			Statistics.addLong("Backup", "bytes_transferred", transferStatistics.bytesDone);
			Statistics.addLong("Backup", "files_transferred", transferStatistics.filesDone);
			Statistics.addLong("Backup", "directories_transferred", transferStatistics.directoriesDone);
			Statistics.saveSafely();

		} catch (Exception e) {
			throw e;

		} finally {
			// CLOSED is set even when a step above throws. The exception still propagates.
			task.state = TaskState.CLOSED;
		}


		// A failed or cancelled run shows the last error class and message; a completed one shows
		// the completion label with the target directory.
		if (fileOperations.getStatus() != TransferStatus.COMPLETED) {
			//Add error info
			if (lastError != null) {
				task.info.setCurrentEntry(TransferProcessInfo.errorPrefix + "["
						+ lastError.getClass().getSimpleName() + "]",
						lastError.getMessage());
			}

		} else {
			transferStatistics.setCurrentEntry(
					TransferProcessInfo.completedBackupLabel, backupDirectory);
		}

		if(fileOperations.getStatus() == TransferStatus.COMPLETED) {
			showTrayMessage("BackupDrive", Messages.translate("notificationtray.backup.compleated", new String[] {backupJob.getName()}),
					TrayIcon.MessageType.INFO);
		}
	}

	private void sendNotifications() {

		//Send notification-mail
		boolean active = backupJob.isNotificationEnabled();
		// A sendOn of 1 mails only for a FAILED status and 2 always mails. Any other value only
		// logs an error.
		int sendOn = backupJob.getSendOn();
		String receiver = backupJob.getNotificationReceiver();
		String subject = backupJob.getNotificationSubject();
		String content = backupJob.getNotificationMessage();
		boolean attachLogs = backupJob.isAppendLog();

		// Placeholders are filled even when mail is disabled; only sending depends on the flag.
		content = Placeholders.replacePlaceholders(content);
		content = Placeholders.replace(content, "{status}", fileOperations.getStatus().getLocalizedName());
		content = Placeholders.replace(content, "{job_name}", task.job.getName());
		content = Placeholders.replace(content, "{transm_mode}", backupJob.getLocation().getMode().toString());
		content = Placeholders.replace(content, "{target_dir}", backupDirectory);
		content = Placeholders.replace(content, "{size_transf}", ByteFormat.format(transferStatistics.bytesDone, 3));
		content = Placeholders.replace(content, "{size_source}", ByteFormat.format(transferStatistics.totalSize, 3));
		content = Placeholders.replace(content, "{transf_perc}", transferStatistics.getPercentText() + " %");
		content = Placeholders.replace(content, "{count_dirs}", String.valueOf(transferStatistics.directoryCount));
		content = Placeholders.replace(content, "{count_files}", String.valueOf(transferStatistics.fileCount));
		content = Placeholders.replace(content, "{count_transf_dirs}", String.valueOf(transferStatistics.directoriesDone));
		content = Placeholders.replace(content, "{count_transf_files}", String.valueOf(transferStatistics.filesDone));
		content = Placeholders.replace(content, "{starttime}", TimeUtil.formatDateTime(transferStatistics.startTimestamp));
		content = Placeholders.replace(content, "{endtime}", TimeUtil.formatDateTime(transferStatistics.endTimestamp));
		// finish() has set endTimestamp by now. Example: 850 ms gives "850 ms", while 1000 ms or
		// more goes through formatDuration.
		long durationMs = transferStatistics.endTimestamp - transferStatistics.startTimestamp;
		String durationStr = "-";
		if (durationMs >= 1000) {
			durationStr = TimeUtil.formatDuration(durationMs);
		} else {
			durationStr = String.valueOf(durationMs) + " ms";
		}
		content = Placeholders.replace(content, "{duration}", durationStr);
		content = Placeholders.replace(content, "{duration_ms}", String.valueOf(durationMs));

		if (active) {
			logger.debug("Notification-Mail is enabled!");
			logger.debug("Sendon-Mode " + sendOn + " selected!");

			if (sendOn == 1) {

				if (backupTask.handler.getStatus() == TransferStatus.FAILED) {
					//Backup is failed
					logger.debug("Backup is failed, sending notification mail...");
					sendMail(receiver, subject, content, attachLogs);
				} else {
					//Success
					logger.debug("Backup was successful, sending no notification mail!");
				}

			} else if (sendOn == 2) {
				logger.debug("Send notification mail!");
				sendMail(receiver, subject, content, attachLogs);
			} else {
				logger.error("Send notification mail failed: Unknow SendOn Status!");
			}
		} else {
			logger.debug("Notification-Mail is disabled!");
		}
	}

    private void sendMail(String receiver, String subject, String content, boolean attachLogs) {

		Mail mailer = new Mail(receiver, subject, content);
		mailer.setLog(logger);

        //Attach logs
		if (attachLogs) {
			// The log is attached only when it exists as a regular file. Otherwise the mail is
			// sent without it.
			if (logger.getLogFile() != null && logger.getLogFile().exists()
					&& logger.getLogFile().isFile()) {

				mailer.setAttachedFile(logger.getLogFile());

			} else {
				logger.warn("Couldn't attach logfile, because creating logfiles is disabled!");
			}
		}

		// Mail failures are logged, not thrown, so finish() still disconnects and saves
		// statistics.
		try {
			mailer.send();

		} catch (Exception e) {
			logger.error("Sending notification-mail failed!", e);
		}
	}

	private void saveBackupRecord() throws Exception {
		// The record stores the log file's name, or null when runs write no detailed log.
		BackupRecord backupRecord = new BackupRecord(backupJob, -1, backupJob.getLocation(),
				logger.getLogFile() != null ? logger.getLogFile().getName() : null, rootDirectory, backupDirectory, transferStatistics);

		BackupRecordDatabase.saveRecord(backupRecord);
	}

	/*
	 * Maps a local source path to its path below the backup directory on the remote location.
	 */

	private String toRemotePath(String source) {
		String subdir;
		String pathRemote;

		// Only the leading root is cut off. Example: root "/home/u" and source
		// "/home/u/docs/a.txt" give subdir "/docs/a.txt".
		subdir = source.startsWith(rootDirectory) ? source.substring(rootDirectory.length()) : source;
		subdir = subdir.replace("\\", "/");
		subdir = PathUtils.ensureLeadingSeparator(subdir);

		pathRemote = backupDirectory + subdir;

		//Remove double slashes
		if (pathRemote.contains("//")) {
			// Example: a backup directory "/bk/" plus "/docs/a.txt" gives "/bk//docs/a.txt", which
			// becomes "/bk/docs/a.txt".
			pathRemote = pathRemote.replace("//", "/");
		}

		pathRemote = PathUtils.replaceSeparators(pathRemote, fileOperations.getSeparator());

		return pathRemote;
	}

	/**
	 * Returns depth of file/folder in a filesystem
	 *
	 * @param file the source file
	 * @return depth in integer
	 */
	private int pathDepth(File file) {

		// Starts at -1, so the depth is the separator count minus one. Example: "/home/u/docs" has
		// 3 separators and gives 2.
		int index = -1;
		String path = file.getAbsolutePath();

		for (int i = 0; i < path.length(); i++) {
			char ch = path.charAt(i);
			if (ch == '\\' || ch == '/') {
				index++;
			}
		}

		return index;
	}


	/**
	 * Returns the parent of the shallowest source directory, treating a file as its parent
	 * directory. Returns null for an empty source list.
	 */
	private String findRootDirectory(BackupJob backupjob) {

		// Create ArrayList and fill with the source elements
		ArrayList<File> source_list = new ArrayList<File>();
		for (File file : backupjob.getSourceList().getFiles()) {
			source_list.add(file);
		}

		// Create rankingsystem for the source paths
		HashMap<File, Integer> rank_list = new HashMap<File, Integer>();
		for (File de : source_list) {

			// A file is ranked by its parent directory.
			if (de.isFile()) {
				de = de.getParentFile();
			}

			// Sources sharing a directory collapse into one key.
			rank_list.put(de, pathDepth(de));
		}

		// Find the smallest ranking
		int smallestRank = Integer.MAX_VALUE;
		int count = 0;
		ArrayList<File> current_smallest = new ArrayList<File>();
		for (File file : rank_list.keySet()) {
			int dirIndexRank = rank_list.get(file);

			// If there are multiple smallest rankings in the list
			if (dirIndexRank == smallestRank) {
				smallestRank = dirIndexRank;
				count++;
				current_smallest.add(file);
			}

			// If the rank is smaller than the smallest rank, set the new smallest rank and reset count
			if (dirIndexRank < smallestRank) {

				smallestRank = dirIndexRank;
				count = 0;
				current_smallest.clear();
				current_smallest.add(file);
			}
		}

		// If there aren't multiple/more than 1 arraylist elements with smallest points, then the elements parent is the backupjob path
		// Look if all smallest points elements have the same parent!
		if (current_smallest.size() > 0) {

			// If there is only 1 smallest root, then the parent element is the job folder
			if (count == 0) {
				// Example: "/home/u/docs" (depth 2) alone gives "/home/u". A lone "/home/u/a.txt"
				// ranks its parent "/home/u" (depth 1) and gives "/home".
				return current_smallest.get(0).getParent();

				// If there are multiple smallest roots, just look if they have the same parent
			} else {
				String last_path = null;
				for (File f : current_smallest) {

					// Set the first parent
					if (last_path == null) {
						last_path = f.getParent();
					}

					// Check if all parent elements are the same
					if (last_path.equals(f.getParent())) {
						last_path = f.getParent();
					} else {
						// Differing parents are only reported on stderr, and the run continues.
						System.err.println("GetRootDir->MPD: Verzeichnisse stimmen nicht \u00fcberein!");
					}
				}

				// Which entry comes first follows HashMap iteration order.
				return current_smallest.get(0).getParent();
			}

		} else {
			return null;
		}
	}

	private boolean applyTimestamp(String file, String target) {
		boolean enabled = false;
		final String setting = Settings.getSetting("transmission.overtake_modifytimestamp");

		if (setting != null && setting.equalsIgnoreCase("true")) {
			enabled = true;
		}

		if (enabled) {
			final long timestamp = new File(file).lastModified();

			// File.lastModified returns 0 for a missing file or an I/O error. Values up to 1000 ms
			// count as no timestamp and return false.
			if (timestamp > 1000L) {
				fileOperations.setLastModified(target, timestamp);
				return true;

			} else {
				return false;
			}

		} else {
			// With the setting off, the result is still true.
			return true;
		}
	}

	private void showTrayMessage(String title, String message,
			TrayIcon.MessageType messageType) {

		// Without a system tray, messages are silently dropped.
		if (Launcher.systemTray != null) {
			Launcher.systemTray.showNotification(title, message, messageType);
		}
	}
}
