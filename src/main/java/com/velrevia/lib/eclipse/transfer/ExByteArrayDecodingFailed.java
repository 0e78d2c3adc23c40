package com.velrevia.lib.eclipse.transfer;

/**
 * Thrown when a transfer agent cannot decode bytes into an object.
 */
public class ExByteArrayDecodingFailed extends Exception {

	private static final long serialVersionUID = 1L;

	public ExByteArrayDecodingFailed(final String message, final Throwable cause) {
		super(message, cause);
	}
}
