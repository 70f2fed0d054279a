package de.elrovik.backupdrive;

/**
 * A configured job: name, backup directory, target location and a provider of the total transfer size,
 * which restore progress relies on.
 */
public interface TransmissionJob {

	String getName();
	
	void setName(String name);
	
	TransferLocation getLocation();
	
	void setLocation(TransferLocation transferLocation);

	String getBackupDir();
	
	void setBackupDir(String backupDir);
	
	/**
	 * Provides the total transfer size.
	 * @return provider of the transfer size.
	 */
	StatisticsProvider getTransferSize();
}
