/*
 * Formats byte counts by dividing by 1024 or 1000 until the value drops below the base or the
 * largest unit is reached. It then rounds HALF_UP to the wanted decimals and drops trailing zeros.
 * The short overloads take the unit system from the settings; the four-argument one takes it as a
 * parameter.
 */
package de.elrovik.backupdrive;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Turns a byte count into a readable size such as "1.5 KiB" (binary) or "1.5 KB" (decimal).
 */
public class ByteFormat {

	private static final String[] binaryUnits = {"B", "KiB", "MiB", "GiB", "TiB", "PiB", "EiB"};
	private static final String[] decimalUnits = {"B", "KB", "MB", "GB", "TB", "PB", "EB"};

	/** Formats with the unit system of the setting display.filesize.format. */
	public static String format(long bytes, int decimals) {
		// Only the exact value "decimal" selects powers of 1000; any other value, or none, gives
		// binary units.
		return format(bytes, !"decimal".equals(Settings.getSetting(Settings.displayFilesizeFormat)), true, decimals);
	}

	public static String formatSize(long bytes, int decimals) {
		return format(bytes, decimals);
	}

	public static String format(long bytes, boolean binary, boolean withUnit, int decimals) {
		int base = binary ? 1024 : 1000;
		BigDecimal value = BigDecimal.valueOf(bytes);
		int unit = 0;
		while (value.abs().compareTo(BigDecimal.valueOf(base)) >= 0 && unit < binaryUnits.length - 1) {
			value = value.divide(BigDecimal.valueOf(base));
			unit++;
		}
		// Plain bytes never get decimals. Example: 1536 in binary gives 1.5 at unit 1, so "1.5
		// KiB"; 2048 gives 2.0, stripped to "2 KiB".
		String text = value.setScale(unit == 0 ? 0 : decimals, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
		if (!withUnit) return text;
		return text + " " + (binary ? binaryUnits[unit] : decimalUnits[unit]);
	}

	public static long getSize(File file) {
		return file.length();
	}
}
