package com.velrevia.lib.codec;

import java.io.FilterInputStream;
import java.util.ArrayDeque;
import java.util.Deque;

import org.apache.commons.codec.binary.Base64InputStream;

/**
 * Base64 (RFC 4648) streaming: an encoding input stream and an incremental decoder for text that
 * arrives in pieces.
 */
public class Base64 {

	private static final int LINE_LENGTH = 76;
	private static final byte[] LINE_SEPARATOR = { '\r', '\n' };

	private Base64() {
	}

	/**
	 * Reads the Base64 encoding (with padding) of the wrapped stream, or, when not encoding, the
	 * decoded bytes of the wrapped Base64 stream.
	 */
	public static class InputStream extends FilterInputStream {

		/**
		 * @param breakLines whether the encoded text is broken into lines of 76 characters
		 */
		public InputStream(final java.io.InputStream in, final boolean encode, final boolean breakLines) {
			super(new Base64InputStream(in, encode, breakLines ? LINE_LENGTH : 0, LINE_SEPARATOR));
		}
	}

	/**
	 * Decodes Base64 text given in arbitrary pieces. Whitespace is skipped; every complete group of
	 * four characters is decoded at once, and the decoded chunks are fetched with
	 * {@link #hasNext()}/{@link #next()}.
	 */
	public static class Decoder {

		private final StringBuilder pending = new StringBuilder();
		private final Deque<byte[]> decoded = new ArrayDeque<byte[]>();

		public Decoder() {
		}

		public void decode(final char[] ch, final int start, final int length) throws EXDecoderException {
			for (int i = start; i < start + length; i++) {
				if (!Character.isWhitespace(ch[i])) {
					pending.append(ch[i]);
				}
			}
			decodePending(pending.length() - pending.length() % 4);
		}

		/**
		 * Decodes the rest of the text.
		 * @throws EXDecoderException if the rest is no valid final group
		 */
		public void end() throws EXDecoderException {
			decodePending(pending.length());
		}

		public boolean hasNext() {
			return !decoded.isEmpty();
		}

		public byte[] next() {
			return decoded.removeFirst();
		}

		private void decodePending(final int count) throws EXDecoderException {
			if (count == 0) {
				return;
			}
			final String text = pending.substring(0, count);
			pending.delete(0, count);
			try {
				final byte[] bytes = java.util.Base64.getDecoder().decode(text);
				if (bytes.length > 0) {
					decoded.addLast(bytes);
				}
			} catch (final IllegalArgumentException e) {
				throw new EXDecoderException("Invalid Base64 data: " + e.getMessage(), e);
			}
		}
	}
}
