package de.elrovik.backupdrive;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Worker implementation to restore the files of a {@link RestoreJob} in a {@link RestoreTask}.
 *
 */
class RestoreWorker extends TransmissionThread {
    /**
     * restoreRoot and backupDir are read from the job in doWork, not in the constructor, so they
     * stay null until the worker thread starts running.
     */
    private String restoreRoot, backupDir;
    private final RestoreTask restoreTask; //Reference to the restore task as %RestoreTask.
    private final RestoreJob job; //Reference to the restored job.
    private final AbstractTransferHandler transferHandler; //Transfer handler reference.
    private final TransferProcessInfo statistics; //Transmission run statistics.
    private final BackupLog log; //Run log

    private LocalTransfer directoryDeleter;

    /**
     * Initializes a new RestoreWorker and launches its processing immediately.
     *
     * @param restoreTask reference to the restoring task.
     */
    public RestoreWorker(RestoreTask restoreTask) {
        //Get task information
        super(restoreTask);
        // Every field must be assigned before start() below, because the started thread reads
        // them. Moving start() above these lines would let doWork see null references.
        this.restoreTask = restoreTask;
        this.job = (RestoreJob) restoreTask.job;
        this.transferHandler = restoreTask.handler;
        this.statistics = restoreTask.info;
        this.log = restoreTask.logger;

        //Run immediately
        this.start();
    }

    /**
     * Restores the job's files as a %RestoreTask.
     *
     * @throws Exception when a critical error occurs
     */
    @Override
    public void doWork() throws Exception {
        //Get the root directory
        this.restoreRoot = this.job.getRootDirectory();
        // The trailing separator is removed so that joining with getSeparator() adds exactly one
        // separator, e.g. "/bak/" becomes "/bak" and then "/bak/docs".
        this.backupDir = PathUtils.removeTrailingSeparator(this.job.getBackupDir());

        //Wait to "start"
        waitUntilActive();

        //Prepare the restore (pre-work)
        prepareRestore();

        //Initialize statistical data
        this.statistics.initRestore(this.job);

        // Checks that the backup directory is available before any file is copied. If it is not,
        // the restore is aborted with nothing written locally.
        checkBackupDirectoryExists();

        //Iterate through all root-level files
        for (String source : this.transferHandler.listFiles(this.backupDir)) {

            //Wait to "start"
            waitUntilActive();
            //Convert backup directory to full file path, e.g. '/htdocs/index.html'
            source = this.backupDir + this.transferHandler.getSeparator() + source;


            // Entries are handled in listing order. The first entry that is neither transferred as
            // a file nor as a directory aborts the whole restore, and files already copied stay in
            // place.
            if (this.transferHandler.isFile(source)) {
                //Current file is existing: file transfer
                transferFile(source);
            } else if (transferHandler.isDirectory(source)) {
                //Current directory is readable: directory transfer
                transferDirectory(source);
            } else {
                //Invalid: throw error
                this.log.error("Failed to transfer \"" + source + "\"");
                throw new BackupRunException("Failed to transfer " + source + " !");
            }

        }

        this.log.info("Restore transfer successfully compleated!");

        // Completion is marked before the end timestamp is taken. finishRestore only fills
        // endTimestamp while it is still -1, so this value is kept.
        this.restoreTask.handler.setStatus(TransferStatus.COMPLETED);

        //Save the end timestamp
        this.statistics.endTimestamp = System.currentTimeMillis();

        //Finish the job (after-work)
        finishRestore();
    }

    /**
     * Transfers a file which matches the following path structure:
     * <p>Working-directory (/htdocs/index.html) -> log.html -> ...</p>
     * (In this example, the root directory|folder of %source contains index.html and log.html)
     *
     * @param source source file to transfer
     * @throws Exception when copy operation failed (or data could not be read from the bucket)
     *                   -or- an unknown error occurred
     */
    private void transferFile(String source) throws Exception {
        //Create the full-path for the file in the target directory
        String target = toTargetPath(source);
        // Targets that resolve outside the restore root, e.g. through ".." elements, are refused
        // before copying. They abort the run just like a failed copy.
        boolean success;

        //The target must be located inside the root restore directory
        if (!isInsideRestoreRoot(target)) {
            this.log.error("Copy file \"" + source + "\" -> \"" + target + "\" failed!");
            throw new BackupRunException("Failed to copy '" + source + "' to '" + target + "'!");
        }

        //Copy file from %bucketClient to local storage
        success = this.transferHandler.downloadFile(source, target);
        // On success bytesDone grows by the length of the local file as written, so it counts
        // bytes on disk, not a size reported remotely. A false result aborts the run.
        if (success) {
            //File was copied successfully
            this.log.info("Copy file \"" + source + "\" -> \"" + target + "\"");

            //Update statistics: we have a new finished file
            this.statistics.bytesDone += new File(target).length();
            this.statistics.filesDone++;

            //Overtake modify timestamp
            applyTimestamp(source, new File(target));
        } else {
            //Copy operation failed, maybe a less/none available file access
            this.log.error("Copy file \"" + source + "\" -> \"" + target + "\" failed!");
            throw new BackupRunException("Failed to copy '" + source + "' to '" + target + "'!");
        }
    }

