/*
 * Carries out transfer operations against an FTP server through an FtpConnection, using the
 * FtpSettings taken from the job's location. connect() opens the socket, checks the greeting
 * reply, sets passive or active mode and logs in with the binary file type; disconnect() logs out
 * and then closes the socket. Many operations reach a path by changing the server's working
 * directory, so that directory is state shared by every call. isFile, isDirectory, listFiles,
 * existsDirectory and createDirectory restore the previous directory afterwards, while copyFile
 * returns to the root. Most operations report their current entry to the task's progress info
 * before acting.
 */
package de.elrovik.backupdrive;

import java.io.File;
import java.io.IOException;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

/**
 * Handles backups from a local drive to a remote FTP-Server
 */
public class FtpTransfer extends AbstractTransferHandler {

    /**
     * FTP path separator
     */
    public static final char SEPARATOR = '/';
    
    /**
     * Client to communicate with FTP-Server
     */
    public final FtpConnection client = new FtpConnection();

    /**
     * FTP-settings for this job
     */
    private FtpSettings settings;

    /**
     * Casts the job's location to FtpSettings, so this handler needs a job whose location is an
     * FTP location; any other location throws ClassCastException.
     */
    public FtpTransfer(TransmissionTask transmissionTask) {
        super(transmissionTask);
        settings = (FtpSettings) task.job.getLocation();
    }

    /**
     * Changes into the target's parent directory, uploads under the bare file name, and then
     * returns to the root. Success needs all three steps to succeed, and the upload is attempted
     * even when the first change failed.
     */
    @Override
    public boolean copyFile(String source, String target) throws Exception {
        task.info.setCurrentEntry(TransferProcessInfo.copyFileLabel, source);
        File source_file = new File(source);

        String target_directory = PathUtils.getParent(target);
        String target_filename = PathUtils.getName(target);

        boolean success_changedirectory = client.changeDirectory(target_directory);
        boolean success_uploadfile = client.uploadFile(source_file, target_filename);
        // createDirectory and existsDirectory resolve relative names from the current directory,
        // so leaving the client inside the target's folder would shift where later relative paths
        // land.
        boolean success_changedirectory_back = client.changeDirectory(PathUtils.SLASH + ""); // Back to the root directory
        boolean success = success_changedirectory && success_uploadfile && success_changedirectory_back;

        logger.debug("Upload file from \"" + source + "\" to \"" + target + "\" success=" + success);
        return success;
    }

    /**
     * Writes the remote file at source to the local target path; the client call alone decides the
     * result.
     */
    @Override
    public boolean downloadFile(String source, String target) throws Exception {
        task.info.setCurrentEntry(TransferProcessInfo.copyFileLabel, source);
        File targetfile = new File(target);
        boolean success = client.downloadFile(source, targetfile);

        logger.debug("Download file from \"" + source + "\" to \"" + target + "\" success=" + success);
        return success;
    }

    @Override
    public boolean deleteFile(String file) throws Exception {
        task.info.setCurrentEntry(TransferProcessInfo.deleteFileLabel, file);
        boolean success = client.deleteFile(file);

        logger.debug("Delete file \"" + file + "\" success=" + success);
        return success;
    }

    /**
     * Drops one leading slash and then walks the remaining components relative to the current
     * working directory, creating each missing one and changing into it, so "/a/b" creates "a" and
     * then "b". Afterwards the old working directory is restored, and failing to restore it also
     * counts as failure.
     */
    @Override
    public boolean createDirectory(String file) throws Exception {
        task.info.setCurrentEntry(TransferProcessInfo.createDirectoryLabel, file);
        boolean success = true;

        // Saved so the walk below can be undone; when it is null, the client stays inside the
        // created path.
        String path_old = client.getWorkingDirectory();// FTP-ONLY

        String path = file;
        if (path.startsWith("/")) {
            path = path.substring(1, path.length());
        }
        String[] split = path.split("/");
        
        // existsDirectory tests whether the component already exists, so only missing components
        // are created. The loop stops at the first failure and leaves the deeper components
        // uncreated.
        for (int i = 0; i < split.length; i++) {
            if (!existsDirectory(split[i])) {
                if (!client.createDirectory(split[i])) {
                    success = false;
                }
            }
            if (!client.changeDirectory(split[i])) {
                success = false;
            }
            if (!success) {
                break;
            }
        }

        if (path_old != null) {// FTP-ONLY
            if (!client.changeDirectory(path_old)) {
                success = false;
            }
        }

        logger.debug("Create directory \"" + file + "\" success=" + success);
        return success;
    }

