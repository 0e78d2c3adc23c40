package de.welreren.lib.util;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Turns the stack trace of a throwable into text.
 */
public class StacktraceConverter {

	private StacktraceConverter() {
	}

	/**
	 * @return the text {@link Throwable#printStackTrace()} would print, causes included
	 */
	public static String stacktraceToString(final Throwable throwable) {
		final StringWriter writer = new StringWriter();
		final PrintWriter printWriter = new PrintWriter(writer);
		throwable.printStackTrace(printWriter);
		printWriter.flush();
		return writer.toString();
	}
}
