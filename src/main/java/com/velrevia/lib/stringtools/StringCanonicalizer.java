package com.velrevia.lib.stringtools;

/**
 * Maps equal strings to one shared instance, so that many equal strings take the memory of one.
 * Thread-safe; the shared instances are held weakly (by the JVM string pool).
 */
public class StringCanonicalizer {

	public StringCanonicalizer() {
	}

	/**
	 * @return the shared instance equal to the string, or null for null
	 */
	public String getCanonicalString(final String s) {
		return s == null ? null : s.intern();
	}
}
