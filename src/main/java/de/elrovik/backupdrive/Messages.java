package de.elrovik.backupdrive;

/**
 * Class for translate messages
 * @see LanguageManager
 */
public class Messages {

	/**
	 * Translates a message
	 * @see LanguageManager#translate(String)
	 * @param key Message key
	 * @return Translated message
	 */
	public static String translate(String key) {
		// Delegates to LanguageManager; no lookup, caching or fallback happens in this class.
		return LanguageManager.translate(key);
	}

	/**
	 * Translates a message and formats it
	 * @see LanguageManager#translateFormat(String, String[])
	 * @param key Message key
	 * @param variables Message variables
	 * @return Translated and formatted message
	 */
	public static String translate(String key, String[] variables) {
		// The variables are passed on unchanged to LanguageManager, which fills them in.
		return LanguageManager.translateFormat(key, variables);
	}

}
