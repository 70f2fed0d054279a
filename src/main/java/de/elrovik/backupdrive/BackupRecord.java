/*
 * Holds one finished backup's metadata as public fields and stores its transfer location as
 * encrypted text. One constructor builds a record from a job and its transfer result; the other
 * rebuilds a record from stored column values. The location is written as its simple class name, a
 * colon and the encrypted JSON. getTransmissionData reverses this and uses the class name to
 * choose the JSON target type.
 */
package de.elrovik.backupdrive;

import java.io.IOException;

/** Saves an entry about the backup */
public class BackupRecord {
	
	/**
	 * The key depends on HardwareId.getHardwareId(), so stored location data is decrypted with the
	 * key of the machine reading it.
	 */
	public static final String encryptionKey = HardwareId.getHardwareId()+"_BD_SECRET_PLACEHOLDER";
	
	/**
	 * -1 and null mark unset values; recordId stays -1 for records built from a job, because
	 * saveRecord stores the new ID only in the table row.
	 */
	public int recordId = -1;
	public String jobName = null;
	public long startTime = -1;
	public long endTime = -1;
	public long expireTime = -1;
	public String transmissionData = null;	//Serialized encrypted TransmissionData
	public String logFile = null;
	public String rootDir = null;
	public String backupDir = null;
	public String sourceListHash = null;
	public long totalSize = -1;
	public long transferredSize = -1;
	
	/**
	 * Create a BackupRecord
	 * @param backupJob
	 * @param timestampExpire
	 * @param transmissionLocation
	 * @param logFile
	 * @param rootDirectory
	 * @param backupDirectory
	 * @param transferProcessInfo
	 * @throws Exception
	 */
	public BackupRecord(BackupJob backupJob, long timestampExpire, TransferLocation transmissionLocation, String logFile,
			String rootDirectory, String backupDirectory, TransferProcessInfo transferProcessInfo) throws Exception {
		this.jobName = backupJob.getName();
		this.startTime = transferProcessInfo.startTimestamp;
		this.endTime = transferProcessInfo.endTimestamp;
		this.expireTime = timestampExpire;
		this.transmissionData = serializeTransmissionData(transmissionLocation);
		this.logFile = logFile;
		this.rootDir = rootDirectory;
		this.backupDir = backupDirectory;
		// The hash of the source paths lets getSourceFileList load the same list later through
		// FileListStore.
		this.sourceListHash = backupJob.getSourceList().pathsMd5();
		this.totalSize = transferProcessInfo.totalSize;
		this.transferredSize = transferProcessInfo.bytesDone;
	}
	
	/**
	 * Loads an existing BackupRecord
	 */
	public BackupRecord(int recordId, String backupJobName, long startTimestamp, long endTimestamp, long expireTimestamp,
			String transmissionData, String logFile, String rootDirectory, String backupDirectory, String sourceFileListHash,
			long totalSize, long transferredSize) throws Exception {
		this.recordId = recordId;
		this.jobName = backupJobName;
		this.startTime = startTimestamp;
		this.endTime = endTimestamp;
		this.expireTime = expireTimestamp;
		this.transmissionData = transmissionData;
		this.logFile = logFile;
		this.rootDir = rootDirectory;
		this.backupDir = backupDirectory;
		this.sourceListHash = sourceFileListHash;
		this.totalSize = totalSize;
		this.transferredSize = transferredSize;
	}
	
	/**
	 * Try to get source file list represented by this BackupRecord
	 */
	public PathList getSourceFileList() throws IOException {
		return FileListStore.load(this.sourceListHash);
	}
	
	/**
	 * Get TransmissionData result in TransmissionData class
	 */
	public TransferLocation getTransmissionData() throws Exception {
		// For "FtpSettings:abc", the class part is FtpSettings and the data part is abc.
		final String split_class = transmissionData.split(":")[0];
		final String split_data = transmissionData.split(":")[1];
		final String decrypted = Crypto.decrypt(split_data, encryptionKey);
		// Class names match case-insensitively; any name other than LocalSettings or FtpSettings
		// yields null.
		if (split_class.equalsIgnoreCase(LocalSettings.class.getSimpleName())) {
			return (TransferLocation) JsonUtil.fromJson(decrypted, LocalSettings.class);
		} else if (split_class.equalsIgnoreCase(FtpSettings.class.getSimpleName())) {
			return (TransferLocation) JsonUtil.fromJson(decrypted, FtpSettings.class);
		}
		return null;
	}
	
	/**
	 * Serialize a TransmissionSettings class
	 * @param transmissionSettings
	 * @throws Exception
	 */
	private String serializeTransmissionData(TransferLocation transmissionSettings) throws Exception {
		String json = JsonUtil.toJson(transmissionSettings);
		return transmissionSettings.getClass().getSimpleName() + ":" + Crypto.encrypt(json, encryptionKey);
	}
	
}
