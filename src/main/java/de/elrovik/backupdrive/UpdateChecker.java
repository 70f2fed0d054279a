package de.elrovik.backupdrive;

import java.io.IOException;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Asks the maker's service for the newest version.
 */
public class UpdateChecker {

	public static final String versionUrl = HttpHelper.serviceUrl + "/version.php";
	private static final Logger logger = LogManager.getLogger();

	/**
	 * A newer version is always shown. With showResult (Help > Check for updates) "up to date" and
	 * a failed check are shown too; otherwise a failure is only logged.
	 */
	public static void searchForUpdates(boolean showResult) {
		String newest;
		int newer;
		try {
			newest = HttpHelper.fetchText(versionUrl);
			if (newest == null) throw new IOException("No version from " + versionUrl);
			newest = newest.trim();
			newer = compareVersions(newest, BackupDrive.VERSION); // throws for an answer that is no version
		} catch (IOException | NumberFormatException e) {
			logger.warn("Searching for updates failed: " + e.getMessage());
			if (showResult) showDialog(Messages.translate("gui.update.failed") + "\n\n" + e.getClass().getSimpleName() + ": " + e.getMessage(), JOptionPane.ERROR_MESSAGE);
			return;
		}

		if (newer > 0) {
			logger.info("New version available: " + newest);
			showDialog(Messages.translate("gui.update.available", new String[] {newest, BackupDrive.VERSION}), JOptionPane.INFORMATION_MESSAGE);
		} else {
			logger.info("BackupDrive is up to date (" + BackupDrive.VERSION + ")");
			if (showResult) showDialog(Messages.translate("gui.update.uptodate", new String[] {BackupDrive.VERSION}), JOptionPane.INFORMATION_MESSAGE);
		}
	}

	/**
	 * Compares dotted versions part by part as numbers, a missing part counting as 0: "1.10" is
	 * newer than "1.9", and "1.2" equals "1.2.0".
	 */
	public static int compareVersions(String a, String b) {
		String[] partsA = a.split("\\.");
		String[] partsB = b.split("\\.");
		for (int i = 0; i < Math.max(partsA.length, partsB.length); i++) {
			int partA = i < partsA.length ? Integer.parseInt(partsA[i]) : 0;
			int partB = i < partsB.length ? Integer.parseInt(partsB[i]) : 0;
			if (partA != partB) return Integer.compare(partA, partB);
		}
		return 0;
	}

	/** Shown later on the event thread, so a check at start does not hold the start up. */
	private static void showDialog(String message, int type) {
		SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(null, message, "BackupDrive", type));
	}
}
