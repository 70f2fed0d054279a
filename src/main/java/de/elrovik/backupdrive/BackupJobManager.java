package de.elrovik.backupdrive;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Static manager of all backup jobs and the backup job directory.
 *
 */
public class BackupJobManager {
    /**
     * jobs is one static list shared by all callers, and loadJobs replaces its contents.
     */
    public static final File jobDirectory = new File(BackupDrive.installDir + File.separator + "backupjobs"); //Root directory for all backupjob files
    public static final String jobFileExtension = ".bj"; //Backup job file extension
    private static final Logger log = LogManager.getLogger();
    private static ArrayList<BackupJob> jobs = new ArrayList<>();


    /**
     * Adds a job to the global job list.
     *
     * @param job the job to add
     */
    public static void addJob(BackupJob job) {
        jobs.add(job);
    }

    /**
     * Removes a job from the global job list.
     *
     * @param job the job to remove
     */
    public static void removeJob(BackupJob job) {
        jobs.remove(job);
    }

    /**
     * Checks for a backup-job duplicate in the job list.
     *
     * @param job reference to the backup job
     * @return true if the job is already contained
     */
    public static boolean containsJob(BackupJob job) {
        return jobs.contains(job);
    }

    /**
     * Loads all backupjobs from the default backupjob directory path
     * using the backup job file extension.
     *
     * @return true if the jobs could be loaded; false if the backupjob directory could not be listed
     */
    public static boolean loadJobs() {
        // The list is emptied first, so a failed directory listing leaves no jobs loaded.
        jobs.clear();
        if (!jobDirectory.exists()) {
            log.warn("BackupJob directory \"" + jobDirectory + "\" doesn't exist!");

            // A failed mkdirs is only logged. listFiles then returns null and loadJobs returns
            // false.
            if (jobDirectory.mkdirs()) {
                log.info("Created backupjob directory \"" + jobDirectory + "\"!");
            } else {
                log.error("Failed to create backupjob directory \"" + jobDirectory + "\"!");
            }
        }

        //Get all files in the backupjob directory matching the default job file extension
        File[] files = jobDirectory.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // The extension match ignores case, so "A.BJ" is loaded too. Every file name is
                // logged, whether it matches or not.
                boolean b = name.toLowerCase().endsWith(jobFileExtension);
                log.debug("BackupJob-file \"" + name + "\" is available!");
                return b;
            }
        });

        //No jobs are available
        if (files == null) {
            return false;
        }

        //Load backup jobs from the files
        for (File file : files) {
            // A broken job file is logged and skipped. The remaining files still load and the
            // result stays true.
            try {
                BackupJob job = BackupJobStorage.loadJob(file);
                addJob(job);

                log.info("Loaded BackupJob \"" + file.getName().toString() + "\" (" + job.getName() + ")!");
            } catch (Exception e) {
                log.error("Loading BackupJob \"" + file.getName().toString() +
                        "\" failed! " + "[" + e.getClass().getSimpleName() + "] " + e.getMessage());
            }
        }

        return true;
    }

    /**
     * Finds a backup job by its user-defined unique job name.
     *
     * @param name the name of the job to find
     * @return the backup job control object if it's found - elsewhere null
     */
    public static BackupJob findJobByName(String name) {
        for (BackupJob job : jobs) {
            // Matching ignores case and returns the first hit, so names that differ only in case
            // shadow each other.
            if (name.equalsIgnoreCase(job.getName())) {
                //Found
                return job;
            }
        }
        //Not found | no job with matching name
        return null;
    }

    /**
     * Finds a backup job by its unique job-file name.
     *
     * @param filename the filename of the job to find
     * @return the backup job control object if it's found - elsewhere null
     */
    public static BackupJob findJobByFileName(String filename) {
        for (BackupJob job : jobs) {
            if (filename.equalsIgnoreCase(job.getFileName())) {
                //Found
                return job;
            }
        }
        //Not found | no job with matching filename
        return null;
    }

    /**
     * Returns all backupjobs on currently loaded in the job manager
     *
     * @return the list of all jobs
     */
    public static BackupJob[] getJobs() {
        // Returns a new array, so changing it does not change the managed list.
        return jobs.toArray(new BackupJob[0]);
    }

    /**
     * Generates a unique job file name that is used as file name for the job as its unique
     * id.
     *
     * @return a unique job file name
     * @see BackupJob#getFileName()
     */
    public static String generateFileName() {

        //Return a filename made of a uuid and the file extension
        return UUID.randomUUID() + jobFileExtension;
    }

    /**
     * Deletes the backupjob file from the backupjob file-directory.
     *
     * @param job the job which should be deleted
     * @return true if the job could be removed from the job directory
     */
    public static boolean deleteJobFile(BackupJob job) {
        // A file that does not exist counts as deleted, so deleting twice still returns true.
        File file = new File(BackupJobManager.jobDirectory + File.separator + job.getFileName());

        if (file.exists()) {
            return file.delete();
        } else {
            return true; //The file is already deleted
        }
    }


}
