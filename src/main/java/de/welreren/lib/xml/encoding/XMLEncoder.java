package de.welreren.lib.xml.encoding;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Writes text into XML attribute values and element content: the markup characters become entity
 * references, tab, line feed and carriage return become character references (so that they survive
 * the parser's normalisation of attribute values and line ends), and the control characters that
 * XML 1.0 forbids are replaced with a blank.
 */
public class XMLEncoder {

	private static final String INVALID_CHARACTER_REPLACEMENT = " "; //$NON-NLS-1$

	/**
	 * The characters below 128 that XML 1.0 forbids, even as character references: the C0 control
	 * characters except tab, line feed and carriage return.
	 */
	public static final Set<Character> INVALID_XML_CHARACTERS;

	static {
		final Set<Character> invalid = new HashSet<Character>();
		for (char c = 0x00; c < 0x20; c++) {
			if (c != '\t' && c != '\n' && c != '\r') {
				invalid.add(Character.valueOf(c));
			}
		}
		INVALID_XML_CHARACTERS = Collections.unmodifiableSet(invalid);
	}

	private XMLEncoder() {
	}

	public static void appendStringEscapedToXML(final EncodableObjectBase.WriteContext outp, final String text) throws IOException {
		StringBuilder escaped = null;
		final int length = text.length();
		for (int i = 0; i < length; i++) {
			final char c = text.charAt(i);
			final String replacement = getReplacement(c);
			if (replacement != null) {
				if (escaped == null) {
					escaped = new StringBuilder(length + 16);
					escaped.append(text, 0, i);
				}
				escaped.append(replacement);
			} else if (escaped != null) {
				escaped.append(c);
			}
		}
		outp.write(escaped == null ? text : escaped.toString());
	}

	private static String getReplacement(final char c) {
		switch (c) {
			case '&':
				return "&amp;"; //$NON-NLS-1$
			case '<':
				return "&lt;"; //$NON-NLS-1$
			case '>':
				return "&gt;"; //$NON-NLS-1$
			case '"':
				return "&quot;"; //$NON-NLS-1$
			case '\'':
				return "&apos;"; //$NON-NLS-1$
			case '\t':
				return "&#9;"; //$NON-NLS-1$
			case '\n':
				return "&#10;"; //$NON-NLS-1$
			case '\r':
				return "&#13;"; //$NON-NLS-1$
			default:
				if (c < 0x20) {
					return INVALID_CHARACTER_REPLACEMENT;
				}
				return null;
		}
	}
}
