/*
 * Wraps a zip4j ZipFile with one ZipParameters object that every add call uses. The constructors
 * pick optional AES-256 encryption, turned on when a password is given, and an optional DEFLATE
 * level. Files and folders added later are written with those settings, and extractTo unpacks the
 * whole archive.
 */
package de.elrovik.backupdrive;

import java.io.File;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.AesKeyStrength;
import net.lingala.zip4j.model.enums.CompressionLevel;
import net.lingala.zip4j.model.enums.CompressionMethod;
import net.lingala.zip4j.model.enums.EncryptionMethod;

/**
 * 
 * Set password by applying parameters in the constructor
 *
 */
public class ZipArchive {
	
	private ZipFile zipFile;
	/**
	 * Shared by every add call; changes apply only to entries added afterwards.
	 */
	private ZipParameters zipParameters = new ZipParameters();
	
	public File archiveFile;
	
	private String password;
	
	public ZipArchive(File archiveFile) {
		this.archiveFile = archiveFile;
		this.zipFile = new ZipFile(archiveFile);
	}
	
	public ZipArchive(File archiveFile, String password) {
		this.password = password;
		this.archiveFile = archiveFile;
		// The password must not be null, since toCharArray is called on it.
		this.zipFile = new ZipFile(archiveFile, password.toCharArray());
		applyAesEncryption();
	}
	
	public ZipArchive(File archiveFile, String password, CompressionLevel compressionLevel) {
		this.password = password;
		this.archiveFile = archiveFile;
		this.zipFile = new ZipFile(archiveFile, password.toCharArray());
		setCompression(compressionLevel);
		applyAesEncryption();
	} 
	
	public ZipArchive(File archiveFile, CompressionLevel compressionLevel) {
		this.archiveFile = archiveFile;
		this.zipFile = new ZipFile(archiveFile);
		setCompression(compressionLevel);
	}
	
	public void applyAesEncryption() {
		zipParameters.setEncryptFiles(true);
		zipParameters.setEncryptionMethod(EncryptionMethod.AES);
		zipParameters.setAesKeyStrength(AesKeyStrength.KEY_STRENGTH_256);
	}
	
	public void setCompression(CompressionLevel compressionLevel) {
		zipParameters.setCompressionMethod(CompressionMethod.DEFLATE);
		zipParameters.setCompressionLevel(compressionLevel);
	}
	
	public void addFile(File file) throws ZipException {
		zipFile.addFile(file, zipParameters);
	}
	
	public void addFolder(File folder) throws ZipException {
		zipFile.addFolder(folder, zipParameters);
	}
	
	public void addDirectoryContents(File dir) throws ZipException {
		// A non-directory adds nothing. The directory itself is not added as an entry: its files
		// are added one by one and its subfolders through addFolder.
		if(dir.isDirectory()) {
			for(File file : dir.listFiles()) {
				if(file.isFile()) {
					zipFile.addFile(file, zipParameters);
					System.out.println("Adding file " + file.getAbsolutePath());
				} else if(file.isDirectory()) {
					addFolder(file);
				}
			}
		} else return;
	}
	
	public void addPath(File path) throws ZipException {
		// A path that is neither a directory nor a file, such as a missing one, is skipped without
		// error.
		if(path.isDirectory()) {
			zipFile.addFolder(path, zipParameters);
		} else if(path.isFile()) {
			zipFile.addFile(path, zipParameters);
		}
	}
	
	public void flush() {

	}
	
	/**
	 * Encrypted entries are read with the password given to the constructor.
	 */
	public void extractTo(String destinationDir) throws ZipException {
		zipFile.extractAll(destinationDir);
	}
	
}
