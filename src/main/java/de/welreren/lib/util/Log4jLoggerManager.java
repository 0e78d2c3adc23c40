/*
 * Hands out adapters that wrap log4j loggers. Before forwarding, each adapter consults two static
 * switches shared by every adapter: a set of enabled level keys and an array of per-category debug
 * flags. Both start fully enabled. The static setters change them at runtime for all loggers at
 * once, including loggers created earlier.
 */
package de.welreren.lib.util;

import com.velrevia.lib.logging.ILogger;
import com.velrevia.lib.logging.ILoggerManager;

import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.LogManager;

public class Log4jLoggerManager implements ILoggerManager {

	public static final String LEVEL_FATAL = "LoggerPreferencePage.fatalEnabled";
	public static final String LEVEL_ERROR = "LoggerPreferencePage.errorEnabled";
	public static final String LEVEL_WARN = "LoggerPreferencePage.warnEnabled";
	public static final String LEVEL_DEBUG = "LoggerPreferencePage.debugEnabled";
	public static final String LEVEL_INFO = "LoggerPreferencePage.infoEnabled";
	public static final String LEVEL_TRACE = "LoggerPreferencePage.traceEnabled";

	public static final boolean LOG4J_LOGGER_ENABLED = true;

	/**
	 * Holds one flag per category index, from 0 to CATEGORY_COUNT - 1 (0..199); the static block
	 * sets each flag to true.
	 */
	private static boolean[] debugCategoryEnabled = new boolean[LogCategoryConstants.CATEGORY_COUNT];

	/**
	 * Holds the LEVEL_* key strings of the currently enabled levels. Any string can be added, but
	 * the adapters only ever look up the six keys.
	 */
	private static final Set enabledLevels;


	static {
		for (int i=0; i< Log4jLoggerManager.debugCategoryEnabled.length; i++) {
			Log4jLoggerManager.debugCategoryEnabled[i] = true;
		}

		enabledLevels = new HashSet();
		enabledLevels.add(Log4jLoggerManager.LEVEL_FATAL);
		enabledLevels.add(Log4jLoggerManager.LEVEL_ERROR);
		enabledLevels.add(Log4jLoggerManager.LEVEL_WARN);
		enabledLevels.add(Log4jLoggerManager.LEVEL_INFO);
		enabledLevels.add(Log4jLoggerManager.LEVEL_DEBUG);
		enabledLevels.add(Log4jLoggerManager.LEVEL_TRACE);
	}


	/**
	 * Adding a key that is already present or removing one that is absent leaves the set
	 * unchanged, since set operations ignore duplicates.
	 */
	public static void setVerboseLevelEnabled(final String verboseLevel, final boolean value) {
		if (value) {
			enabledLevels.add(verboseLevel);
		} else {
			enabledLevels.remove(verboseLevel);
		}
	}

	public static boolean getVerboseLevelEnabled(final String verboseLevel) {
		return enabledLevels.contains(verboseLevel);
	}

	/**
	 * Returns false and changes nothing for an index outside 0..CATEGORY_COUNT - 1, such as -1 or
	 * 200; the disable method below applies the same rule.
	 */
	public static boolean enableDebugCategoryEnabled(final int debugCategory) {
		if (debugCategory >= 0 && debugCategory < debugCategoryEnabled.length) {
			debugCategoryEnabled[debugCategory] = true;
			return true;
		} else {
			return false;
		}

	}

	public static boolean disableDebugCategoryEnabled(final int debugCategory) {
		if (debugCategory >= 0 && debugCategory < debugCategoryEnabled.length) {
			debugCategoryEnabled[debugCategory] = false;
			return true;
		} else {
			return false;
		}

	}

	public static void shutdown() {
		LogManager.shutdown();
	}

	public ILogger getILogger(final String name) {
		return new Log4jLoggerAdapter(org.apache.log4j.Logger.getLogger(name));
	}

	public ILogger getILogger(final Class clazz) {
		return new Log4jLoggerAdapter(org.apache.log4j.Logger.getLogger(clazz));
	}

	/**
	 * Each call checks the manager's level key before delegating. error, warn, info and fatal
	 * check only the key and leave log4j's own threshold to log4j. Debug output additionally
	 * requires log4j's debug level, checked through isDebugEnabled.
	 */
	private static class Log4jLoggerAdapter implements ILogger {

