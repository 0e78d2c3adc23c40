package de.welreren.lib.util;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.Layout;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.FileAppender;
import org.apache.logging.log4j.core.appender.RollingFileAppender;
import org.apache.logging.log4j.core.appender.rolling.SizeBasedTriggeringPolicy;
import org.apache.logging.log4j.core.config.AbstractConfiguration;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.layout.PatternLayout;

/**
 * The log file of the running Log4j 2 configuration: an appender of the root logger that writes to a
 * file and, if a maximum size is given, rolls the file over when it reaches that size.
 */
public class LogFileAppender {
	private static final String APPENDER_NAME = "LogFile"; //$NON-NLS-1$
	private static final String PATTERN = "%d{ISO8601} %-5p [%t] %c - %m%n"; //$NON-NLS-1$

	private LogFileAppender() {
	}

	/**
	 * Points the log file at the given path, replacing the log file set before.
	 *
	 * @param absolutePath the log file
	 * @param maxFileSize the size in bytes at which the file is rolled over; 0 means no limit
	 */
	public static synchronized void setLogFileAttributes(final String absolutePath, final long maxFileSize) {
		final LoggerContext context = (LoggerContext) LogManager.getContext(false);
		final Configuration configuration = context.getConfiguration();

		//first remove the log file appender set before from all loggers and stop it, so that its file is
		//released before a new appender opens the file (Log4j shares one manager per file name)
		configuration.getRootLogger().removeAppender(APPENDER_NAME);
		((AbstractConfiguration) configuration).removeAppender(APPENDER_NAME);

		final Layout<String> layout = PatternLayout.newBuilder()
			.withConfiguration(configuration)
			.withPattern(PATTERN)
			.build();

		final Appender appender;
		if (maxFileSize > 0) {
			appender = RollingFileAppender.newBuilder()
				.setName(APPENDER_NAME)
				.setLayout(layout)
				.setConfiguration(configuration)
				.withFileName(absolutePath)
				.withFilePattern(absolutePath + ".%i") //$NON-NLS-1$
				.withAppend(true)
				.withPolicy(SizeBasedTriggeringPolicy.createPolicy(Long.toString(maxFileSize)))
				.build();
		} else {
			appender = FileAppender.newBuilder()
				.setName(APPENDER_NAME)
				.setLayout(layout)
				.setConfiguration(configuration)
				.withFileName(absolutePath)
				.withAppend(true)
				.build();
		}
		appender.start();

		configuration.addAppender(appender);
		configuration.getRootLogger().addAppender(appender, null, null);
		context.updateLoggers();
	}
}
