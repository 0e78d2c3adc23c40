package com.velrevia.lib.codec.xml;

/**
 * Thrown when an XML document cannot be decoded, by the parser or by an element handler.
 */
public class EXXMLDecodingFailed extends Exception {

	private static final long serialVersionUID = 1L;

	public EXXMLDecodingFailed(final String message) {
		super(message);
	}

	public EXXMLDecodingFailed(final String message, final Throwable cause) {
		super(message, cause);
	}
}
