package de.elrovik.backupdrive;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Scanner;

/***
 * Loader/container for language files
 *
 */
public class LanguageDictionary {

	public static final char SEPARATOR_CHAR = '=';
	public static final char COMMENT_CHAR = '#';
	public static final String KEY_LANGUAGE_NAME = "language.name";
	public static final String KEY_LANGUAGE_CODE = "language.code";
	// Entry storage
	private HashMap<String, String> entries = new HashMap<String, String>();

	/***
	 * Load a dictionary from a file
	 * 
	 * @param file the dictionary file
	 * @throws FileNotFoundException
	 */
	public LanguageDictionary(File file) throws FileNotFoundException {
		// The file is opened before any parsing, so a missing file throws and nothing is loaded.
		load(new FileInputStream(file));
	}

	/***
	 * Load a dictionary from a stream, the stream will be closed
	 * 
	 * @param input input stream
	 */
	public LanguageDictionary(InputStream input) {
		load(input);
	}

	// Load and close stream
	private void load(InputStream input) {
		// Scan lines to get values
		Scanner s = new Scanner(input);
		while (s.hasNextLine()) {
			String line = s.nextLine();
			// Ignore comments
			if (line.startsWith(String.valueOf(COMMENT_CHAR))) {
				continue;
			}
			parseLine(line);
		}
		s.close();
		// Scanner.close already closes the stream, and errors from this second close are ignored.
		try {
			input.close();
		} catch (Exception e) {
		}
	}

	// Parse an entry from a line
	private void parseLine(String line) {
		if (line.contains(String.valueOf(SEPARATOR_CHAR))) {
			String key = line.split(String.valueOf(SEPARATOR_CHAR), 2)[0];
			String value = line.split(String.valueOf(SEPARATOR_CHAR), 2)[1];
			// Strip spaces/tabs from entries
			key = key.replaceAll("[\t ]", "");
			value = value.replaceAll("[\t]", "");
			// Conditions to load entry
			if (key.length() > 5 && key.length() < 64 && value.length() >= 1) {
				entries.put(key, value);
			}
		}
	}

	/***
	 * Get an entry by key
	 * 
	 * @param key translation-key
	 * @return null if the entry isn't set
	 */
	public String get(String key) {
		return entries.get(key);
	}

	/***
	 * Name of the language
	 * 
	 * @return null if the name isn't set
	 */
	public String getLanguageName() {
		return get(KEY_LANGUAGE_NAME);
	}

	/***
	 * @return null if the code isn't set
	 */
	public String getLanguageCode() {
		String code = get(KEY_LANGUAGE_CODE);
		// Make code accepted by java.util.Locale
		if (code != null && code.contains("_")) {
			code = code.replace("_", "-");
		}
		return code;
	}

	/***
	 * Retrieve the java locale from the code
	 * 
	 * @return null if the code isn't valid to be used as a java locale key
	 */
	public Locale getLocale() {
		String code = getLanguageCode();
		if (code == null) {
			return null;
		}
		// Needs a lowercase language and an uppercase country. "de-de" or "deu" give null.
		if (code.matches("^[a-z]{2}-[A-Z]{2}$")) {
			return new Locale(code.split("-")[0], code.split("-")[1]);
		} else if (code.matches("^[a-z]{2}$")) {
			return new Locale(code); // E.g. for "de"
		}
		return null;
	}

	/**
	 * Read a key value from a file without having to cache all other keys/values.
	 * 
	 * @param file The file to read the value from.
	 * @param key  The key of the entry to return.
	 * @return value of entry with the key, <code>null</code> if the file does not
	 *         exist, there is no entry with key key or the key is invalid.
	 */
	public static String readValueFromFile(File file, String key) {
		// Stops at the first match. The entry key is compared ignoring case, unlike get(), and the
		// length limits apply to the requested key.
		try {
			Scanner s = new Scanner(file);
			while (s.hasNextLine()) {
				String line = s.nextLine();
				// Ignore comments
				if (line.startsWith(String.valueOf(COMMENT_CHAR))) {
					continue;
				}
				if (line.contains(String.valueOf(SEPARATOR_CHAR))) {
					String entryKey = line.split(String.valueOf(SEPARATOR_CHAR), 2)[0];
					String value = line.split(String.valueOf(SEPARATOR_CHAR), 2)[1];
					// Strip spaces/tabs from entries
					entryKey = entryKey.replaceAll("[\t ]", "");
					value = value.replaceAll("[\t]", "");
					// Conditions to load entry
					if (entryKey.equalsIgnoreCase(key) && key.length() > 5 && key.length() < 64 && value.length() >= 1) {
						s.close();
						return value;
					}
				}
			}
			s.close();
		} catch (FileNotFoundException e) {
			return null;
		}
		return null;
	}

}
