/*
 * Kinds of transmission task. The name also appears in detailed log file names.
 */
package de.elrovik.backupdrive;

public enum TransmissionTaskType {

	BACKUP,
	RESTORE,
	DELETE,
	DOWNLOAD_ZIP;
	
}
