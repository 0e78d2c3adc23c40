package com.velrevia.lib.codec;

/**
 * Thrown when encoded data cannot be decoded.
 */
public class EXDecoderException extends Exception {

	private static final long serialVersionUID = 1L;

	public EXDecoderException(final String message) {
		super(message);
	}

	public EXDecoderException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
