/*
 * Declares one logging call per level, with overloads that take a Throwable, plus level checks
 * that callers can test before building a costly message.
 */
package com.velrevia.lib.logging;

/**
 * A logger with the levels trace to fatal and numbered debug categories
 * (see {@link de.welreren.lib.util.LogCategoryConstants}).
 */
public interface ILogger {

	void trace(String message);

	void debug(String message);

	void debug(String message, Throwable t);

	void debug(int debugCategory, String message);

	void debug(int debugCategory, String message, Throwable t);

	void info(String message);

	void info(String message, Throwable t);

	void warn(String message);

	void warn(String message, Throwable t);

	void warn(Throwable t);

	void error(String message);

	void error(String message, Throwable t);

	void error(Throwable t);

	void fatal(String message);

	void fatal(String message, Throwable t);

	void fatal(Throwable t);

	boolean isTraceEnabled();

	boolean isDebugEnabled();

	/**
	 * Checks one debug category by itself, matching the debug overloads that take a category
	 * number.
	 */
	boolean isDebugEnabled(int debugCategory);

	boolean isInfoEnabled();
}
