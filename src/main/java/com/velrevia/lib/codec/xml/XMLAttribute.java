package com.velrevia.lib.codec.xml;

import com.velrevia.lib.java.collections.IList_;
import com.velrevia.lib.java.maps.IMap_;

import java.util.HashMap;
import java.util.Map;

/**
 * One attribute of an XML element: its name and its value.
 */
public class XMLAttribute {

	private final XMLAttributeName attributeName;
	private final XMLAttributeValue attributeValue;

	public XMLAttribute(final XMLAttributeName attributeName, final XMLAttributeValue attributeValue) {
		this.attributeName = attributeName;
		this.attributeValue = attributeValue;
	}

	public XMLAttributeValue getAttributeValue() {
		return attributeValue;
	}

	/**
	 * Maps the attributes by their names.
	 * @throws EXXMLDecodingFailed if two attributes have the same name
	 */
	public static IMap_<XMLAttributeName, XMLAttribute> createAttributeMap(final IList_<XMLAttribute> attributes) throws EXXMLDecodingFailed {
		final Map<XMLAttributeName, XMLAttribute> map = new HashMap<XMLAttributeName, XMLAttribute>();
		for (final XMLAttribute attribute : attributes) {
			if (map.put(attribute.attributeName, attribute) != null) {
				throw new EXXMLDecodingFailed("Duplicate attribute " + attribute.attributeName);
			}
		}
		return map::get;
	}
}