    /**
     * Deletes recursively: each file is deleted directly, each subdirectory through a recursive
     * call, and then the emptied directory itself. Only that final removal decides the result, so
     * failed deletes of the contents show only in the log and in the final removal failing.
     */
    @Override
    public boolean deleteDirectory(String file) throws Exception {
        this.task.info.setCurrentEntry(TransferProcessInfo.deleteDirectoryLabel, file);

        // Listing and deleting use absolute paths, so a leading separator is added: "a" becomes
        // "/a", and its children are built as "/a/child".
        if (!file.startsWith(SEPARATOR + "")) {
            file = SEPARATOR + file;
        }

        FTPFile[] files = client.listFilesIn(file);

        for (FTPFile ftpFile : files) {
            String path = file + SEPARATOR + ftpFile.getName();
            if (ftpFile.isFile()) {
                boolean success = client.deleteFile(path);
                logger.debug("Delete file \"" + path + "\" success=" + success);
            } else if (ftpFile.isDirectory()) {
                deleteDirectory(path);
            }
        }

        boolean success = client.deleteDirectory(file);
        logger.debug("Delete directory \"" + file + "\" success=" + success);
        return success;
    }

    /**
     * Tests by trying to change into the directory, reading the reply code and then changing back.
     * Only the file-unavailable reply counts as missing, so any other reply, including other
     * errors, is reported as existing. The name resolves against the current directory, which
     * createDirectory relies on.
     */
    @Override
    public boolean existsDirectory(String file) throws Exception {
        this.task.logger.debug("* existsDirectory " + file);

        String path_old = client.getWorkingDirectory();// FTP-ONLY
        // The return value is not used; the reply code read next carries the answer.
        client.changeDirectory(file);

        int returnCode = client.getReplyCode();
        
        if (path_old != null) {// FTP-ONLY
            client.changeDirectory(path_old);
        }

        this.task.logger.debug("+ existsDirectory " + file + "[rc:" + returnCode + "]");
        boolean exists = returnCode != FTPReply.FILE_UNAVAILABLE;
        logger.debug("Exists directory \"" + file + "\": " + exists);
        return exists;
    }

    /**
     * Reports false for every path without asking the server.
     */
    @Override
    @Deprecated
    public boolean existsFile(String file) throws Exception {
        return false;
    }

    /**
     * Changes into the parent directory when the path has one, asks the server for that single
     * entry by its bare name through mlistFile, and then restores the working directory. An entry
     * the server does not return gives false.
     */
    @Override
    public boolean isFile(String path) throws Exception {
        this.task.logger.debug("* isFile " + path);

        String path_old = null;
        String path_directory = PathUtils.getParent(path);
        if (path_directory != null) {
            path_old = client.getWorkingDirectory();// FTP-ONLY
            client.changeDirectory(path_directory);
        }

        String name = PathUtils.getName(path);
        FTPFile ftp_file = client.client.mlistFile(name);
        boolean status = false;
        if (ftp_file != null) {
            if (ftp_file.isFile()) {
                status = true;
            }
        }

        if (path_old != null) {
            client.changeDirectory(path_old);// FTP-ONLY
        }
        this.task.logger.debug("+ isFile " + path);
        logger.debug("Is file \"" + path + "\": " + status);
        return status;
    }

