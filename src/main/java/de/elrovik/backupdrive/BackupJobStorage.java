package de.elrovik.backupdrive;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Provides functions to store, load and export backupjobs by saving their data
 * into ini files and reading it back.
 *
 */
public class BackupJobStorage {

    /**
     * The key combines the first seven characters of the hardware id with a fixed suffix.
     * Encrypted transmission data therefore only decrypts where the hardware id starts the same. A
     * hardware id shorter than seven characters makes class initialization fail.
     */
    private static final String encryptionKey = HardwareId.getHardwareId().substring(0,7) + "n9nb8q4r";
    private static final Logger log = LogManager.getLogger();

    /**
     * Writes a backupjob in the %jobDirectory storage-file.
     *
     * @param job the job to write
     * @throws Exception when the job could not be inserted into the jobs directory
     */
    public static void saveJob(BackupJob job) throws Exception {
        // The ini file is named after the job's file name, so saving overwrites that job's file in
        // place.
        File file = new File(BackupJobManager.jobDirectory + File.separator + job.getFileName());

        saveJobToFile(job, file);
    }

    /**
     * Saves or exports a backupjob into the specified %file.
     *
     * @param job  the job to write
     * @param file the outputfile
     * @throws Exception when the job data/file couldn't be written
     */
    public static void saveJobToFile(BackupJob job, File file) throws Exception {
        //Save the file list under its list checksum if a list was set
        String list_checksum = job.getSourceList().pathsMd5();
        // The paths themselves are stored by FileListStore. The ini only holds their MD5 checksum,
        // which loadJob uses as the lookup key; null means no list was set.
        if (list_checksum != null) {
            FileListStore.save(job.getSourceList());
        }

        //Encode the transmission data by applying an encryption algorithm |
        // also include the source type in the prefix
        String transmissiondata_json = JsonUtil.toJson(job.getLocation());
        String transmissiondata_encrypted = encryptValue(transmissiondata_json);
        // Stored as "MODE:encrypted JSON". loadJob splits on ':' and reads only the first two
        // parts, so the encrypted text must not contain ':'.
        String transmissiondata_string = job.getLocation().getMode().toString() + ":" + transmissiondata_encrypted;


        //Setup the ini-file
        IniFile ini = new IniFile(file);

        //Convert the data into string values
        //General section
        ini.setValue("General", "Name", encodeValue(job.getName(), true, false));
        // Free-text values are URL-encoded, so line breaks and '=' are stored as escapes. Receiver
        // and BackupDirectory are written as they are.
        ini.setValue("General", "Enabled", String.valueOf(job.isEnabled()));
        ini.setValue("General", "Description", encodeValue(job.getDescription(), true, false));
        // Informational only; loadJob does not read LastChange.
        ini.setValue("General", "LastChange", Calendar.getInstance().getTime().toString());

        //Time section
        ini.setValue("Time", "NextExec", String.valueOf(job.getNextExecution()));
        ini.setValue("Time", "Repeat", String.valueOf(job.getRepeatInterval()));

        //Notification options
        ini.setValue("Notification", "Enabled", String.valueOf(job.isNotificationEnabled()));
        ini.setValue("Notification", "Receiver", job.getNotificationReceiver());
        ini.setValue("Notification", "Subject", encodeValue(job.getNotificationSubject(), true, false));
        ini.setValue("Notification", "Message", encodeValue(job.getNotificationMessage(), true, false));
        ini.setValue("Notification", "AppendLog", String.valueOf(job.isAppendLog()));
        ini.setValue("Notification", "SendOn", String.valueOf(job.getSendOn()));

        //Transmission data
        ini.setValue("Transmission", "BackupDirectory", job.getBackupDir());
        ini.setValue("Transmission", "BackupList", list_checksum);
        ini.setValue("Transmission", "TransmissionData", transmissiondata_string);

        //Save the ini file
        log.debug("Saving BackupJob \"" + job.getName() + "\" ...");
        ini.save();
        log.info("BackupJob \"" + job.getName() + "\" saved!");
    }

