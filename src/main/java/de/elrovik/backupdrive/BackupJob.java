package de.elrovik.backupdrive;

/**
 * Describes a backup job: transfer source (=source directories in a location) to
 * target (folder inside the associated location); additional settings: notification, repeat, next execution time/date, description, name, enabled
 *
 */
public class BackupJob implements TransmissionJob {
    /**
     * Persistent backup job settings. The backup directory (getBackupDir) and the free-text
     * description (getDescription) are kept apart.
     */
    private String name; //User-defined unique backupjob name
    private String backupDir; //Target | Backup directory
    private TransferLocation transmissionData; //Associated transmission location (e.g. bucket) to transfer the source to
    /**
     * Every new instance gets a freshly generated UUID file name. The loader overwrites it with
     * the name of the file it read, so the file name serves as the job's id.
     */
    private String fileName = BackupJobManager.generateFileName(); //Backupjob file name and its unique id
    private String description; //User-defined description for the job

    private boolean enabled = true; //Job is enabled and will be executed
    private PathList sourceList = new PathList(); //The directories in the local filesystem which are processed and transferred
    private long nextExecution; //Next execution time in Unix epoch milliseconds
    private long repeatInterval; //Repeat interval in milliseconds between the next execution and the following

    //Notification
    private boolean notificationEnabled = false; //Send notification mail on backup completed
    private String notificationReceiver; //The email address to send the notification mail to
    private String notificationSubject; //The subject of the notification mail
    private String notificationMessage; //The message/content of the notification mail
    private boolean appendLog = true; //Also send job log via mail
    /**
     * Defaults to 1. BackupJobEditor accepts only 1 or 2.
     */
    private byte sendOn = 1; //The job completion state for which an email will be send






    public BackupJob() {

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
        // Returns null when no source list is set, so callers must handle a missing
        // StatisticsProvider.
        if (sourceList == null) {
            return null;
        }
        return sourceList.scanner;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String filename) {
        this.fileName = filename;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public long getNextExecution() {
        return nextExecution;
    }

    public void setNextExecution(long timestamp) {
        this.nextExecution = timestamp;
    }

    public long getRepeatInterval() {
        return repeatInterval;
    }

    public void setRepeatInterval(long time) {
        this.repeatInterval = time;
    }

    public boolean isNotificationEnabled() {
        return this.notificationEnabled;
    }

    public void setNotificationEnabled(boolean enabled) { this.notificationEnabled = enabled; }

    public String getNotificationReceiver() {
        return notificationReceiver;
    }

    public void setNotificationReceiver(String email) {
        this.notificationReceiver = email;
    }

    public String getNotificationSubject() {
        return notificationSubject;
    }

    public void setNotificationSubject(String subject) {
        this.notificationSubject = subject;
    }

    public String getNotificationMessage() {
        return notificationMessage;
    }

    public void setNotificationMessage(String message) {
        this.notificationMessage = message;
    }

    public boolean isAppendLog() {
        return appendLog;
    }

    public void setAppendLog(boolean append) {
        this.appendLog = append;
    }

    public byte getSendOn() {
        return this.sendOn;
    }

    public void setSendOn(byte sendOn) {
        this.sendOn = sendOn;
    }

    public PathList getSourceList() {
        return sourceList;
    }

    public void setSourceList(PathList list) {
        sourceList = list;
    }


}
