package de.elrovik.backupdrive;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Factories for job creation from existing jobs/records and for a default backup job.
 *
 */
public class JobFactory {
    private static final Logger logger = LogManager.getLogger();

    /**
     * Creates a restore job object that only contains basic information about the restore process.
     *
     * @param rec the backup record to restore
     * @return the created restore job
     * @throws Exception if a borped record was found
     */
    public static RestoreJob createRestoreJob(BackupRecord rec) throws Exception {
        // Unlike createSimpleJob, this also copies the local root directory and the source list
        // that RestoreWorker reads.
        RestoreJob job = new RestoreJob();
        job.setBackupDir(rec.backupDir);
        job.setName(rec.jobName);
        job.setId(rec.recordId);
        job.setRootDirectory(rec.rootDir);
        job.setSourceList(rec.getSourceFileList());
        job.setLocation(rec.getTransmissionData());

        //Include basic statistical data
        job.statistics.totalSize = rec.totalSize;
        return job;
    }

    /**
     * Creates a simple job object that only contains basic information about the job.
     *
     * @param rec the backup record to export
     * @return the created simple job
     * @throws Exception if a borped record was found
     */
    public static SimpleJob createSimpleJob(BackupRecord rec) throws Exception {
        SimpleJob job = new SimpleJob();
        job.setBackupDir(rec.backupDir);
        job.setName(rec.jobName);
        job.setId(rec.recordId);
        job.setLocation(rec.getTransmissionData());

        //Include basic statistical data
        job.statistics.totalSize = rec.totalSize;
        return job;
    }

    /**
     * Creates a default backup job object with default settings values.
     *
     * @return the created default backupjob
     */
    public static BackupJob createDefaultJob() {
        // Values are set on the job directly, so BackupJobEditor validation does not apply here.
        BackupJob job = new BackupJob();
        //Data for enabled settings will be gotten from program settings
        final long INITIAL_INTERVAL = 1000 * 60 * 60 * 24;
        // Example: at 14:37:12.500 the first run becomes 15:00:00.000. At 23:xx hour 24 is set,
        // and the default lenient GregorianCalendar rolls it over to 00:00 of the next day.
        GregorianCalendar gc = new GregorianCalendar();
        gc.setTimeInMillis(System.currentTimeMillis());
        //set delay: start of the next hour
        gc.set(Calendar.HOUR_OF_DAY, gc.get(Calendar.HOUR_OF_DAY) + 1);
        gc.set(Calendar.MINUTE, 0);
        gc.set(Calendar.SECOND, 0);
        gc.set(Calendar.MILLISECOND, 0);
        long timestamp = gc.getTimeInMillis();
        String notification_receiver = "";
        String setting_email = Settings.getSetting("mail.username");
        // The mail user name becomes the default receiver only when it is longer than 5
        // characters. Otherwise the receiver stays empty.
        if (setting_email != null && setting_email.length() > 5) {
            notification_receiver = setting_email;
        }

        //Use "default" name by Messages
        job.setName(Messages.translate("gui.backupjob.default.name"));
        job.setEnabled(true);

        //Default: execute at the start of the next hour
        job.setNextExecution(timestamp);

        // INITIAL_INTERVAL is 1000*60*60*24 = 86,400,000 ms, which is one day.
        job.setRepeatInterval(INITIAL_INTERVAL);

        //default values for notification/email
        job.setNotificationEnabled(false);
        job.setNotificationSubject(Messages.translate("gui.backupjob.default.subject"));
        String notification_message = Messages.translate("gui.backupjob.default.message");
        try {
            // The translated message is URL-decoded, and if decoding fails the raw text is kept.
            // Literal "\n" sequences are then turned into line breaks.
            notification_message = URLDecoder.decode(Messages.translate("gui.backupjob.default.message"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            logger.error("Failed to parse notification message to string", e);
        }        job.setNotificationMessage(notification_message.replace("\\n", "\n"));
        job.setNotificationReceiver(notification_receiver);
        job.setAppendLog(true);
        job.setSendOn((byte) 1);

        //nothing to save: no directory and transfer data!
        return job;
    }
}
