/*
 * Builds the encodable object for a tag name and XML context; null means the factory has none.
 */
package de.welreren.lib.xml.encoding;

import com.velrevia.lib.codec.EXDecoderException;

public interface IEncodableObjectFactory {
	public EncodableObjectBase createEncodableObject(final String name, final XMLContext context) throws EXDecoderException;
}
