/*
 * Rejects a null argument with IllegalArgumentException, so callers stop at the boundary.
 */
package com.velrevia.lib.java;

/**
 * Argument checks.
 */
public class Assert {

	private Assert() {
	}

	public static void checkArgumentBeeingNotNull(final Object argument) {
		if (argument == null) {
			throw new IllegalArgumentException("argument must not be null");
		}
	}
}