    /**
     * Checks whether the specified path is a directory
     */
    @Override
    public boolean isDirectory(String path) throws Exception {
        this.task.logger.debug("* isDirectory " + path);

        String path_old = null;
        // Same steps as isFile; only the final test on the returned entry differs.
        String path_directory = PathUtils.getParent(path);
        if (path_directory != null) {
            path_old = client.getWorkingDirectory();// FTP-ONLY
            client.changeDirectory(path_directory);
        }

        String name = PathUtils.getName(path);
        FTPFile ftp_file = client.client.mlistFile(name);
        boolean status = false;
        if (ftp_file != null) {
            if (ftp_file.isDirectory()) {
                status = true;
            }
        }

        if (path_old != null) {
            client.changeDirectory(path_old);// FTP-ONLY
        }
        this.task.logger.debug("+ isDirectory " + path);
        logger.debug("Is directory \"" + path + "\": " + status);
        return status;
    }

    /**
     * Returns bare entry names, not full paths, from the given directory, or from the current
     * directory when dir is null. The previous working directory is restored afterwards.
     */
    @Override
    public String[] listFiles(String dir) throws Exception {
        task.info.setCurrentEntry(TransferProcessInfo.exploreDirectoryLabel, dir);

        String path_old = null;

        path_old = client.getWorkingDirectory();// FTP-ONLY
        if (dir != null)
        {
            client.changeDirectory(dir);
        }

        FTPFile[] ftp_files = client.listFiles();
        String[] list = new String[ftp_files.length];
        for (int i = 0; i < ftp_files.length; i++) {
            FTPFile ftp = ftp_files[i];
            list[i] = ftp.getName();
        }

        if (path_old != null) {
            client.changeDirectory(path_old);// FTP-ONLY
        }
        return list;
    }

