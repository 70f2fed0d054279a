/*
 * A small logger, separate from log4j, that writes timestamped lines tagged with their level to
 * standard output and, when a file is given, appends them to that file. Every level method goes
 * through one of the two log overloads, which filter by level, format the line and hand it to the
 * console and file writers. log4j is used only to report this class's own I/O failures. After
 * close has run, only console output remains.
 */
package de.elrovik.backupdrive;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class BackupLog {

	private static final String lineSeparator = System.getProperty("line.separator");

	private File logFile = null;
	/**
	 * Levels are numbered from 1 (FATAL) to 6 (TRACE), and a message passes when its number is at
	 * most this value. No shown code changes it from INFO, so DEBUG and TRACE lines are dropped.
	 */
	private int maxLevel = LEVEL_INFO;
	private boolean consoleEnabled = true;
	private boolean fileEnabled = true;
	private FileWriter fileWriter;

	public static final int LEVEL_FATAL = 1;
	public static final int LEVEL_ERROR = 2;
	public static final int LEVEL_WARN = 3;
	public static final int LEVEL_INFO = 4;
	public static final int LEVEL_DEBUG = 5;
	public static final int LEVEL_TRACE = 6;

	public static Logger logger = LogManager.getLogger();

	/**
	 * A null file turns off file output. The writer opens in append mode, so earlier entries are
	 * kept. A failure to open is only logged and turns off file output, and construction still
	 * succeeds.
	 */
	public BackupLog(File logfile) {
		this.logFile = logfile;

		if (logFile == null) {
			this.fileEnabled = false;
			return;
		}

		try {
			fileWriter = new FileWriter(logFile, true);
		} catch (IOException e) {
			this.fileEnabled = false;
			e.printStackTrace();
			logger.error("Failed to create BackupLog!", e);
		}
	}

	public BackupLog() {
		this.fileEnabled = false;
	}

	public File getLogFile() {
		return logFile;
	}

	public void trace(String message) {
		log(message, LEVEL_TRACE);
	}

	public void debug(String message) {
		log(message, LEVEL_DEBUG);
	}

	public void info(String message) {
		log(message, LEVEL_INFO);
	}

	public void warn(String message) {
		log(message, LEVEL_WARN);
	}

	public void error(String message) {
		log(message, LEVEL_ERROR);
	}

	public void error(String message, Exception e) {
		log(message, e, LEVEL_ERROR);
	}

	public void fatal(String message) {
		log(message, LEVEL_FATAL);
	}

	public void fatal(String message, Exception e) {
		log(message, e, LEVEL_FATAL);
	}

	public void log(String message, int level) {
		if (isLoggable(level)) {
			String line = formatLine(message, level) + lineSeparator;
			if (consoleEnabled) writeConsole(line);
			if (logFile != null && fileEnabled) writeFile(line);
		}
	}

	/**
	 * Puts the full stack trace under the message line; the captured trace already ends with a
	 * line break, so the extra separator leaves an empty line after each such entry.
	 */
	public void log(String message, Exception e, int level) {
		if (isLoggable(level)) {
			String line = formatLine(message, level) + lineSeparator 
					+ stackTraceToString(e) + lineSeparator;
			if (consoleEnabled) writeConsole(line);
			if (fileEnabled) writeFile(line);
		}
	}

	private void writeConsole(String line) {
		System.out.print(line);
	}

	private void writeFile(String line) {
		try {
			fileWriter.write(line);
			// Flushing after every line keeps the file current even when the program ends without
			// close.
			fileWriter.flush();
		} catch (IOException e) {
			e.printStackTrace();
			logger.error("Failed to write BackupLog in file!", e);
		}
	}

	/**
	 * For example, WARN (3) passes with maxLevel INFO (4), while DEBUG (5) does not.
	 */
	private boolean isLoggable(int level) {
		if (level <= maxLevel) return true;
		else return false;
	}

	private String stackTraceToString(Throwable e) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		e.printStackTrace(pw);
		return sw.toString();
	}

	private String formatLine(String message, int level) {
		String level_string = null;
		switch (level) {
		case LEVEL_FATAL: level_string = "FATAL"; break;
		case LEVEL_ERROR: level_string = "ERROR"; break;
		case LEVEL_WARN: level_string = "WARN"; break;
		case LEVEL_INFO: level_string = "INFO"; break;
		case LEVEL_DEBUG: level_string = "DEBUG"; break;
		case LEVEL_TRACE: level_string = "TRACE"; break;
		}

		// Date and time come from two separate TimeUtil calls and are joined with a space before
		// the level name.
		String timestamp = TimeUtil.formatCurrent("yyyy-MM-dd") + " " + TimeUtil.formatCurrent("hh:mm:ss");
		return "[" + timestamp + " " + level_string + "] " + message;
	}

	/**
	 * fileEnabled is cleared before closing, so later log calls skip the closed writer. A log
	 * without a file has no writer to close.
	 */
	public void close() {
		try {
			this.fileEnabled = false; // Just to stop writing ...
			if (fileWriter != null) fileWriter.close();
		} catch (IOException e) {
			e.printStackTrace();
			logger.error("Failed to close BackupLog!", e);
		}
	}

	/**
	 * Lets an unclosed log release its file writer if the garbage collector finalizes it.
	 */
	@Override
	protected void finalize() {
		close();
	}

}