    /**
     * Transfers a directory (non-empty, too) to the local computer.
     * <p>This method supports nested directories and files,
     * see {@link #transferFile} for more information about the transfer process of files.</p>
     *
     * @param source source directory to transfer (including files and nested directories)
     * @throws Exception when a file transfer fails
     *                   -or- an unknown error occurred
     */
    private void transferDirectory(String source) throws Exception {
        //Get the directories path on the target filesystem
        String target = toTargetPath(source);

        //The target must be located inside the root restore directory
        if (!isInsideRestoreRoot(target)) {
            this.log.error("Failed to create directory \"" + target + "\"!");
            throw new BackupRunException("Failed to create directory '" + target + "'!");
        }

        //Check if the target directory exist which was previously selected by the user for the transfer
        File targetFile = new File(target);
        // An existing local directory is deleted only when its path is one of the job's own source
        // paths. Other existing directories are written into as they are. The deleter is created
        // on first use and reused afterwards.
        if (targetFile.exists() && targetFile.isDirectory()) {

            if (this.job.getSourceList() != null && this.job.getSourceList().containsPath(target)) {
                this.log.info("Delete directory \"" + target + "\"!");

                if(this.directoryDeleter == null) {
                    this.directoryDeleter = new LocalTransfer(this.restoreTask);
                }

                //Since there is an existing directory we try to delete it
                this.directoryDeleter.deleteDirectory(target);
            }
        }

        //Check if the directory could be created once on the local filesystem
        if (!targetFile.exists() && !targetFile.isDirectory()) {
            // exists() is evaluated again after a possible deletion, so a directory that was just
            // deleted is recreated here. Only newly created directories raise directoriesDone and
            // take the remote timestamp.
            boolean success = targetFile.mkdirs();

            //Check if the directory was created successfully
            if (!success) {
                this.log.error("Failed to create directory \"" + target + "\"!");
                throw new BackupRunException("Failed to create directory '" + target + "'!");
            }

            //Transmission will continue
            this.log.info("Create directory \"" + target + "\"");

            //Update statistics: we have a new finished directory
            this.statistics.directoriesDone++;

            //Overtake modify timestamp
            applyTimestamp(source, targetFile);
        }

        //Wait to "start"
        waitUntilActive();
        //Iterate through all files inside the source directory
        for (String file : this.transferHandler.listFiles(source)) {

            //Wait to "start"
            waitUntilActive();
            //Convert from filename to full file path
            String path = source + this.transferHandler.getSeparator() + file;

            // The recursion follows the remote tree, so the nesting depth of the backup sets the
            // call depth. Child paths are joined with the remote separator, and toTargetPath
            // converts them for the local side.
            if (this.transferHandler.isFile(path)) {
                //Current file is existing: file transfer
                transferFile(path);
            } else if (transferHandler.isDirectory(path)) {
                //Current directory is readable: directory transfer
                transferDirectory(path);
            } else {
                //No other type of file possible: throw error
                this.log.error("Failed to transfer \"" + file + "\"");
                throw new BackupRunException("Failed to transfer " + file + " !");
            }
        }
    }

    /**
     * Uses existsDirectory on the backup directory to check that the backup is reachable. A false
     * result aborts the restore with BackupRunException.
     */
    private void checkBackupDirectoryExists() throws Exception {
        //Make sure the backup directory is available

        if (!transferHandler.existsDirectory(this.backupDir)) {
            throw new BackupRunException("Backup in directory \"" + this.backupDir + "\" not found!");
        }
    }

    /**
     * If an error occurred on restoring, we only must finish the restore operation.
     *
     * @param exception the caught exception
     */
    @Override
    public void onError(Exception exception) {
        // Closing also runs on failure, so the connection is released and the task reaches CLOSED.
        // The original exception is printed only when closing itself fails.
        try {
            //Finish the backup run
            finishRestore();
        } catch (Exception ex) {
            //Finishing failed
            this.log.error("Unknown error occurred: " + ex.getMessage());
            //Print out the stacktrace of the original error
            exception.printStackTrace();
        }
    }

    /**
     * Prepares the restore operation with opening a connection,
     * storing the start timestamp and invoking the {@link RestoreTask#onStart()}-method.
     *
     * @throws Exception when the connection could not be opened
     */
    private void prepareRestore() throws Exception {
        //Starting to prepare...
        task.state = TaskState.PREPARING;

        //Save start timestamp
        this.statistics.startTimestamp = System.currentTimeMillis();

        //Open connection
        this.transferHandler.connect();

        //Trigger start event
        this.restoreTask.onStart();

        //We are now running
        task.state = TaskState.RUNNING;
    }

