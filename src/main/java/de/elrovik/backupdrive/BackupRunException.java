/*
 * Checked exception holding just a message string.
 */
package de.elrovik.backupdrive;

public class BackupRunException extends Exception {

	private static final long serialVersionUID = -3974622653202991590L;
	
	public BackupRunException(String message) {
		super(message);
	}
	
}
