/*
 * Holds an element's qualified name as the parser reports it; toString returns it unchanged.
 */
package com.velrevia.lib.codec.xml;

/**
 * The name of an XML element.
 */
public class XMLElementName {

	private final String elementName;

	public XMLElementName(final String elementName) {
		this.elementName = elementName;
	}

	public String getElementName() {
		return elementName;
	}

	@Override
	public String toString() {
		return elementName;
	}
}
