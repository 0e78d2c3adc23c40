/*
 * Item constraint read from a pluginConstraint element; ItemConstraint does the parsing, and this
 * subclass only provides the element name used for matching and in error messages.
 */
package com.velrevia.psc.eclipse.client.update.xmlconstraints;

import com.velrevia.lib.codec.xml.EXXMLDecodingFailed;
import com.velrevia.lib.codec.xml.XMLAttribute;
import com.velrevia.lib.codec.xml.XMLAttributeName;
import com.velrevia.lib.java.maps.IMap_;

public class PluginConstraint extends ItemConstraint{
	public static final String XML_ELEMENT_NAME = "pluginConstraint";

	public PluginConstraint(IMap_<XMLAttributeName, XMLAttribute> attributes) throws EXXMLDecodingFailed {
		super(attributes);
	}
	
	@Override
	public String getXmlElementName() {
		return XML_ELEMENT_NAME;
	}
}
