package de.elrovik.backupdrive;

/**
 * A configured job: name, description, target location and a provider of the total transfer size,
 * which restore progress relies on.
 */
public interface TransmissionJob {

	String getName();
	
	void setName(String name);
	
	TransferLocation getLocation();
	
	void setLocation(TransferLocation transferLocation);

	String getDescription();
	
	void setDescription(String description);
	
	/**
	 * Provides the total transfer size.
	 * @return provider of the transfer size.
	 */
	StatisticsProvider getTransferSize();
}