    /**
     * Loads a job into the runtime environment from a file.
     *
     * @param file the file to read
     * @return the job loaded in the program memory
     * @throws Exception if the job directory is corruptted
     */
    public static BackupJob loadJob(File file) throws Exception {
        //Setup the ini-file
        IniFile ini = new IniFile(file);
        ini.load();

        //General section
        String general_name = decodeValue(ini.getValue("General", "Name"), true, false);
        // Boolean.valueOf maps a missing value or anything other than "true" to false.
        boolean general_enabled = Boolean.valueOf(ini.getValue("General", "Enabled"));
        String description = decodeValue(ini.getValue("General", "Description"), true, false);


        //Time section
        long time_nextExec = Long.valueOf(ini.getValue("Time", "NextExec"));
        // A missing or non-numeric NextExec or Repeat throws NumberFormatException, and so does an
        // invalid SendOn.
        long time_repeat = Long.valueOf(ini.getValue("Time", "Repeat"));

        //Notification
        boolean notification_enabled = Boolean.valueOf(ini.getValue("Notification", "Enabled"));
        String notification_receiver = ini.getValue("Notification", "Receiver");
        String notification_subject = decodeValue(ini.getValue("Notification", "Subject"), true, false);
        String notification_message = decodeValue(ini.getValue("Notification", "Message"), true, false);
        boolean notification_appendLog = Boolean.valueOf(ini.getValue("Notification", "AppendLog"));
        byte notification_sendOn = Byte.valueOf(ini.getValue("Notification", "SendOn"));

        //Transmission section
        String transmission_backupDir = ini.getValue("Transmission", "BackupDirectory");
        String transmission_list_checksum = ini.getValue("Transmission", "BackupList");
        String transmission_data_string = ini.getValue("Transmission", "TransmissionData");


        //Load file list
        PathList list;
        // A missing key and the literal text "null" both mean no list was saved. A checksum whose
        // list file is gone makes the whole load fail.
        if (transmission_list_checksum != null && !transmission_list_checksum.equalsIgnoreCase("null")) {
            list = FileListStore.load(transmission_list_checksum);
            if (list == null) {
                throw new FileNotFoundException("SourceFileList '" + transmission_list_checksum + "' not found!");
            }
        } else {
            list = new PathList();
        }

        //Load transmission data
        TransferLocation transmissionData = null;

        // Without ':' no location is created and loading fails below. type must name a
        // TransferMode constant, otherwise valueOf throws IllegalArgumentException.
        if (transmission_data_string.contains(":")) {
            String type = transmission_data_string.split(Pattern.quote(":"))[0];
            String data = transmission_data_string.split(Pattern.quote(":"))[1];

            //Decrypt the encrypted string
            data = decryptValue(data);

            transmissionData = TransferLocation.createLocation(TransferMode.valueOf(type), data);
        }

        if (transmissionData == null) {
            throw new Exception("Failed to load TransmissionData!");
        }

        //Finish the job loading process
        BackupJob job = new BackupJob();
        // The id comes from the actual file name, so a renamed job file loads as a job with the
        // new id.
        job.setFileName(file.getName());
        job.setName(general_name);
        job.setEnabled(general_enabled);
        job.setDescription(description);
        job.setNextExecution(time_nextExec);
        job.setRepeatInterval(time_repeat);
        job.setNotificationEnabled(notification_enabled);
        job.setNotificationReceiver(notification_receiver);
        job.setNotificationSubject(notification_subject);
        job.setNotificationMessage(notification_message);
        job.setAppendLog(notification_appendLog);
        job.setSendOn(notification_sendOn);
        job.setSourceList(list);
        job.setLocation(transmissionData);
        job.setBackupDir(transmission_backupDir);

        //Done and insert into returned value
        log.debug("BackupJob \"" + job.getName() + "\" loaded!");
        return job;
    }


