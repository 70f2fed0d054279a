/*
 * Extends log4j's XML configuration: whatever the source defines is applied first, and then one
 * file appender is added to the root logger. The appender appends to general.log in the logs
 * folder below the install directory and uses a fixed pattern of timestamp, level, thread and
 * message. LogConfigurationFactory creates this class for each configuration source it is given.
 */
package de.elrovik.backupdrive;

import java.io.File;
import java.io.Serializable;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.Layout;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.FileAppender;
import org.apache.logging.log4j.core.config.ConfigurationSource;
import org.apache.logging.log4j.core.config.LoggerConfig;
import org.apache.logging.log4j.core.config.xml.XmlConfiguration;
import org.apache.logging.log4j.core.layout.PatternLayout;

public class LogConfiguration extends XmlConfiguration {

    /**
     * Computed once when the class loads, so BackupDrive.installDir must already be set by then;
     * main ensures this by calling initPaths before the first logger is requested.
     */
    public static final String generalLogPath = BackupDrive.installDir + File.separator + "logs" + File.separator + "general.log";

	LogConfiguration(final LoggerContext context, final ConfigurationSource configSource) {
        super(context, configSource);
    }

    @Override
    protected void doConfigure() {

        // The source's own appenders and loggers are set up first, and the file appender is added
        // on top of them.
        super.doConfigure();

        // Set log file path
        boolean appender_file_general_enabled = true;
        String appender_file_general_filename = new File(generalLogPath).getAbsolutePath();

        // Set the log levels
        Level logger_general_level = Level.INFO;

        // ================================================================================
        LoggerConfig rootLogger = getRootLogger();
        // ================================================================================
        // This personalizes the layout of the log messages.
    	// create layout
        Layout<? extends Serializable> layout =
                PatternLayout.newBuilder()
        		.withPattern("[%d{yyyy-MM-dd HH:mm:ss.SSS} | %-5level] [%t] : %msg%n")
                .build();
        // ================================================================================
        Appender appender_file_general = null;
        if (appender_file_general_enabled) {
            // Appends to an existing file, and entries are buffered instead of being flushed after
            // each event.
            appender_file_general = FileAppender.newBuilder()
            .withName("File")
            .withFileName(appender_file_general_filename)
            .withAppend(true)
            .withImmediateFlush(false)
            .withLayout(layout)
            .build();
            // Started before it is registered, so it is ready to accept events.
            appender_file_general.start();
        }
        // ================================================================================
        if (appender_file_general_enabled) addAppender(appender_file_general);
        // Attached at INFO, so DEBUG and TRACE events from the root logger do not reach this file.
        if (appender_file_general_enabled) rootLogger.addAppender(appender_file_general, logger_general_level, null);
    }

}
