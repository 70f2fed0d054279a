/*
 * Starts the program: it stores the arguments, works out the install and temp directories, points
 * log4j at the program's own configuration factory, stops on anything but Windows and then hands
 * over to Launcher. Any exception in that sequence produces a crash report, which is saved to disk
 * and shown in a window. Other classes read the static path and logger fields, so these must be
 * set before those classes load. restart launches the running jar or exe as a new process and ends
 * this one.
 */
package de.elrovik.backupdrive;

import java.awt.Image;
import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class BackupDrive {

	public static final String APP_NAME = "BackupDrive";
	public static final String VERSION = "1.2.0";
	public static final String COPYRIGHT = "© 2019 examplesoft.example - All Rights reserved";

	public static String installDir;
	public static final String appDataDir = System.getenv("APPDATA") + File.separator + "Examplesoft BackupDrive";
	public static String tempDir;

	public static final Image icon = new ImageIcon(ClassLoader.getSystemResource("icon.png")).getImage();

	/**
	 * Stays null until main has set the log4j factory property, which is why the crash handler
	 * checks it before use.
	 */
	public static Logger logger = null;

	public static void main(String[] args) {

		Launcher.setArguments(args);

		try {
			// init vars
			initPaths(); // installDir first
			// initPaths must run before this point: log4j builds LogConfiguration when the first
			// logger is requested, and that class takes its log path from installDir when it
			// loads.
			System.setProperty("log4j.configurationFactory", LogConfigurationFactory.class.getName());
			logger = LogManager.getLogger();

			logger.debug("main() called!");
			logger.info("Starting " + APP_NAME + " v" + VERSION + " ...");
			long time_start = System.currentTimeMillis();
			checkPlatform();
			Launcher.startApplication();
			long time_end = System.currentTimeMillis();
			long time = time_end - time_start;
			logger.debug("--- Initialized after " + time + " milliseconds! ---");
		} catch (Exception e) {
			System.err.println("An unknown error occurred!");
			if (logger != null) logger.fatal("An unknow error occurred! [" + e.getClass().getSimpleName() + "] " + e.getMessage(), e);
			CrashReport crashreport = new CrashReport(e);
			try {
				crashreport.saveToFile();
			} catch (IOException ignored) {};
			CrashReportWindow crashreportwindow = new CrashReportWindow(crashreport);
			crashreportwindow.show();
			e.printStackTrace();
		}
	}

	private static void initPaths() {
		// Set install Directory
		try {
			installDir = getAppPath().getParent().toString();
		} catch (URISyntaxException ex) {
			ex.printStackTrace();
		}
		if (installDir.equals("C:\\Users\\Developer\\Programme\\Eclipse\\Projects\\Examplesoft_BackupDrive_Current")) { // Test if development
			installDir = "C:\\Examplesoft BackupDrive\\";
		}
		// Avoids a doubled separator: a directory that ends in a separator gets only "temp"
		// appended, and any other gets a separator plus "temp".
		if (installDir.endsWith(File.separator)) {
			tempDir = installDir + "temp";
		} else {
			tempDir = installDir + File.separator + "temp";
		}
	}

	private static void checkPlatform() {
		// Test supported OS (Windows)
		if (!SystemInfo.getOsName().contains("Windows")) {
			if (!SystemInfo.isGuiAvailable()) {
				System.err.println("BackupDrive is only available for Windows!"); 
			} else {
				JOptionPane.showMessageDialog(null, "BackupDrive is only available for Windows!", "Examplesoft BackupDrive", JOptionPane.ERROR_MESSAGE);
			}
			System.exit(0);
		}
	}

	public static Path getAppPath() throws URISyntaxException {
		return Paths.get(new File(BackupDrive.class.getProtectionDomain()
				.getCodeSource().getLocation().toURI()
				.getPath()).toString());
	}

	public static void restart() throws IOException, URISyntaxException {
		Path this_app = BackupDrive.getAppPath();
		logger.info("Restarting " + BackupDrive.APP_NAME + "...");
		// The file extension decides how the new process is started; when neither extension
		// matches, only an error is logged, yet this process still exits below.
		if (this_app.toString().endsWith(".jar")) {
			Runtime.getRuntime().exec(new String[] {"java", "-jar", this_app.toString()});
			logger.debug("Restarting: Calling java -jar " + this_app);
		} else if (this_app.toString().endsWith(".exe")) {
			Runtime.getRuntime().exec(new String[] {this_app.toString()});
			logger.debug("Restarting: Calling " + this_app.toString());
		} else {
			logger.error("Restarting " + BackupDrive.APP_NAME  + " failed: No acceptable file!");
			logger.debug("Restarting: Path: " + this_app.toString());
		}
		System.exit(0);
	}

}
