package de.elrovik.backupdrive;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.util.Locale;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Holds the dictionary picked from the settings plus the bundled English fallback. Lookups try the
 * current dictionary first, then the fallback, and finally return the key itself.
 */
public class LanguageManager {

	private static Logger log = LogManager.getLogger();
	private static final File languageDir = new File(BackupDrive.installDir + File.separator + "language");
	private static final String DEFAULT_LANGUAGE_FILE = "english.lng";
	private static final String LANGUAGE_EXTENSION = ".lng";
	/**
	 * Stays null until a listing runs, and remains null when listFiles returns null because the
	 * directory is missing or unreadable.
	 */
	public static File[] languageFiles;

	private static LanguageDictionary currentDictionary;
	private static LanguageDictionary fallbackDictionary;

	/**
	 * Try to load the language from settings
	 * 
	 * @return whether the language could be loaded
	 */
	public static boolean loadLanguage() {
		boolean success = false;
		// Load files
		languageFiles = listLanguageFiles();
		// Try to load from settings
		String setting_language = Settings.getSettingAsString("language");
		// A stored text of "null" counts as no setting. Only names ending in .lng, in any case,
		// are resolved inside languageDir.
		if (setting_language != null && !setting_language.equals("null")
				&& setting_language.toLowerCase().endsWith(LANGUAGE_EXTENSION)) {
			File selected_file = new File(languageDir + File.separator + setting_language);
			if (selected_file.exists() && selected_file.isFile()) {
				try {
					loadLanguageFile(selected_file);
					success = true;
					log.info("Set \"" + selected_file.getName() + "\" as used language!");
				} catch (FileNotFoundException e) {
					log.error("Failed to load language-file \"" + selected_file.getName() + "\"!");
				}
			} else {
				log.error("Language-file from settings \"" + selected_file.getName() + "\" doesn't exist!");
			}
		}
		// The fallback loads whether or not the settings file worked. Its outcome never changes
		// the return value, so check isFallbackLoaded.
		try {
			// Always load english language as fallback
			fallbackDictionary = new LanguageDictionary(
					Launcher.class.getResourceAsStream("/" + DEFAULT_LANGUAGE_FILE));
			log.info("Loaded \"" + DEFAULT_LANGUAGE_FILE + "\" as fallback!");
		} catch (Exception e) {
			log.error("Failed to load \"" + DEFAULT_LANGUAGE_FILE + "\" as fallback!");
		}
		// True only when the file named in the settings was loaded.
		return success;
	}

	// Load files with LANGUAGE_EXTENSION
	private static File[] listLanguageFiles() {
		return languageDir.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				boolean match = name.toLowerCase().endsWith(LANGUAGE_EXTENSION);
				log.debug("Language-file \"" + name + "\" is locally available!");
				return match;
			}
		});
	}

	// Set file as dictionary and set java locale
	public static void loadLanguageFile(File lngfile) throws FileNotFoundException {
		// If the file cannot be opened, the constructor throws before the assignment, so the
		// previous dictionary stays active.
		LanguageDictionary lng = new LanguageDictionary(lngfile);
		currentDictionary = lng;
		Locale locale = lng.getLocale();
		// Without a usable language.code the JVM default locale is kept. setDefault is
		// process-wide and affects later String.format calls.
		if (locale != null) {
			Locale.setDefault(locale);
			log.info("Java Locale set to: " + Locale.getDefault().getDisplayName());
		}
	}

	/**
	 * @return current dictionary from loaded language-file or <code>null</code> if
	 *         not loaded yet
	 */
	public static LanguageDictionary getCurrentDictionary() {
		return currentDictionary;
	}

	/**
	 * @return whether fallback-language(english) has been loaded
	 */
	public static boolean isFallbackLoaded() {
		if (fallbackDictionary != null) {
			return true;
		}
		return false;
	}

	/**
	 * Translate translation-key to current language or a fallback if needed
	 * 
	 * @param key the key that has to be translated
	 * @return translated string
	 */
	protected static String translate(String key) {
		String word = null;
		if (currentDictionary != null) {
			word = currentDictionary.get(key);
		}
		// Files store line breaks as backslash plus n, so "A\nB" becomes two lines.
		if (word != null && word.contains("\\n")) {
			word = word.replace("\\n", "\n");
		}
		if (word != null) {
			return word;
		} else {
			log.warn("Dictionary uses fallback language: " + key);
		}
		// Use fallback
		word = fallbackDictionary.get(key);
		if (word != null && word.contains("\\n")) {
			word = word.replace("\\n", "\n");
		}
		if (word != null) {
			return word;
		}
		// Fallback not found
		return key;
	}

	/**
	 * Translate translation-key to current language or a fallback if needed and
	 * insert some variables into it using the C String Formatter System
	 * 
	 * @param key       the key that has to be translated
	 * @param variables a String array of variables to format in
	 * @return translated string
	 */
	protected static String translateFormat(String key, String[] variables) {
		String word = null;
		if (currentDictionary != null) {
			word = currentDictionary.get(key);
		}
		if (word != null && word.contains("\\n")) {
			word = word.replace("\\n", "\n");
		}
		if (word != null) {
			// The cast passes the array as the argument list: "%s of %s" with {"3","5"} gives "3
			// of 5".
			return String.format(word, (Object[]) variables);
		} else {
			log.warn("Dictionary uses fallback language: " + key);
		}
		// Use fallback
		word = fallbackDictionary.get(key);
		if (word != null && word.contains("\\n")) {
			word = word.replace("\\n", "\n");
		}
		if (word != null) {
			return String.format(word, (Object[]) variables);
		}
		// Fallback not found
		return key;
	}

	public static String getLocaleLanguage() {
		return SystemInfo.getUserLanguage();
	}

	/**
	 * Find language file that matches the language of the system. Will return
	 * <code>null</code> if no language is detected.
	 * 
	 * @return language file for the system language.
	 * @throws Exception
	 */
	public static File findSystemLanguageFile() throws Exception {
		// Lists lazily when loadLanguage has not run yet.
		if (languageFiles == null) {
			languageFiles = listLanguageFiles();
		}
		if (languageFiles == null || languageFiles.length < 1) {
			return null;
		}
		for (File file : languageFiles) {
			String code = LanguageDictionary.readValueFromFile(file, LanguageDictionary.KEY_LANGUAGE_CODE);
			// Only five-character codes with '-' or '_', such as "de_DE", are compared, so a plain
			// "de" never matches. The first match in listFiles order wins.
			if (code != null && (code.contains("-") || code.contains("_")) && code.length() == 5) {
				String language = code.substring(0, 2);
				// Match system and file language
				if (language.equalsIgnoreCase(getLocaleLanguage())) {
					return file;
				}
			}

		}
		return null;
	}

}
