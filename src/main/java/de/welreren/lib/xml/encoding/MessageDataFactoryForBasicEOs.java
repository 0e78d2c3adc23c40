/*
 * Builds the decoding factory for the library's basic encodable types. Its constructor registers
 * one creator per XML tag name, and each creator passes the decoder's XMLContext straight to the
 * new object's constructor. A single instance is created on the first getDefault call and returned
 * on every later call.
 */
package de.welreren.lib.xml.encoding;

import de.welreren.lib.xml.primitiveTypes.EOBoolean;
import de.welreren.lib.xml.primitiveTypes.EODouble;
import de.welreren.lib.xml.primitiveTypes.EOInteger;
import de.welreren.lib.xml.primitiveTypes.EOLong;
import de.welreren.lib.xml.primitiveTypes.EOString;

/**
 * This class is a factory for all the basic encodable objects of the ps library. <br>
 */
public class MessageDataFactoryForBasicEOs extends AbstractEncodableObjectFactory {

	/**
	 * Null until the first getDefault call.
	 */
	private static MessageDataFactoryForBasicEOs singleton;
	
	public static MessageDataFactoryForBasicEOs getDefault() {
		if (MessageDataFactoryForBasicEOs.singleton == null) {
			MessageDataFactoryForBasicEOs.singleton = new MessageDataFactoryForBasicEOs();
		}
		return MessageDataFactoryForBasicEOs.singleton;
	}
	
	private MessageDataFactoryForBasicEOs() {
		addConstructor("List", new IFactory(){
			public EncodableObjectBase createEO(final XMLContext xmlContext) {
				return new EOList<EncodableObjectBase>(xmlContext);
			}
		});
		// Where a type defines an XML_NAME constant, that constant is used here, so the names used
		// for encoding and decoding match.
		addConstructor(EOTuple.XML_NAME, new IFactory(){
			public EncodableObjectBase createEO(final XMLContext xmlContext) {
				return new EOTuple(xmlContext);
			}
		});
		addConstructor("Value", new IFactory(){
			public EncodableObjectBase createEO(final XMLContext xmlContext) {
				return new EOValue(xmlContext);
			}
		});
		addConstructor(EOValueNullable.XML_NAME, new IFactory(){
			public EncodableObjectBase createEO(final XMLContext xmlContext) {
				return new EOValueNullable(xmlContext);
			}
		});
		addConstructor(EOGenericMessage.XML_NAME, new IFactory(){
			public EncodableObjectBase createEO(final XMLContext xmlContext) {
				return new EOGenericMessage(xmlContext);
			}
		});
		// Registers the shared creator from EOGenericMessage because its attribute element type is
		// private. These elements decode into the objects that EOGenericMessage.addChildFromXML
		// unpacks.
		addConstructor(EOGenericMessage.EOModule_XML_NAME, EOGenericMessage.EOModuleFactory);
		
		addConstructor("frame.datatype.boolean", new IFactory(){
			public EncodableObjectBase createEO(final XMLContext xmlContext) {
				return new EOBoolean(xmlContext);
			}
		});
		addConstructor("frame.datatype.double", new IFactory(){
			public EncodableObjectBase createEO(final XMLContext xmlContext) {
				return new EODouble(xmlContext);
			}
		});
		addConstructor("frame.datatype.integer", new IFactory(){
			public EncodableObjectBase createEO(final XMLContext xmlContext) {
				return new EOInteger(xmlContext);
			}
		});
		addConstructor("frame.datatype.long", new IFactory(){
			public EncodableObjectBase createEO(final XMLContext xmlContext) {
				return new EOLong(xmlContext);
			}
		});
		addConstructor("frame.datatype.string", new IFactory(){
			public EncodableObjectBase createEO(final XMLContext xmlContext) {
				return new EOString(xmlContext);
			}
		});
	}
	
}
