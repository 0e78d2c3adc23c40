package de.welreren.lib.util;

/**
 * Conversions between int values and their hexadecimal text.
 */
public class Hex {

	private Hex() {
	}

	public static int parseInt(final String hex) {
		return Integer.parseInt(hex, 16);
	}

	/**
	 * @return the value in lower-case hexadecimal digits, padded with leading zeros to at least {@code digits} characters
	 */
	public static char[] asChars(final int value, final int digits) {
		return String.format("%0" + digits + "x", Integer.valueOf(value)).toCharArray(); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
