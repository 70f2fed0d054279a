package de.elrovik.backupdrive;

import java.awt.Component;
import java.nio.file.InvalidPathException;
import java.nio.file.Paths;

import javax.swing.text.JTextComponent;

/**
 * Managing-class for editing a backup job with methods to set all settings/information of the backupjob
 * which can be used from within the GUI "eventually
 * with input from user" and from the program itself for automatically setup of a job.<br/>
 * An object of this class returns abstract information through methods and
 * values that can be displayed on the GUI.
 *
 */
public class BackupJobEditor {
    /**
     * Validates input before writing it into the job. A setter that returns false leaves the job
     * unchanged.
     */
    public BackupJob job;
    private BackupJobWindow window;

    public BackupJobEditor(BackupJob job, BackupJobWindow window) {
        this.job = job;
        this.window = window;
    }

    public BackupJob getJob() {
        return this.job;
    }

    /**
     * Sets the job name after syntax validation.
     *
     * @param s the new job name
     * @return true if the value could be set
     */
    public boolean setName(String s) {
        // Allows 3 to 16 characters of ASCII letters, digits, underscore, whitespace or hyphen.
        // For example, "Daily backup" passes and "My.Job" fails. A null argument throws
        // NullPointerException.
        if (s.matches("^[0-9a-zA-Z_\\s-]{3,16}$")) {
            this.job.setName(s);
            return true;
        }

        return false;
    }

    /**
     * Sets the associated transmission location.
     *
     * @param s the transmission location
     * @return true if the value could be set
     */
    public boolean setTransmissionData(TransferLocation s) {
        job.setLocation(s);
        return true;
    }

    /**
     * Sets the backup directory working path in the target location.
     *
     * @param s the path to use for storing the files
     * @return true if the value could be set
     */
    public boolean setBackupDir(String s) {
        // Null is treated like an empty string and rejected. Any other string only has to be
        // accepted by Paths.get on this platform.
        if (s == null) {
            s = "";
        }

        if (s.equals("")) {
            return false;
        }

        if (isValidPath(s)) {
            this.job.setBackupDir(s);
            return true;
        }
        return false;
    }

    /**
     * Sets the backupjob file name, also unique id.
     *
     * @param s the file name
     * @return true if the value could be set
     */
    public boolean setFileName(String s) {
        // Expects letters, digits, '-' or '_', then one dot and a 2 to 4 letter extension. A
        // generated UUID name ending in ".bj" matches.
        if (s.matches("^[0-9a-zA-Z-_]+\\.[a-zA-Z]{2,4}$")) {
            this.job.setFileName(s);
            return true;
        }
        return false;
    }

    /**
     * Sets an arbitrary user-chosen job description.
     *
     * @param s the description
     */
    public void setDescription(String s) {
        this.job.setDescription(s);
    }

    /**
     * Sets if the job is enabled so this job will be run on next execution.
     *
     * @param enabled job is being run
     */
    public void setEnabled(boolean enabled) {
        this.job.setEnabled(enabled);
    }

    /**
     * Sets the next execution date of the backup job as unix epoch millisecond.
     *
     * @param timestamp the next execution time in unix epoch millis
     * @return true if the time could be set
     */
    public boolean setNextExecution(long timestamp) {
        // Zero, negative values and Long.MAX_VALUE are refused.
        if (timestamp > 0 && timestamp < Long.MAX_VALUE) {
            this.job.setNextExecution(timestamp);
            return true;
        }

        return false;
    }

    /**
     * Sets the repeat interval.
     *
     * @param ms interval between the next execution and the following as milliseconds
     * @return true if the value could be set
     */
    public boolean setRepeatInterval(long ms) {
        if (ms >= 60000) { //60.000 ms = 1 min
            this.job.setRepeatInterval(ms);
            return true;
        }

        return false;
    }

    /**
     * Enables or disables the email notification.
     *
     * @param enabled send a mail on job execution
     */
    public void setNotificationEnabled(boolean enabled) {
        this.job.setNotificationEnabled(enabled);
    }

