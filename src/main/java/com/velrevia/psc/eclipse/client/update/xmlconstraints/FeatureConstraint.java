/*
 * Item constraint read from a featureConstraint element; the parsing lives in ItemConstraint, and
 * this class only supplies the element name that CompatibilityConstraints matches and that error
 * messages use.
 */
package com.velrevia.psc.eclipse.client.update.xmlconstraints;

import com.velrevia.lib.codec.xml.EXXMLDecodingFailed;
import com.velrevia.lib.codec.xml.XMLAttribute;
import com.velrevia.lib.codec.xml.XMLAttributeName;
import com.velrevia.lib.java.maps.IMap_;

public class FeatureConstraint extends ItemConstraint {
	public static final String XML_ELEMENT_NAME = "featureConstraint";

	public FeatureConstraint(IMap_<XMLAttributeName, XMLAttribute> attributes) throws EXXMLDecodingFailed {
		super(attributes);
	}

	@Override
	public String getXmlElementName() {
		return XML_ELEMENT_NAME;
	}
}