		private final org.apache.log4j.Logger log4jLogger;

		public Log4jLoggerAdapter(final org.apache.log4j.Logger log4jLogger) {
			if (log4jLogger == null) {
				throw new IllegalArgumentException();
			}
			this.log4jLogger = log4jLogger;
		}

		@Override
		public void trace(final String message) {
			// Trace messages are written through log4j's debug method, so log4j's own debug
			// threshold still decides whether they appear.
			if (getVerboseLevelEnabled(LEVEL_TRACE)) {
				this.log4jLogger.debug(message);
			}
		}

		@Override
		public void debug(final int debugCategory, final String message) {
			// The debug key and log4j's debug level must both be on, then the category flag is
			// checked. For example, category 10 (CATEGORY_DATABASE_QUERY) is logged only while
			// debugCategoryEnabled[10] is true.
			if (isDebugEnabled() && debugCategoryEnabled[debugCategory]) {
				this.log4jLogger.debug(message);
			}
		}

		public void debug(final int debugCategory, final String message, final Throwable t) {
			if (isDebugEnabled() && debugCategoryEnabled[debugCategory]) {
				this.log4jLogger.debug(message, t);
			}
		}

		@Override
		public void debug(final String message) {
			if (isDebugEnabled()) {
				this.log4jLogger.debug(message);
			}
		}

		@Override
		public void debug(final String message, final Throwable t) {
			if (isDebugEnabled()) {
				this.log4jLogger.debug(message, t);
			}
		}

		@Override
		public void error(final String message) {
			if (getVerboseLevelEnabled(LEVEL_ERROR)) {
				this.log4jLogger.error(message);
			}
		}

		@Override
		public void error(final String message, final Throwable t) {
			if (getVerboseLevelEnabled(LEVEL_ERROR)) {
				this.log4jLogger.error(message, t);
			}
		}

		@Override
		public void error(final Throwable t) {
			if (getVerboseLevelEnabled(LEVEL_ERROR)) {
				// The Throwable-only overloads pass an empty message so that log4j still records
				// the throwable and its stack trace.
				this.log4jLogger.error("", t);
			}
		}

		@Override
		public void fatal(final String message) {
			if (getVerboseLevelEnabled(LEVEL_FATAL)) {
				this.log4jLogger.fatal(message);
			}
		}

		@Override
		public void fatal(final String message, final Throwable t) {
			if (getVerboseLevelEnabled(LEVEL_FATAL)) {
				this.log4jLogger.fatal(message, t);
			}
		}

		public void fatal(final Throwable t) {
			if (getVerboseLevelEnabled(LEVEL_FATAL)) {
				this.log4jLogger.fatal("", t);
			}
		}

		@Override
		public void info(final String message) {
			if (getVerboseLevelEnabled(LEVEL_INFO)) {
				this.log4jLogger.info(message);
			}
		}

		@Override
		public void info(final String message, final Throwable t) {
			if (getVerboseLevelEnabled(LEVEL_INFO)) {
				this.log4jLogger.info(message, t);
			}
		}

		@Override
		public void warn(final String message) {
			if (getVerboseLevelEnabled(LEVEL_WARN)) {
				this.log4jLogger.warn(message);
			}
		}

		@Override
		public void warn(final String message, final Throwable t) {
			if (getVerboseLevelEnabled(LEVEL_WARN)) {
				this.log4jLogger.warn(message, t);
			}
		}

		public void warn(final Throwable t) {
			if (getVerboseLevelEnabled(LEVEL_WARN)) {
				this.log4jLogger.warn("", t);
			}
		}

		@Override
		public boolean isInfoEnabled() {
			// Both the manager's info key and log4j's own info level must be on.
			return (getVerboseLevelEnabled(LEVEL_INFO) && this.log4jLogger.isInfoEnabled());
		}

		@Override
		public boolean isDebugEnabled() {
			return (getVerboseLevelEnabled(LEVEL_DEBUG) && this.log4jLogger.isDebugEnabled());
		}

		@Override
		public boolean isDebugEnabled(final int debugCategory) {
			return (isDebugEnabled() && debugCategoryEnabled[debugCategory]);
		}

		@Override
		public boolean isTraceEnabled() {
			// Only the trace key is consulted, so this can return true even while log4j's debug
			// level, which trace output goes through, is off.
			return getVerboseLevelEnabled(LEVEL_TRACE);
		}

	}
}
