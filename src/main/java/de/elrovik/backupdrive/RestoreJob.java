/*
 * Carries the data a restore run needs: JobFactory.createRestoreJob fills it from a backup record,
 * and RestoreWorker reads it. Size figures come from the statistics object, not from a scanned
 * source list.
 */
package de.elrovik.backupdrive;

/**
 * Job implementation to define job properties with directly/statistical size for a %RestoreJob.
 *
 */
public class RestoreJob implements TransmissionJob {
    private String name;
    private String backupDir;
    private TransferLocation transmissionData;
    public JobStatistics statistics = new JobStatistics();
    /**
     * May be null. RestoreWorker deletes an existing local directory before restoring it only when
     * this list contains that directory's path.
     */
    private PathList sourceList; //List of files to process/restore
    /**
     * RestoreWorker swaps the backup directory prefix for this path, so "/bak/docs/a.txt" under
     * root "C:/user" becomes "C:/user/docs/a.txt".
     */
    private String rootDirectory; //Root directory path for all files
    private int id;


    public RestoreJob() {

    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public TransferLocation getLocation() {
        return transmissionData;
    }

    @Override
    public void setLocation(TransferLocation transmissionData) {
        this.transmissionData = transmissionData;
    }

    @Override
    public String getBackupDir() { return backupDir; }

    @Override
    public void setBackupDir(String  backupDir) { this.backupDir = backupDir; }

    @Override
    public StatisticsProvider getTransferSize() {
        return statistics;
    }


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getRootDirectory() {
        return rootDirectory;
    }

    public void setRootDirectory(String rootDir) {
        this.rootDirectory = rootDir;
    }

    public PathList getSourceList() {
        return sourceList;
    }

    public void setSourceList(PathList list) {
        this.sourceList = list;
    }


}
