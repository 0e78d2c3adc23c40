/*
 * Common SVG element base; both constructors just forward the element name and optional context to
 * EOEncodableObject.
 */
package de.welreren.lib.svg;

import de.welreren.lib.xml.encoding.EOEncodableObject;
import de.welreren.lib.xml.encoding.XMLContext;

public abstract class EOAbstractSVG
extends
EOEncodableObject {
	
	public EOAbstractSVG(String xmlName) {
		super(xmlName);
	}
	
	public EOAbstractSVG(String aXmlName, XMLContext pContext) {
		super(aXmlName, pContext);
	}
}
