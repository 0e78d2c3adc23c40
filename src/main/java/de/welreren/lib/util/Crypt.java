package de.welreren.lib.util;

import org.apache.commons.codec.digest.UnixCrypt;

/**
 * Classic Unix DES {@code crypt(3)}: the result has 13 characters and starts with the salt.
 */
public class Crypt {

	private Crypt() {
	}

	public static String crypt(final String original, final String salt) {
		return UnixCrypt.crypt(original, salt);
	}
}
