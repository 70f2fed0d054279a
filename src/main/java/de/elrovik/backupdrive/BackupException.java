/*
 * Checked exception that carries only a message string, with no cause attached.
 */
package de.elrovik.backupdrive;

public class BackupException extends Exception {
	
	private static final long serialVersionUID = 4066476409940694924L;
	
	public BackupException(String message) {
		super(message);
	}
	
}