    /**
     * Formats the timestamp as yyyyMMddHHmmss in GMT and sends it through setModificationTime, so
     * the server gets UTC wall time whatever the local zone is. An IOException is logged and
     * turned into false.
     */
    @Override
    public boolean setLastModified(String file, long timestamp) {
        try {
            GregorianCalendar gc = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
            gc.setTimeInMillis(timestamp);
            Date date = gc.getTime();
            
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            
            boolean success = client.client.setModificationTime(file, format.format(date));
            logger.debug("Set modification time of \"" + file + "\" to " + TimeUtil.formatWithPattern("yyyy-MM-dd hh:mm:ss", timestamp) + " success=" + success);
            return success;
        } catch (IOException e) {
            logger.error("Set modification time of \"" + file + "\" to " + TimeUtil.formatWithPattern("yyyy-MM-dd hh:mm:ss", timestamp) + " failed: " + e.getMessage());
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Lists the parent directory, or the root when the path has no parent, and looks for an entry
     * whose name equals the last path component. Its timestamp is returned in epoch milliseconds.
     * No match, a null name or an IOException all give -1.
     */
    @Override
    public long getLastModified(String file) {
        try {
            String dir = PathUtils.getParent(file);
            if (dir == null) {
            	dir = String.valueOf(SEPARATOR);
            }
            FTPFile[] ftp_files = client.listFilesIn(dir);
            Calendar calendar = null;
            String lookingForName = PathUtils.getName(file);

            for (FTPFile ftpFile : ftp_files) {
                if (lookingForName != null) {
                    logger.info("Check " + ftpFile.getName() + "=?" + lookingForName);
                    if (ftpFile.getName().equals(lookingForName)) {
                        calendar = ftpFile.getTimestamp();
                        break;
                    }
                }
            }

            if (calendar != null) {
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
                format.setTimeZone(TimeZone.getTimeZone("UTC"));

                long timestamp = calendar.getTime().getTime();
                logger.info("Modification time of \"" + file + "\" is: " + timestamp);
                return timestamp;
            } else {
                logger.error("Failed to get modification time of \"" + file + "\"!");
                return -1;
            }

        } catch (IOException e) {
            logger.error("Failed to get modification time of \"" + file + "\": " + e.getMessage());
            e.printStackTrace();
            return -1;
        }
    }

    @Override
    public char getSeparator() {
        return SEPARATOR;
    }

    @Override
    public void onStatusChanged(TransferStatus oldStatus, TransferStatus newStatus) {
    }

    /**
     * Sets a 3000 ms default timeout, connects, and treats any greeting that is not a positive
     * completion as a refusal: the socket is closed and an IOException is thrown. Passive or
     * active mode is set only after the greeting is accepted. Socket and I/O errors are logged and
     * rethrown.
     */
    private void openConnection() throws Exception {
        String display_ftp_url = "ftp://" + settings.username + "@" + settings.hostPort + ":" + settings.getPort();
        task.info.setCurrentEntry(TransferProcessInfo.connectLabel, display_ftp_url);

        logger.info("Connecting to FTP-Server (" + settings.getHost() + ":" + settings.getPort() + ") ...");
        try {
            client.client.setDefaultTimeout(3000);
            client.connect(settings.getHost(), settings.getPort());

            if (!FTPReply.isPositiveCompletion(client.getReplyCode())) {
                closeConnection();
                logger.error("FTP-Server refused connection: " + client.getReplyMessage());
                throw new IOException("FTP-Server refused connection: " + client.getReplyMessage());
            }
            logger.info("Connected");
            setTransferMode();
        } catch (SocketException e) {
            logger.error("Connection failed: (SocketException) " + e.getMessage() + "!");
            throw e;
        } catch (IOException e) {
            logger.error("Connection failed: (IOException) " + e.getMessage() + "!");
            throw e;
        }
    }

    private void closeConnection() throws IOException {
        String display_ftp_url = "ftp://" + settings.username + "@" + settings.hostPort + ":" + settings.getPort();
        task.info.setCurrentEntry(TransferProcessInfo.disconnectLabel, display_ftp_url);

        logger.info("Disconnecting...");
        client.disconnect();
        logger.info("Disconneced");
    }

    /**
     * Login
     */
    private void login() throws IOException {
        String display_ftp_url = "ftp://" + settings.username + "@" + settings.hostPort + ":" + settings.getPort();
        task.info.setCurrentEntry(TransferProcessInfo.loginLabel, display_ftp_url);

        logger.info("Logging in as \"" + settings.username + "\"...");

        // A false login result becomes an IOException, which connect() turns into a FAILED task
        // status.
        boolean success = client.login(settings.username, settings.password);
        if (!success) {
            logger.error("Login failed!");
            throw new IOException("Login failed!");
        }
        // Files go as they are: the default ASCII type would change their line ends
        client.client.setFileType(FTP.BINARY_FILE_TYPE);
        logger.info("Logged in");
    }

    /**
     * Logout
     */
    private void logout() throws IOException {
        String display_ftp_url = "ftp://" + settings.username + "@" + settings.hostPort + ":" + settings.getPort();
        task.info.setCurrentEntry(TransferProcessInfo.logoutLabel, display_ftp_url);

        logger.info("Logging out...");
        // A failed logout is only logged; disconnect() still closes the socket afterwards.
        boolean success = client.logout();
        if (!success) {
            logger.error("Logging out failed!");
        } else {
            logger.info("Logged out");
        }
    }

    @Override
    public void connect() throws Exception {
        // Any failure while connecting or logging in marks the task FAILED before the exception
        // goes on to the caller.
        try {
            openConnection();

            login();
        } catch (Exception e) {
            task.handler.setStatus(TransferStatus.FAILED);
            throw e;
        }
    }

    /**
     * Logs out before closing the socket, and only while connected; the socket is closed even when
     * the logout fails. Every error is swallowed, so this never throws.
     */
    @Override
    public void disconnect() throws Exception {
        try {
            if (client.isConnected()) {
                try {
                    logout();
                } finally {
                    closeConnection();
                }
            }
        } catch (Exception e) {
            // Errors while closing the connection are ignored
        }
    }

    /**
     * In passive mode the client opens the data connections to the server; in active mode the
     * server connects back to the client. This runs from openConnection, after the greeting and
     * before login.
     */
    private void setTransferMode() {
        if (settings.passive) {
            client.client.enterLocalPassiveMode();
            logger.info("Use passive-mode");
        } else {
            client.client.enterLocalActiveMode();
            logger.info("Use active-mode");
        }
    }
}