    /**
     * Finishes the restore operation with closing the connection, storing statistics and updating task and run status.
     *
     * @throws Exception if closing of the connection failed
     */
    private void finishRestore() throws Exception {
        //Starting to close...
        task.state = TaskState.CLOSING;

        // The finally block sets CLOSED even if disconnect, syncStatus or saving the statistics
        // throws, and the exception still reaches the caller. An endTimestamp of -1 marks one that
        // was never set.
        try {
            //Set ending timestamp since it may be not set
            if (this.statistics.endTimestamp == -1) {
                statistics.endTimestamp = System.currentTimeMillis();
            }

            //Close connection
            this.transferHandler.disconnect();

            //Sync the task's run status
            this.restoreTask.syncStatus();

            //Increase running statistics
            Statistics.addInt("Restore", "performed_count", 1);
            Statistics.addLong("Restore", "bytes_transferred", this.statistics.bytesDone);
            Statistics.addLong("Restore", "files_transferred", this.statistics.filesDone);
            Statistics.addLong("Restore", "directories_transferred", this.statistics.directoriesDone);
            //Save statistics
            Statistics.saveSafely();
        } finally {
            //We are now closed
            task.state = TaskState.CLOSED;
        }

        //Set status information about the transmission
        if (transferHandler.getStatus() != TransferStatus.COMPLETED) {
            //Report the last error
            if (lastError != null) {
                // The error entry is shown for a failed or cancelled run when an error was
                // recorded. Only a completed one is displayed as a completed restore of backupDir.
                this.task.info.setCurrentEntry(TransferProcessInfo.errorPrefix + "[" + lastError.getClass().getSimpleName() + "]", lastError.getMessage());
            }
        } else {
            //The transmission was successful
            statistics.setCurrentEntry(TransferProcessInfo.completedRestoreLabel, this.backupDir);
        }
    }


    /**
     * Translates the full-path of the %source parameter to the corresponding file path
     * inside the root-restoring directory specified by the user in the %associated restoring job.
     * <p>For example, the %source parameter can be used to represent the bucket path of a file like
     * "/htdocs/documents/index.html", that is copied into a local user-folder.</p>
     *
     * @param source the file to restore in the bucket
     * @return the target file path in the local filesystem
     */
    private String toTargetPath(String source) {
        //Unify separators, e.g. '/html\abc' -> '/html/abc'
        source = PathUtils.replaceSeparators(source, File.separatorChar);
        //Remove the backup directory from the path
        String dif = source.substring(backupDir.length());
        //Finally: add root restore directory to string, e.g. 'C:/user/' to get 'C:/user/stuff/abc'
        // Example: backupDir "/bak", source "/bak/docs/a.txt" and restoreRoot "C:/user" give
        // "C:/user/docs/a.txt".
        return this.restoreRoot + dif;
    }

    /**
     * Checks whether a target path is located inside the root restore directory.
     *
     * @param target the target file path in the local filesystem
     * @return true if the normalized target lies inside the root restore directory
     */
    private boolean isInsideRestoreRoot(String target) {
        // String.valueOf turns a null root into the text "null". Only an empty root falls back to
        // the filesystem root separator.
        String root = String.valueOf(this.restoreRoot);
        if (root.isEmpty()) {
            root = File.separator;
        }
        Path base = Paths.get(root).toAbsolutePath().normalize();
        // Both paths are made absolute and normalized, so ".." elements are resolved before
        // comparing. Path.startsWith compares whole name elements, so "/data/rootX/a" is not
        // inside "/data/root". A target equal to the root counts as inside.
        return Paths.get(target).toAbsolutePath().normalize().startsWith(base);
    }

    /**
     * Overtakes the remote last modified timestamp of a file on storing in the local filesystem
     * on job configuration of "overtake modify timestamps".
     *
     * @param remotePath the remote file path: = %source
     * @param localFile  the local file: = %target
     * @return true if the timestamp has been overtaken or overtake is disabled; false on an invalid remote timestamp
     */
    private boolean applyTimestamp(String remotePath, File localFile) {
        //check for overtake in settings
        boolean overtake = false;
        // The setting is read again on every call. Only a case-insensitive "true" enables it, and
        // a missing setting leaves local timestamps untouched.
        String overtakeString = Settings.getSetting("transmission.overtake_modifytimestamp");
        if (overtakeString != null && overtakeString.equalsIgnoreCase("true")) {
            overtake = true;
        }

        //apply timestamp if allowed
        if (overtake) {
            final long MIN_TIMESTAMP = 1000;

            //Get the timestamp
            long remoteTimestamp = transferHandler.getLastModified(remotePath);
            // Remote values of 1000 ms or less are refused, and the local file keeps the time it
            // was written.
            if (remoteTimestamp > MIN_TIMESTAMP) {
                //Timestamp is ok
                localFile.setLastModified(remoteTimestamp);
                return true;
            }
            //Invalid timestamp
            return false;
        }
        //Successfully returnal because of disabled overtake
        return true;
    }

}