    /**
     * Sets the mail receiver for the notification
     * if email address is valid.
     *
     * @param s the target e-mail
     * @return true if the email address was accepted
     */
    public boolean setNotificationReceiver(String s) {
        if (SmtpMail.isValidEmail(s)) {
            this.job.setNotificationReceiver(s);
            return true;
        }

        return false;
    }

    /**
     * Sets the subject of the mail to send.
     *
     * @param s the subject of the mail
     * @return true if the subject is valid
     */
    public boolean setNotificationSubject(String s) {
        // No '=' or '#' is allowed anywhere. The 64-character limit applies only to the tail after
        // a leading run of word characters, so a 100-letter subject passes while "ab" fails.
        if (s.matches("^[\\w]*[^=#]{3,64}$")) {
            this.job.setNotificationSubject(s);
            return true;
        }

        return false;
    }

    /**
     * Sets the message content.
     *
     * @param s the message content
     * @return true if the message is somehow "valid"
     */
    public boolean setNotificationMessage(String s) {
        // Same rule as the subject, with a tail of 1 to 4096 characters. Line breaks are allowed,
        // but '=' or '#' anywhere rejects the message.
        if (s.matches("^[\\w]*[^=#]{1,4096}$")) {
            this.job.setNotificationMessage(s);
            return true;
        }

        return false;
    }

    /**
     * Sets if the job log will be appended.
     *
     * @param append all logs will be appended to the mail
     */
    public void setAppendLog(boolean append) {
        this.job.setAppendLog(append);
    }

    /**
     * Sets the job completion state for which notification mails are send.
     *
     * @param sendOn 1 or 2
     * @return true if the value could be set
     */
    public boolean setSendOn(byte sendOn) {
        if (sendOn > 0 && sendOn < 3) {
            this.job.setSendOn(sendOn);
            return true;
        }

        return false;
    }

    /**
     * Sets the list of directories|files to transfer.
     *
     * @param list the directory-list
     * @return true if the sourcelist could be set
     */
    public boolean setSourceList(PathList list) {
        // An empty list is rejected, as is any path that Paths.get cannot parse. On rejection the
        // job keeps its previous list.
        String[] paths = list.getPaths();
        if (paths == null) {
            return false;
        }

        if (paths.length > 0) {
            //Verify all paths
            for (String s : paths) {
                if (!isValidPath(s)) {
                    return false;
                }
            }

            //Everything is ok
            this.job.setSourceList(list);
            return true;
        }

        return false;
    }

    /**
     * Checks for a valid file path.
     *
     * @param s the file path to check
     * @return true if the path is valid
     */
    private boolean isValidPath(String s) {
        // Checks syntax only, so the path does not have to exist. NullPointerException is caught,
        // so a null path counts as invalid.
        try {
            Paths.get(s);
            return true;
        } catch (InvalidPathException | NullPointerException ex) {
            return false;
        }
    }

    /**
     * Validates the input value and highlights a field if necessary.
     *
     * @param comp    references the field for which the data is checked
     * @param regex   regular expression to check against the field data
     * @param required if the field must have valid data
     * @return 1: ok; 0: invalid value; 2: no data, required is false
     */
    public int validateField(Component comp, String regex, boolean required) {
        // A component that is not a text field yields no value and is treated like a too-short
        // entry. Results: 1 means a match; 0 means invalid and highlighted; 2 means too short but
        // optional, with no highlight.
        String value = null;
        if (comp instanceof JTextComponent) {
            JTextComponent textComp = (JTextComponent) comp;
            value = textComp.getText();
        }

        //if value has less than 3 chars it's too short
        if (value == null || value.length() < 3) {
            if (required) {
                //value is too short and will not be accepted
                window.highlightComponent(comp);
                return 0;
            } else {
                //value is too short and we won't do anything
                return 2;
            }
        }

        //check for regular expression
        if (value.matches(regex)) {
            //value is ok
            return 1;
        } else {
            //value does not match
            window.highlightComponent(comp);
            return 0;
        }
    }
}
