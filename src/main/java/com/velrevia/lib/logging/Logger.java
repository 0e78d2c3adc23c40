package com.velrevia.lib.logging;

import de.welreren.lib.util.Log4jLoggerManager;

/**
 * Static access to the loggers. Works without any setup call: the loggers come from
 * {@link Log4jLoggerManager}.
 */
public class Logger {

	private static final ILoggerManager loggerManager = new Log4jLoggerManager();

	private Logger() {
	}

	public static ILogger getLogger(final Class<?> clazz) {
		return loggerManager.getILogger(clazz);
	}

	public static ILogger getLogger(final String name) {
		return loggerManager.getILogger(name);
	}
}
