/*
 * Formats a Date as an HTTP date through one shared formatter fixed to UTC.
 */
package com.velrevia.lib.java.date;

import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.Locale;

/**
 * Formats dates as HTTP dates (RFC 1123), e.g. <code>Sun, 06 Nov 1994 08:49:37 GMT</code>.
 */
public class RFC1123DateFormatter {

	/**
	 * Locale.US keeps day and month names English; the UTC zone lets an Instant be formatted.
	 */
	private static final DateTimeFormatter FORMATTER =
		DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US).withZone(ZoneOffset.UTC);

	private RFC1123DateFormatter() {
	}

	public static String getRFC1123String(final Date date) {
		return FORMATTER.format(date.toInstant());
	}
}
