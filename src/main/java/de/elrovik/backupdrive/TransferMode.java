/*
 * Lists the supported location kinds and builds the matching transfer handler for a task.
 */
package de.elrovik.backupdrive;

public enum TransferMode {

	LOCAL,
	FTP;
	
	public AbstractTransferHandler createHandler(TransmissionTask task) {
		switch(this) {
			case LOCAL:
				return new LocalTransfer(task);
			case FTP:
				return new FtpTransfer(task);
			default:
				return null;
		}
	}
}
