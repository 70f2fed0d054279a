package de.elrovik.backupdrive;

import java.io.File;
import java.util.regex.Pattern;

/**
 * Helpers for paths that use either / or \ as the separator. The separator is detected per path
 * rather than taken from the platform.
 */
public class PathUtils {

	/**
	 * Backslash character
	 */
	public static char BACKSLASH = '\\';

	/**
	 * Slash character
	 */
	public static char SLASH = '/';

	/**
	 * NUL character (used if not Backslash or Slash found)
	 */
	public static char NUL = '\0';

	/**
	 * Returns the parent path of {@code path} (everything before the last
	 * path component)
	 * 
	 * @param path
	 *            Path to split
	 * @return Parent path or {@code null} if there is none
	 */
	public static String getParent(String path) {
		// Returns null when the path has no separator, mixes both kinds, or the parent would be
		// empty; e.g. "a/b/c" gives "a/b", and "/a" and "/" give null.
		char separator = detectSeparator(path);
		if (separator == NUL) {
			return null;
		}

		String[] splits = path.split(Pattern.quote(String.valueOf(separator)));
		if (splits.length == 0) {
			return null;
		}
		// Cuts the last component plus one separator off the end. Trailing empty strings are
		// dropped by split, so "a/b/" (length 4) loses "b" plus 1 and gives "a/".
		String parentdirectory = path.substring(0, path.length() - (splits[splits.length - 1].length() + 1));
		if (parentdirectory.equals(""))
		{
			parentdirectory = null;
		}
		return parentdirectory;
	}

	/**
	 * Returns name of {@code path} (last path component)
	 * 
	 * @param path
	 *            Path to split
	 * @return Name (Not the full path!)
	 */
	public static String getName(String path) {
		// Returns null without a single detectable separator or without a name, as for "/"; "a/b/"
		// gives "b".
		char separator = detectSeparator(path);
		if (separator == NUL) {
			return null;
		}

		String[] splits = path.split(Pattern.quote(String.valueOf(separator)));
		if (splits.length == 0) {
			return null;
		}
		return splits[splits.length - 1];
	}

	/**
	 * Replaces all backslashes and slashes in {@code path} by {@code separator}
	 * 
	 * @param path
	 *            Input path
	 * @param separator
	 *            Separator to use
	 * @return Output path
	 */
	public static String replaceSeparators(String path, char separator) {
		// Replaces every / and \, so mixed paths come out uniform.
		StringBuilder builder = new StringBuilder(path);
		for (int i = 0; i < path.length(); i++) {
			char ch = path.charAt(i);
			if (ch == SLASH || ch == BACKSLASH) {
				builder.setCharAt(i, separator);
			}
		}
		return builder.toString();
	}

	/**
	 * Ensures that {@code path} ends with a separator
	 * 
	 * @param path
	 *            Input path
	 * @return Output path
	 */
	public static String ensureTrailingSeparator(String path) {
		// Without a detectable separator, the platform separator is used.
		char separator = detectSeparator(path);
		if (separator == NUL) {
			separator = File.separatorChar;
		}

		if (!path.endsWith(String.valueOf(separator))) {
			path += separator;
		}
		return path;
	}

	/**
	 * Removes a trailing separator in {@code path} if it ends with one
	 * 
	 * @param path
	 *            Input path
	 * @return Output path
	 */
	public static String removeTrailingSeparator(String path) {
		// Removes at most one trailing separator.
		char separator = detectSeparator(path);
		if (separator == NUL) {
			separator = File.separatorChar;
		}

		if (path.endsWith(String.valueOf(separator))) {
			path = path.substring(0, path.length() - 1);
		}
		return path;
	}

	/**
	 * Ensures that {@code path} starts with a separator
	 * 
	 * @param path
	 *            Input path
	 * @return Output path
	 */
	public static String ensureLeadingSeparator(String path) {
		char separator = detectSeparator(path);
		if (separator == NUL) {
			separator = File.separatorChar;
		}

		if (!path.startsWith(String.valueOf(separator))) {
			path = separator + path;
		}
		return path;
	}

	/**
	 * Detects the separator in {@code path}
	 * 
	 * @param path
	 * @return {@link #NUL} if no Backslash or Slash is in {@code path} or if
	 *         {@code path} contains both
	 */
	public static char detectSeparator(String path) {
		// Mixed paths report NUL, which callers treat like paths with no separator.
		if (path.contains(PathUtils.SLASH + "") && path.contains(PathUtils.BACKSLASH + "")) {
			return NUL;
		} else if (path.contains(PathUtils.SLASH + "")) {
			return SLASH;
		} else if (path.contains(PathUtils.BACKSLASH + "")) {
			return BACKSLASH;
		}
		return NUL;
	}
}
