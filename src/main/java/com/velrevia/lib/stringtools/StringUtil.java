package com.velrevia.lib.stringtools;

import java.util.ArrayList;

/**
 * String helpers.
 */
public class StringUtil {

	private StringUtil() {
	}

	/**
	 * Splits the string at every occurrence of the separator; empty parts are kept.
	 */
	public static ArrayList<String> split(final String s, final char separator) {
		return split(s, separator, 0);
	}

	/**
	 * Splits the string at the separator into at most <code>limit</code> parts (no limit if
	 * <code>limit</code> &lt;= 0); the last part keeps the rest of the string, separators included.
	 * Empty parts are kept.
	 */
	public static ArrayList<String> split(final String s, final char separator, final int limit) {
		final ArrayList<String> result = new ArrayList<String>();
		int start = 0;
		int end = s.indexOf(separator);
		while (end >= 0 && (limit <= 0 || result.size() < limit - 1)) {
			result.add(s.substring(start, end));
			start = end + 1;
			end = s.indexOf(separator, start);
		}
		result.add(s.substring(start));
		return result;
	}
}
