/*
 * Holds the program settings in one static Properties object, read from backupdrive.properties in
 * the install directory, with built-in defaults as a fallback. load must run before any getter or
 * setter, because properties stays null until then; Launcher calls it first. Keys are the string
 * constants below. The typed getters convert the raw text, and the encrypted pair passes values
 * through Crypto with secretKey.
 */
package de.elrovik.backupdrive;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/** Mit dieser Klasse können Einstellungen geladen und ausgelesen werden. 
 *
 */
public class Settings {

	public static final File settingsFile = new File(BackupDrive.installDir+File.separator+"backupdrive.properties");
	private static Logger logger = LogManager.getLogger();

	/**
	 * Both encrypted accessors pass this same key to Crypto, so values written by
	 * setEncryptedSetting are read back with it.
	 */
	public static final String secretKey = "SECRET_KEY_PLACEHOLDER";

	public static final String mailEnabled = "mail.enabled";
	public static final String mailOwnProvider = "mail.ownprovider";
	public static final String mailSmtpServer = "mail.smtpserver";
	public static final String mailUsername = "mail.username";
	public static final String mailPassword = "mail.password";
	public static final String language = "language";
	public static final String loggingGeneral = "logging.general";
	public static final String loggingDetailed = "logging.detailed";
	public static final String loggingDeleteNonFailed = "logging.deletenonfailed";
	public static final String loggingAutodelete = "logging.autodelete";
	public static final String loggingAutodeleteDays = "logging.autodelete.days";
	public static final String autostartEnabled = "autostart.enabled";
	public static final String autostartHidden = "autostart.hidden";
	public static final String autostartWarmup = "autostart.warmup";
	public static final String  notificationEnabled = "notification.enabled";
	public static final String eventClose = "event.close";
	public static final String backupqueueThreads = "backupqueue.threads";
	public static final String backupqueueSlots = "backupqueue.slots";
	public static final String statisticsEnabled = "statistics.enabled";
	public static final String transmissionOvertakeModifytimestamp = "transmission.overtake_modifytimestamp";
	public static final String updateSearchOnStart = "update.search_on_start";
	public static final String backupstarterWarmup = "backupstarter.warmup";
	public static final String displayFilesizeFormat = "display.filesize.format";

	private static Properties properties;

	public static boolean load(){
		if(!settingsFile.exists()){
			// On first run the defaults become the whole property set, so saveFile writes every
			// default into the new file.
			properties = createDefaults();
			logger.warn("Settings file \""+settingsFile.getName()+"\" not found!");
			try {
				saveFile();
				logger.info("Stored default settings-file \""+settingsFile.getName()+"\"!");
			} catch (Exception e) {
				logger.error("Failed to store default settings-file!", e);
			}			
		}

		// Rebuilt with the defaults as the fallback table. getProperty checks the file's values
		// first and then the defaults, so a file without backupqueue.slots still yields "32".
		properties = new Properties(createDefaults());

		try {
			readFile();

		}catch (Exception e) {
			// After a read failure, properties still holds the empty table backed by the defaults,
			// so the getters return default values.
			return false;
		}
		return true;
	}

	public static void readFile() throws IOException{
		BufferedInputStream stream = new BufferedInputStream(new FileInputStream(settingsFile));
		try {
			// The finally block closes the stream even when parsing throws.
			properties.load(stream);
		} finally {
			stream.close();
		}
	}

	public static void saveFile() throws IOException {
		BufferedOutputStream stream = new BufferedOutputStream(new FileOutputStream(settingsFile));
		// Properties.store writes only the table's own entries. Values that exist only in the
		// defaults table are not written.
		properties.store(stream, "Examplesoft BackupDrive Settingsfile");
		stream.close();
	}

	public static String getSetting(String key){
		return properties.getProperty(key);
	}
	
	public static String getSettingAsString(String key){
		// A missing key gives the text "null" rather than null.
		return String.valueOf(properties.getProperty(key));
	}

	public static int getSettingAsInt(String key) throws NumberFormatException {
		// A missing key or non-numeric text such as "abc" throws NumberFormatException.
		return Integer.valueOf(properties.getProperty(key));
	}
	
	public static boolean getSettingAsBoolean(String key){
		// Only "true", in any letter case, gives true; a missing key or any other text gives
		// false.
		return Boolean.valueOf(properties.getProperty(key));
	}

	public static void setSetting(String key, String value){
		properties.setProperty(key, value);
	}

	private static Properties createDefaults(){
		Properties defaults = new Properties();
		
		defaults.setProperty(updateSearchOnStart, "true");
		defaults.setProperty(notificationEnabled, "true");
		
		defaults.setProperty(mailEnabled, "true");
		defaults.setProperty(mailOwnProvider, "false");
		
		defaults.setProperty(loggingGeneral, "true");
		defaults.setProperty(loggingDetailed, "true");
		defaults.setProperty(loggingDeleteNonFailed, "true");
		defaults.setProperty(loggingAutodelete, "true");
		defaults.setProperty(loggingAutodeleteDays, "14");
		
		// Falls back to english.lng when LanguageManager finds no file or throws.
		String lngfile = "english.lng";
		try{
			File file = LanguageManager.findSystemLanguageFile();
			if(file != null) lngfile = file.getName();
		} catch(Exception e){}
		defaults.setProperty(language, lngfile);
		defaults.setProperty(autostartEnabled, "false");
		defaults.setProperty(autostartWarmup, "180");
		defaults.setProperty(autostartHidden, "true");
		defaults.setProperty(eventClose, "ask");
		defaults.setProperty(backupqueueThreads, "2");
		defaults.setProperty(backupqueueSlots, "32");
		defaults.setProperty(statisticsEnabled, "true");
		defaults.setProperty(transmissionOvertakeModifytimestamp, "false");
		defaults.setProperty(backupstarterWarmup, "180");
		defaults.setProperty(displayFilesizeFormat, "binary");

		return defaults;
	}
	
	/** Liest einen verschlüsselten Wert aus und gibt aber den entschlüsselten zurück
	 * 
	 * @param key
	 * @return
	 */
	public static String getDecryptedSetting(String key){
		String content = null;
		try {
			// Returns null when decryption throws for any reason, which includes a missing key.
			content = Crypto.decrypt(getSetting(key), secretKey);
		} catch (Exception e1) {
		}
		return content;
	}
	
	/** Verschlüsselt einen Wert und speichert diesen */
	public static void setEncryptedSetting(String key, String value){
		String content = null;
		try {
			// Encrypts with the same secretKey that getDecryptedSetting uses to reverse it.
			content = Crypto.encrypt(value, secretKey);
		} catch (Exception e1) {
		}
		setSetting(key, content);
	}
	
}
