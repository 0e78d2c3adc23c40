package com.velrevia.lib.eclipse.transfer;

/**
 * Thrown when a transfer agent cannot encode an object as bytes.
 */
public class ExByteArrayEncodingFailed extends Exception {

	private static final long serialVersionUID = 1L;

	public ExByteArrayEncodingFailed(final String message, final Throwable cause) {
		super(message, cause);
	}
}
