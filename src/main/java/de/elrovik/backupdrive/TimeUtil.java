/*
 * Formats the current time or a millisecond timestamp as text, using either the default locale's
 * medium style or a pattern looked up through Messages. It also turns a duration into translated
 * words. Every call builds a new formatter, so no formatter is shared across threads.
 */
package de.elrovik.backupdrive;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {
	public static final String DEFAULT_DATETIME_FORMAT = "yyyy-MM-dd hh:mm:ss";
	
	public static String currentDateTime() {
		String lngDateTimeFormat = Messages.translate("locale.datetimeformat");
		// The looked-up value default selects the locale's medium date and time style. Any other
		// value is used as a SimpleDateFormat pattern, which throws IllegalArgumentException if
		// the pattern is invalid.
		if(lngDateTimeFormat.equals("default")) {
			//Apply the default locale format
			DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.getDefault());
			return df.format(new Date());
		} else {
			//Change the format to the one set in the resources
			return formatCurrent(lngDateTimeFormat);
		}
	}
	
	public static String currentDate() {
		Date d = new Date();
		DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
		return df.format(d);
	}
	public static String currentTime() {
		Date d = new Date();
		DateFormat df = DateFormat.getTimeInstance(DateFormat.MEDIUM, Locale.getDefault());
		return df.format(d);
	}

	public static String formatCurrent(String format) {
		DateFormat df = new SimpleDateFormat(format);
		return df.format(new Date());
	}
	
	//FILE TIME 
	
	public static String formatDateTime(long timestamp) {
		String lngDateTimeFormat = Messages.translate("language.datetimeformat");
		if(lngDateTimeFormat.equals("default")) {
			//Apply the default locale format
			DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.getDefault());
			return df.format(new Date(timestamp));
		} else {
			//Change the format to the one set in the resources
			return formatWithPattern(lngDateTimeFormat, timestamp);
		}
	}
	
	public static String formatWithPattern(String format, long timestamp) {
		DateFormat df = new SimpleDateFormat(format);
		return df.format(new Date(timestamp));
	}
	
	public static String formatDuration(long time) {
		// Milliseconds are truncated to whole seconds: 3725000 ms gives 3725 s, which splits into
		// 1 hour, (3725 - 3600) / 60 = 2 minutes and 5 seconds.
		time = time / 1000;
		String s = "";
		long hours = time / (60*60);
		long minutes = (time - hours * 60 * 60) / 60;
		long seconds = time - hours * 60 * 60 - minutes * 60;
		if(hours != 0) {
			s += " " + String.valueOf(hours) + "h";
		}
		if(minutes != 0) {
			s += " " + String.valueOf(minutes) + "m";
		}
		if(seconds != 0) {
			s += " " +String.valueOf(seconds) + "s";
		}
		
		s = "";
		// Zero parts are left out and commas go only between the parts present. So 3725 s reads as
		// the translations of time.hour, time.minutes and time.seconds joined by commas, and
		// anything under one second gives an empty string.
		if(hours != 0) {
			if(hours == 1) {
				s += String.valueOf(hours) + " " + Messages.translate("time.hour");
			} else {
				s += String.valueOf(hours) + " " + Messages.translate("time.hours");
			}
		}
		if(minutes != 0) {
			if(hours != 0) {
				s += ", ";
			}
			if(minutes == 1) {
				s += String.valueOf(minutes) + " " + Messages.translate("time.minute");
			} else {
				s += String.valueOf(minutes) + " " + Messages.translate("time.minutes");
			}
		}
		if(seconds != 0) {
			if(hours != 0 || minutes != 0) {
				s += ", ";
			}
			if(seconds == 1) {
				s += String.valueOf(seconds) + " " + Messages.translate("time.second");
			} else {
				s += String.valueOf(seconds) + " " + Messages.translate("time.seconds");
			}
		}
		return s;
	}
	
	public static String currentFileTimestamp() {
		// Dashes and an underscore separate the 24-hour fields, so the result has no spaces or
		// colons and sorts in time order as text.
		return formatCurrent("yyyy-MM-dd_HH-mm-ss");
	}
	public static String fileTimestamp(long timestamp) {
		return formatWithPattern("yyyy-MM-dd_HH-mm-ss", timestamp);
	}
}