    /**
     * Converts a value to prepare it's storage-use by tranforming the value form to string,
     * optionally applying a urlEncode by {@link URLEncoder} and/or optionally encrypting the data by
     * {@link #encryptValue(String)}.
     *
     * @param o          the original object
     * @param urlEncode  encode by URLEncoder
     * @param encrypt    encrypt to string
     * @return the encrypted and/url-encoded object value
     * @throws Exception if the encryption failed
     */
    private static String encodeValue(Object o, boolean urlEncode, boolean encrypt) throws Exception {

        //Transform
        String s = String.valueOf(o);

        //Set default value when there is no value by the given object
        if (s == null || s.equals("")) {
            // Both null (String.valueOf gives "null") and the empty string become the marker
            // "null", which decodeValue turns into "". A value that is literally "null" therefore
            // also loads as "".
            s = "null";
            return s;
        }

        //eventually use UrlEncoder to remove \n and specials chars
        if (urlEncode) {
            // Example: "Daily backup\n" is stored as "Daily+backup%0A".
            s = urlEncode(s);
        }

        //eventually encrypt
        if (encrypt) {
            s = encryptValue(s);
        }

        //return the converted string
        return s;
    }

    /**
     * Reverses a prepared value to its orignal version
     * by urlDecoding or/and decrypting its value.
     *
     * @param s          the string to decode
     * @param urlDecode  decode from URLEncoder
     * @param decrypt    decrypt the string
     * @return the decoded/original value
     * @throws Exception if the decryption fails
     * @see #encodeValue(Object, boolean, boolean)
     */
    private static String decodeValue(String s, boolean urlDecode, boolean decrypt) throws Exception {
        // Decryption runs before URL decoding, the reverse of the order in encodeValue. A null s
        // throws NullPointerException, so every key decoded here must be present in the file.
        if (s.equals("null")) {
            //When the value is null, return ""
            s = "";
        } else {
            //Decrypt if decrypt
            if (decrypt) {
                s = decryptValue(s);
            }

            //urlDecode if urlDecode
            if (urlDecode) {
                s = urlDecode(s);
            }
        }

        //Return the decoded/normal/original value
        return s;
    }

    /**
     * Applies an urlEncode transformation to the given %s string parameter
     * to transform specials chars (incl. linebreak \\n) to their transmission-ready format.
     *
     * @param s the string to encode
     * @return the encoded string
     * @throws UnsupportedEncodingException when there is a pooped encoding
     * @see #urlDecode(String)
     */
    private static String urlEncode(String s) throws UnsupportedEncodingException {
        //Set default value when there is no value by the given string
        if (s == null) {
            s = "null";
        }

        //use UrlEncoder to remove \n and specials chars
        return URLEncoder.encode(s, "UTF-8");
    }

    /**
     * Reverses the transformation of a urlEncode transformation of a string object.
     *
     * @param s the string to decode
     * @return the original-version string of the encoded string
     * @throws UnsupportedEncodingException when there is a pooped encoding in the string
     * @see #urlEncode(String)
     */
    private static String urlDecode(String s) throws UnsupportedEncodingException {
        //Set default value when there is no value by the given string
        if (s == null) {
            s = "null";
        }

        //use URLDecoder to restore \n and specials chars
        return URLDecoder.decode(s, "UTF-8");
    }

    /**
     * Prepares a string such as %s-string parameter by applying an encrypt operation
     * to store the string in an unsecure environment such as a ini-file.
     *
     * @param s the string to encrypt
     * @return the encrypted string
     * @throws Exception if the encryption failed
     * @see #decryptValue(String)
     */
    private static String encryptValue(String s) throws Exception {
        return Crypto.encrypt(s, encryptionKey);
    }

    /**
     * Reverses a string encryption operation to get the original string from an
     * encrypted string record.
     *
     * @param s the string to decrypt
     * @return the decrypted string
     * @throws Exception if a invalid/non-decryptabe source string was supplied by the given %s parameter
     * @see #encryptValue(String)
     */
    private static String decryptValue(String s) throws Exception {
        return Crypto.decrypt(s, encryptionKey);
    }
}
