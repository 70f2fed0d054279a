/*
 * Lets log4j build its configuration through LogConfiguration; BackupDrive names this class in the
 * log4j.configurationFactory system property before the first logger is requested.
 */
package de.elrovik.backupdrive;

import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.ConfigurationFactory;
import org.apache.logging.log4j.core.config.ConfigurationSource;
import org.apache.logging.log4j.core.config.Order;
import org.apache.logging.log4j.core.config.plugins.Plugin;

@Plugin(name = "LoggerConfigurationFactory", category = ConfigurationFactory.CATEGORY)
@Order(1)
public class LogConfigurationFactory extends ConfigurationFactory {

	@Override
	public Configuration getConfiguration(final LoggerContext context, final ConfigurationSource source) {
		return new LogConfiguration(context, source);
	}

	/**
	 * The "*" entry makes the factory accept configuration sources of any type, not only XML.
	 */
	private static final String[] supportedTypes = {".xml", "*"};

	@Override
	public String[] getSupportedTypes() {
		return supportedTypes;
	}

}
