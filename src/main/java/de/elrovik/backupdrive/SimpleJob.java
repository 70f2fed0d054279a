/*
 * Holds only the display data of a backup record, set by JobFactory.createSimpleJob: name, backup
 * directory, location and record id, with no source list.
 */
package de.elrovik.backupdrive;

/**
 * Job implementation to define job properties that only are used to display as information by the GUI.
 *
 */
public class SimpleJob implements TransmissionJob {
    private String name;
    private String backupDir;
    private TransferLocation transmissionData;
    /**
     * Public so that JobFactory can copy the record's totalSize straight in; getTransferSize
     * returns this same object.
     */
    public JobStatistics statistics = new JobStatistics();

    /**
     * Copied from BackupRecord.recordId; stays 0 until setId is called.
     */
    private int id;


    public SimpleJob() {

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
    public void setBackupDir(String backupDir) { this.backupDir = backupDir; }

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


}
