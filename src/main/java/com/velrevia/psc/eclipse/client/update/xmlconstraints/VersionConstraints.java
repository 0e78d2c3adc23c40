/*
 * Collects the version constraints decoded from a versionConstraints XML element and exposes them
 * for iteration in document order. Each child element becomes a VersionConstraint. That object is
 * both stored here and returned as the handler for the child's own events.
 */
package com.velrevia.psc.eclipse.client.update.xmlconstraints;

import com.velrevia.lib.codec.xml.EXXMLDecodingFailed;
import com.velrevia.lib.codec.xml.IXMLElementWO;
import com.velrevia.lib.codec.xml.XMLAttribute;
import com.velrevia.lib.codec.xml.XMLElementName;
import com.velrevia.lib.codec.xml.XMLProcessingInstruction;
import com.velrevia.lib.java.collections.IList_;

import java.util.ArrayList;
import java.util.Iterator;

public class VersionConstraints implements IXMLElementWO, Iterable<VersionConstraint> {
	public final static String XML_ELEMENT_NAME = "versionConstraints";

	private final ArrayList<VersionConstraint> versionConstraints = new ArrayList<VersionConstraint>();

	public String getXmlElementName() {
		return XML_ELEMENT_NAME;
	}

	/* (non-Javadoc)
	 * @see java.lang.Iterable#iterator()
	 */
	@Override
	public Iterator<VersionConstraint> iterator() {
		// The iterator runs over the live list, so calling its remove method changes this
		// collection.
		return this.versionConstraints.iterator();
	}

	@Override
	public void characters(final String characters) throws EXXMLDecodingFailed {
	}

	/**
	 * A child name outside the ten accepted constraint types, or a child without a version
	 * attribute, throws from the VersionConstraint constructor before anything is added. The list
	 * therefore holds only fully built constraints.
	 */
	@Override
	public IXMLElementWO createChildElement(final XMLElementName elementName,
			final IList_<XMLAttribute> attributes)
			throws EXXMLDecodingFailed {
		final VersionConstraint versionConstraint = new VersionConstraint(elementName.getElementName(), XMLAttribute.createAttributeMap(attributes));
		this.versionConstraints.add(versionConstraint);
		return versionConstraint;
	}

	@Override
	public void endElement() throws EXXMLDecodingFailed {
	}

	@Override
	public void processingInstruction(final XMLProcessingInstruction processingInstruction)	throws EXXMLDecodingFailed {
	}

}
