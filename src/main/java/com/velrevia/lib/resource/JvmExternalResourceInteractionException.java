package com.velrevia.lib.resource;

import java.io.IOException;

/**
 * Thrown when the interaction with a resource outside the JVM (a file, a stream) fails.
 * Deliberately not an {@link IOException}; {@link #toIOException()} converts it.
 */
public class JvmExternalResourceInteractionException extends Exception {

	private static final long serialVersionUID = 1L;

	public JvmExternalResourceInteractionException(final String message, final Throwable cause) {
		super(message, cause);
	}

	public IOException toIOException() {
		return new IOException(getMessage(), this);
	}
}
