/*
 * Supplies a catch-all factory that wraps any tag name in an EOOfUnknownType, ignores the context
 * and never returns null. Because of that, any factory placed after it in a
 * MultiplexEncodableObjectFactory is never asked.
 */
package de.welreren.lib.xml.encoding;

import com.velrevia.lib.codec.EXDecoderException;

/**
 * This class is a factory for an unknown encodable object. <br>
 */
public class MessageDataFactoryForUnknownEOs implements IEncodableObjectFactory {

	private static MessageDataFactoryForUnknownEOs singleton;
	
	public static MessageDataFactoryForUnknownEOs getDefault() {
		if (MessageDataFactoryForUnknownEOs.singleton == null) {
			MessageDataFactoryForUnknownEOs.singleton = new MessageDataFactoryForUnknownEOs();
		}
		return MessageDataFactoryForUnknownEOs.singleton;
	}
	
	private MessageDataFactoryForUnknownEOs() {}

	public EncodableObjectBase createEncodableObject(final String name, final XMLContext context) throws EXDecoderException {
		return new EOOfUnknownType(name);
	}
}
