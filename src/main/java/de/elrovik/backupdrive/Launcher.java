/*
 * Runs the startup sequence. Each step logs its success or failure and the sequence carries on
 * either way; only a second running instance or a failed instance check ends the process. The
 * order matters: the logger is created first because every step logs, and settings are loaded
 * before the steps that read them (statistics, warm-up, update check). The main window opens last
 * unless the nogui argument was given. setArguments must run before startApplication, or the nogui
 * and autostart arguments are not seen.
 */
package de.elrovik.backupdrive;

import java.io.IOException;

import javax.swing.JOptionPane;
import javax.swing.UIManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/** Enthält alle notwendigen Funktionen um das Programm richtig zu starten
 * 
 *
 */
public class Launcher {

	public static SystemTrayHandler systemTray;
	/**
	 * Starts as an empty array, so hasArgument returns false until setArguments stores real
	 * arguments.
	 */
	public static String[] arguments = {};
	private static Logger logger; /* <--- Wird zu Beginn von startApplication gefüllt */

	/** Lädt alle notwendigen Teile. */
	public static Boolean startApplication(){
		//Start
		logger = LogManager.getLogger();
		setLookAndFeel();

		//Loading
		loadSettings();
		loadLanguage();
		loadHardwareId();
		// Runs after loadLanguage, and its dialog text comes through Messages.translate. It exits
		// with status 0 if another instance holds the lock and with status 1 if the check throws
		// an IOException.
		checkAlreadyRunning();
		warmUp();
		loadStatistics();
		checkForUpdates();
		loadBackupJobs();
		loadBackupQueue();
		startBackupStarter();

		loadSystemTray();

		//Show main-window
		if(!hasArgument("nogui")){
			WindowManager.getWindow(MainWindow.class).show();
			logger.info("Main-window opened!");
		}

		//Internal cleanup
		LogCleaner.deleteOldLogs();
		// Always returns true, because the boolean results of the loading steps are ignored.
		return true;
	}

	private static void setLookAndFeel(){
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			// On failure the default Swing look and feel stays in effect.
			logger.warn("Failed to load costum LookAndFeel!");
		}
	}

	private static void checkAlreadyRunning(){
		try {
			if(InstanceLock.isAlreadyRunning()){
				logger.warn("BackupDrive is already running! Close new instance...");
				JOptionPane.showMessageDialog(null, Messages.translate("gui.dialog.alreadyrunning"), "BackupDrive", JOptionPane.ERROR_MESSAGE);
				System.exit(0);
			}
		} catch (IOException e) {
			logger.fatal("Failed to check if BackupDrive is already running! Close new instance...");
			System.exit(1);
		}
	}

	/** Lädt die Startparameter */
	protected static void setArguments(String[] args){
		if(args != null){
			if(args.length > 0){
				arguments = new String[args.length];
				// Copies element by element into a new array. A null or empty args leaves the
				// previous array untouched.
				for(int i = 0; i < args.length; i++) arguments[i] = args[i];
				return;
			}
		}
	}


	/** Gibt zurück ob ein Parameter aufgerufen wurde
	 * 
	 * @param argument
	 * @return
	 */
	public static boolean hasArgument(String argument){
		if(arguments == null || arguments.length <= 0) return false;

		for(int i = 0; i < arguments.length; i++){
			if(arguments[i] != null) {
				// The match is exact and case-sensitive, so "NoGui" does not match "nogui"; null
				// entries are skipped.
				if(arguments[i].equals(argument)) return true;
			}
		}

		return false;
	}

	/** Lädt die Hardware-ID/Schlüssel-Datei */
	private static boolean loadHardwareId(){
		try {
			HardwareId.load();
			logger.info("HardwareID loaded!");
			return true;
		} catch (Exception e) {
			logger.error("Loading hardwareid failed!", e);
			return false;
		}
	}

	/** Lädt die Einstellungendatei */
	private static boolean loadSettings() {
		if(Settings.load()) {
			logger.info("Settings loaded!");
			return true;
		}else{
			logger.error("Loading settings failed!");
			return false;
		}
	}

	/** Lädt die Sprachdatei */
	private static boolean loadLanguage(){
		if(LanguageManager.loadLanguage()) {
			logger.info("Language loaded!");
			return true;
		}else{
			logger.error("Loading language failed!");
			return false;
		}
	}

	/** Läd die Statistik-Datei */
	private static boolean loadStatistics(){
		if(Statistics.init()) {
			logger.info("Statistics loaded!");
			Statistics.addInt("General", "programm_started", 1);
			try {
				// An IOException is ignored here, so the incremented start counter then lives only
				// in memory.
				Statistics.save();
			} catch (IOException e) {}
			return true;
		}else{
			logger.error("Loading statistics failed!");
			return false;
		}
	}

	/** Läd die Backupjobs */
	private static boolean loadBackupJobs(){
		if(BackupJobManager.loadJobs()) {
			logger.info("BackupJobs loaded!");
			return true;
		}else{
			logger.error("Loading backupjobs failed!");
			return false;
		}
	}

	private static boolean loadBackupQueue(){
		if(BackupQueue.initialize()) {
			logger.info("BackupQueue loaded!");
			return true;
		}else{
			logger.error("Loading backupqueue failed!");
			return false;
		}
	}

	private static boolean startBackupStarter(){
		try{
			/* Backupstarter initialisieren und in einem eigenen Thread starten */
			Thread backupstarter = new Thread(new BackupStarter());
			backupstarter.setName("BackupStarter");
			backupstarter.start();
			logger.info("BackupStarter loaded!");
			return true;
		}catch(Exception e){
			logger.error("Loading backupstarter failed!", e);
			return false;
		}
	}

	private static boolean loadSystemTray(){
		try {
			// If construction throws, systemTray stays null.
			systemTray = new SystemTrayHandler(BackupDrive.icon);
			logger.info("SystemTray loaded!");
			return true;
		} catch (Exception e){
			logger.error("Loading systemtray failed!", e);
			return false;
		}
	}

	private static void checkForUpdates(){
		/* Nach Updates suchen? */
		if(Settings.getSettingAsBoolean(Settings.updateSearchOnStart)){
			UpdateChecker.searchForUpdates(false);
			logger.info("Checked if updates were available!");
		}
	}
	
	private static void warmUp(){
		try {
			// The warm-up only applies when the program was started with the autostart argument.
			if(!hasArgument("autostart")) return;
			
			int warmup = Settings.getSettingAsInt(Settings.autostartWarmup);
			logger.info("Sleep for "+warmup+" seconds...");
			// The setting is in seconds: the default 180 gives a sleep of 180000 ms. A value of 0
			// or less skips the sleep. A non-numeric value throws, is caught and logged below, and
			// no sleep happens.
			if(warmup > 0) Thread.sleep(warmup*1000);
			logger.info("Wakeed up from sleep!");
		} catch(Exception e){
			logger.error("Warmup feature failed!", e);
		}
	}

}
