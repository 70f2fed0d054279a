/*
 * Wraps a single Apache Commons Net FTPClient, logs each call and returns the client's own
 * results. Callers connect, then log in, then list, transfer, create or delete entries, and
 * finally log out and disconnect. Every method works on that one client, so relative paths resolve
 * against the server's working directory as set by changeDirectory. getReplyCode and
 * getReplyMessage report whichever command ran last, so they must be read right after the call
 * they are meant to describe.
 */
package de.elrovik.backupdrive;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FtpConnection {
	/**
	 * Public and shared by every method here, so code that sends commands through it directly also
	 * changes the working directory and the last reply seen by this class.
	 */
	public FTPClient client = new FTPClient();
	private static final Logger logger = LogManager.getLogger();

	public FTPFile[] listDirectories() throws IOException {
		logger.debug("Listing directories");
		return client.listDirectories();
	}
	public FTPFile[] listDirectoriesIn(String path) throws IOException {
		logger.debug("Listing directories in " + path);
		return client.listDirectories(path);
	}

	public FTPFile[] listFiles() throws IOException {
		logger.debug("Listing files");
		return client.listFiles();
	}
	public FTPFile[] listFilesIn(String path) throws IOException {
		logger.debug("Listing files in " + path);
		return client.listFiles(path);
	}

	/**
	 * Uploads the file path_source to the ftp server at the path name_target
	 * @param path_source local path to the file
	 * @param name_target ftp server path to the file
	 * @return true if the upload was successful, otherwise false
	 * @throws IOException
	 */
	public boolean uploadFile(File path_source, String name_target) throws IOException {
		// The local file is opened before any FTP command, so a missing source throws
		// FileNotFoundException without contacting the server; the finally block closes it whether
		// or not the transfer throws.
		FileInputStream fis = new FileInputStream(path_source);
		try {
			client.storeFile(name_target, fis);
		} finally {
			fis.close();
		}
		// Success is decided by reply code 226 rather than by storeFile's return value. It must be
		// read before getWorkingDirectory in the log line sends PWD, because PWD replaces the last
		// reply code.
		boolean success = client.getReplyCode() == FTPReply.CLOSING_DATA_CONNECTION;
		logger.debug("Upload file from " + path_source + " to " + getWorkingDirectory() + "/" + name_target + " success=" + success);

		return success;
	}
	public boolean downloadFile(String path_source, File path_target) throws IOException {
		// FileOutputStream creates or truncates the local target before the transfer starts, so a
		// failed retrieve still leaves that file behind.
		OutputStream os = new FileOutputStream(path_target);
		boolean status;
		try {
			status = client.retrieveFile(path_source, os);
		} finally {
			os.close();
		}

		logger.debug("Download file from " + path_source + " to " + path_target + " success=" + status);
		return status;
	}

	public boolean deleteFile(String path) throws IOException {
		boolean status = client.deleteFile(path);
		logger.debug("Delete file: " + path + " success=" + status);
		return status;
	}
	public boolean deleteDirectory(String path) throws IOException {
		boolean status = client.removeDirectory(path);
		logger.debug("Delete directory: " + path + " success=" + status);
		return status;
	}

	public boolean createDirectory(String path) throws IOException {
		boolean status = client.makeDirectory(path);
		logger.debug("Create directory: " + path + " success=" + status);
		return status;
	}

	public String getWorkingDirectory() throws IOException {
		String workingDir = client.printWorkingDirectory();
		logger.debug("Current working directory is: " + workingDir);
		return workingDir;
	}
	public boolean changeDirectory(String path) throws IOException {
		boolean status = client.changeWorkingDirectory(path);
		logger.debug("Change working directory to: " + path + " success=" + status);
		return status;
	}

	/**
	 * Reflects only the most recent command sent on the client, for example 226 after a completed
	 * transfer.
	 */
	public int getReplyCode() {
		int replyCode = client.getReplyCode();
		logger.debug("ReplyCode: " + replyCode);
		return replyCode;
	}
	public String getReplyMessage() {
		String replyMessage = client.getReplyString();
		logger.debug("ReplyMessage: " + replyMessage);
		return replyMessage;
	}

	public boolean isConnected() {
		boolean connected = client.isConnected();
		logger.debug("Is connected: " + connected);
		return connected;
	}
	//isAvailable ... kp was das sein soll
	public boolean isHostAvailable() {
		boolean status = client.isAvailable();
		logger.debug("Is host available: " + status);
		return status;
	}

	public void connect(String host, int port) throws Exception {
		logger.debug("Verbinde mit " + host + ":" + port + " ...");
		client.connect(host, port);
		logger.debug("Verbunden...");
	}
	public void disconnect() throws IOException {
		client.disconnect();
		logger.debug("Verbindung getrennt...");
	}

	/**
	 * Returns the client's result unchanged: a negative server reply yields false rather than an
	 * exception.
	 */
	public boolean login(String username, String password) throws IOException {
		if(client.login(username, password)) {
			logger.debug("Eingeloggt...");
			return true;
		} else {
			logger.debug("Login fehlgeschlagen!");
			return false;
		}
	}
	public boolean logout() throws IOException {
		if(client.logout()) {
			logger.debug("Ausgeloggt...");
			return true;
		} else {
			logger.debug("Ausloggen fehlgeschlagen!");
			return false;
		}
	}

}
