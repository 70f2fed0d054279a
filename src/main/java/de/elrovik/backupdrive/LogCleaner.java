package de.elrovik.backupdrive;

import java.io.File;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LogCleaner {

	private static final Logger logger = LogManager.getLogger();
	/**
	 * Built from installDir when the class loads, so initPaths() must have run first.
	 */
	public static final File logDirectory = new File(BackupDrive.installDir + File.separator + "logs");

	/**
	 * Deletes old log-files from logDirectory if the "autodelete"-option is
	 * ON and the days are correctly set.
	 */
	public static void deleteOldLogs() {
		String active_string = Settings.getSetting("logging.autodelete");

		if (active_string.equalsIgnoreCase("true")) {
			File[] files = logDirectory.listFiles();
			if (files == null) return; // If folder doesn't exist or is a file

			for (File file : files) {
				if (!file.isFile()) continue;
				if (!file.getName().endsWith(".log")) continue;

				// The days setting is read again for each file. A non-numeric or non-positive
				// value skips the file, so nothing is deleted.
				int days = -1;
				try {
					days = Integer.valueOf(Settings.getSetting("logging.autodelete.days")); // read in days
					if (days <= 0) continue;

					// For example, 7 days is 604,800,000 ms. A .log file last modified before now
					// minus that amount is deleted.
					if (file.lastModified() < (System.currentTimeMillis() - 1000L * 60 * 60 * 24 * days)) { // days to millis
						logger.info("Delete logfile '" + file.getName() + "'");
						file.delete();
					}
				} catch (Exception e) {
					// If any exception occurs -> just skip file
					continue;
				}
			}
		}
	}

}
