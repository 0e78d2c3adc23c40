/*
 * Decodes one version-constraint XML element into a constraint type and a reference version, then
 * tests candidate versions against that reference. The constructor accepts only the ten listed
 * element names and requires a version attribute. A built instance therefore always holds a valid
 * type and a parsed reference version. As an XML element handler it rejects child elements and
 * ignores text, end and processing-instruction events.
 */
package com.velrevia.psc.eclipse.client.update.xmlconstraints;

import com.velrevia.lib.codec.xml.EXXMLDecodingFailed;
import com.velrevia.lib.codec.xml.IXMLElementWO;
import com.velrevia.lib.codec.xml.XMLAttribute;
import com.velrevia.lib.codec.xml.XMLAttributeName;
import com.velrevia.lib.codec.xml.XMLElementName;
import com.velrevia.lib.codec.xml.XMLProcessingInstruction;
import com.velrevia.lib.java.collections.IList_;
import com.velrevia.lib.java.maps.IMap_;

import java.util.Arrays;
import java.util.HashSet;

import org.eclipse.core.runtime.PluginVersionIdentifier;

public class VersionConstraint implements IXMLElementWO {

	/**
	 * Five positive checks and their "not" forms; isSatisfiedBy maps each "not" name back to its
	 * positive form and inverts the result.
	 */
	private static final HashSet<String> VALID_XML_ELEMENT_NAMES = new HashSet<String>(Arrays.asList(
		"isCompatibleWith",
		"isEquivalentTo",
		"isGreaterOrEqualTo",
		"isGreaterThan",
		"isPerfect",
		"notIsCompatibleWith",
		"notIsEquivalentTo",
		"notIsGreaterOrEqualTo",
		"notIsGreaterThan",
		"notIsPerfect"
		)
	);

	private static final XMLAttributeName VERSION_XMLAttributeName = new XMLAttributeName("version");

	private final String constraintType; // XML Element name
	private final PluginVersionIdentifier referenceVersion;

	public VersionConstraint(final String fullConstraintType, final IMap_<XMLAttributeName, XMLAttribute> attributes) throws EXXMLDecodingFailed {
		if (!VALID_XML_ELEMENT_NAMES.contains(fullConstraintType)) {
			throw new EXXMLDecodingFailed("Invalid ConstraintType Element detected: " + fullConstraintType);
		} else {
			this.constraintType = fullConstraintType;
		}
		// A null map, a missing version attribute or an attribute with no raw value all reject the
		// element before any version is parsed.
		if (attributes == null
				|| attributes.getByKey(VERSION_XMLAttributeName) == null
				|| attributes.getByKey(VERSION_XMLAttributeName).getAttributeValue().getRawStringValue() == null) {
			throw new EXXMLDecodingFailed("Invalid version attribute for " + this.constraintType + "detected.");
		} else {
			this.referenceVersion = new PluginVersionIdentifier(attributes.getByKey(VERSION_XMLAttributeName).getAttributeValue().getRawStringValue());
		}
	}

	/**
	 * The candidate is the receiver and the stored version the argument, so for isGreaterThan the
	 * test is candidate greater than reference, not the reverse.
	 */
	public boolean isSatisfiedBy(final PluginVersionIdentifier version) {
		boolean negated;
		String shortConstraintType;
		// Example: notIsGreaterThan starts with notI, so negated becomes true, and "i" plus the
		// substring from index 4 ("sGreaterThan") gives isGreaterThan.
		if (this.constraintType.startsWith("notI")) {
			negated = true;
			shortConstraintType = "i" + this.constraintType.substring(4);
		} else {
			negated = false;
			shortConstraintType = this.constraintType;
		}

		final Boolean tmp;
		// Because the constructor admits only the ten listed names, every stripped name reaches
		// one of these five branches.
		if ("isCompatibleWith".equals(shortConstraintType)) {
			tmp = version.isCompatibleWith(this.referenceVersion);
		} else if ("isEquivalentTo".equals(shortConstraintType)) {
			tmp = version.isEquivalentTo(this.referenceVersion);
		} else if ("isGreaterOrEqualTo".equals(shortConstraintType)) {
			tmp = version.isGreaterOrEqualTo(this.referenceVersion);
		} else if ("isGreaterThan".equals(shortConstraintType)) {
			tmp = version.isGreaterThan(this.referenceVersion);
		} else if ("isPerfect".equals(shortConstraintType)) {
			tmp = version.isPerfect(this.referenceVersion);
		} else {
			tmp = null; // should not happen
		}

		final boolean result;
		// A null result yields false even for a negated type.
		if (tmp == null) {
			result = false;
		} else {
			result = (negated ? !tmp : tmp);
		}
		return result;
	}

	@Override
	public void characters(final String characters) throws EXXMLDecodingFailed {
	}

	/**
	 * Any nested element fails decoding, so a constraint element may carry only attributes and
	 * ignored text.
	 */
	@Override
	public IXMLElementWO createChildElement(final XMLElementName elementName,
			final IList_<XMLAttribute> attributes)
			throws EXXMLDecodingFailed {
		throw new EXXMLDecodingFailed("Unknown child Element for " + this.constraintType + " detected: " + elementName);
	}

	@Override
	public void endElement() throws EXXMLDecodingFailed {
	}

	@Override
	public void processingInstruction(final XMLProcessingInstruction processingInstruction) throws EXXMLDecodingFailed {
	}

}
