/*
 * Offers a facade that accepts any Object as a message. Each instance wraps an ILogger obtained
 * from the com.velrevia logging factory. Every method converts the message with toString and
 * forwards it to that target. Level and category decisions are made entirely by the target.
 */
package de.welreren.lib.util;

import com.velrevia.lib.logging.ILogger;

/**
 * Wraps a {@link com.velrevia.lib.logging.ILogger}.
 */
@Deprecated
public class Logger implements LogCategoryConstants {

	/**
	 * This field is never null: the private constructor rejects null, and instances come only from
	 * the two factory methods.
	 */
	private final ILogger targetLogger;

	public static Logger getLogger(final String name) {
		if (name == null) {
			throw new IllegalArgumentException();
		}
		return new Logger(com.velrevia.lib.logging.Logger.getLogger(name));
	}

	public static Logger getLogger(final Class clazz) {
		if (clazz == null) {
			throw new IllegalArgumentException();
		}
		return new Logger(com.velrevia.lib.logging.Logger.getLogger(clazz));
	}

	private Logger(final ILogger targetLogger) {
		if (targetLogger == null) {
			throw new IllegalArgumentException();
		}
		this.targetLogger = targetLogger;
	}

	/**
	 * The message's toString runs before the target checks its level, so the string is built even
	 * when the level is off. A null message throws NullPointerException.
	 */
	public void trace(final Object message) {
		this.targetLogger.trace(message.toString());
	}

	/**
	 * The category index is passed through unchanged; its meaning and range checks belong to the
	 * target logger.
	 */
	public void debug(final int debugCategory, final Object message) {
		this.targetLogger.debug(debugCategory, message.toString());
	}

	public void debug(final Object message) {
		this.targetLogger.debug(message.toString());
	}

	public void debug(final Object message, final Throwable t) {
		this.targetLogger.debug(message.toString(), t);
	}

	public void error(final Object message) {
		this.targetLogger.error(message.toString());
	}

	public void error(final Object message, final Throwable t) {
		this.targetLogger.error(message.toString(), t);
	}

	public void fatal(final Object message) {
		this.targetLogger.fatal(message.toString());
	}

	public void fatal(final Object message, final Throwable t) {
		this.targetLogger.fatal(message.toString(), t);
	}

	public void info(final Object message) {
		this.targetLogger.info(message.toString());
	}

	public void info(final Object message, final Throwable t) {
		this.targetLogger.info(message.toString(), t);
	}

	public void warn(final Object message) {
		this.targetLogger.warn(message.toString());
	}

	public void warn(final Object message, final Throwable t) {
		this.targetLogger.warn(message.toString(), t);
	}

	public boolean isInfoEnabled() {
		return this.targetLogger.isInfoEnabled();
	}

	public boolean isDebugEnabled() {
		return this.targetLogger.isDebugEnabled();
	}

	public boolean isDebugEnabled(final int debugCategory) {
		return this.targetLogger.isDebugEnabled(debugCategory);
	}

	public boolean isTraceEnabled() {
		return this.targetLogger.isTraceEnabled();
	}

}
