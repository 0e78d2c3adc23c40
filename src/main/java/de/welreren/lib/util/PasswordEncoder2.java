package de.welreren.lib.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

/**
 * Deterministic one-way encoding of passwords (and other secrets) before they are sent or stored:
 * the prefix {@value #PREFIX} followed by the Base64 form of the SHA-256 hash of the UTF-8 bytes.
 */
public class PasswordEncoder2 {
	private static final String PREFIX = "{PE2}"; //$NON-NLS-1$
	private static final int HASH_LENGTH = 32;
	private static final int ENCODED_LENGTH = PREFIX.length() + 44;

	private PasswordEncoder2() {
	}

	public static String encodePassword(final String password) {
		final MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("SHA-256"); //$NON-NLS-1$
		} catch (final NoSuchAlgorithmException e) {
			throw new IllegalStateException("SHA-256 is not available", e); //every Java platform has it
		}
		final byte[] hash = digest.digest(password.getBytes(StandardCharsets.UTF_8));
		return PREFIX + Base64.getEncoder().encodeToString(hash);
	}

	/**
	 * @return true exactly if the given string has the form that {@link #encodePassword(String)} produces
	 */
	public static boolean isEncoded(final String password) {
		if (password == null || password.length() != ENCODED_LENGTH || !password.startsWith(PREFIX)) {
			return false;
		}
		try {
			return Base64.getDecoder().decode(password.substring(PREFIX.length())).length == HASH_LENGTH;
		} catch (final IllegalArgumentException e) {
			return false;
		}
	}
}
