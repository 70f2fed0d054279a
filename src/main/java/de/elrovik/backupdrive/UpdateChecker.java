package de.elrovik.backupdrive;

/**
 * Asks the maker's service for the newest version.
 */
public class UpdateChecker {

	public static void searchForUpdates(boolean showResult) {
	}
}
