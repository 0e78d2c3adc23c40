/*
 * Parses one feature or plugin constraint element: the id attribute is required, and child
 * elements set the availability, a singleton flag and the version constraints. Availability
 * defaults to optional when no child sets it, and this default is applied at the element's end.
 * Marker children go to a nested handler that rejects any element nested inside them.
 */
package com.velrevia.psc.eclipse.client.update.xmlconstraints;

import com.velrevia.lib.codec.xml.EXXMLDecodingFailed;
import com.velrevia.lib.codec.xml.IXMLElementWO;
import com.velrevia.lib.codec.xml.XMLAttribute;
import com.velrevia.lib.codec.xml.XMLAttributeName;
import com.velrevia.lib.codec.xml.XMLAttributeValue;
import com.velrevia.lib.codec.xml.XMLElementName;
import com.velrevia.lib.codec.xml.XMLProcessingInstruction;
import com.velrevia.lib.java.collections.IList_;
import com.velrevia.lib.java.maps.IMap_;

public abstract class ItemConstraint implements IXMLElementWO {

	private static final String SINGLETON_XML_ELEMENT_NAME = "singleton";
	private static final XMLAttributeName ID_XMLAttributeName = new XMLAttributeName("id");
	
	private final String id;
	/**
	 * Null during parsing until an availability child is seen; endElement makes it OPTIONAL if it
	 * is still null.
	 */
	private Availability availability;
	private boolean singleton = false;

	abstract public String getXmlElementName();

	private final VersionConstraints versionConstraints;

	/**
	 * A fixed set of three instances compared by identity; each name is both the child element
	 * name and the text shown in messages.
	 */
	public static class Availability {
		private final String xmlElementName;

		public final static Availability OPTIONAL = new Availability("optional");
		public final static Availability MANDATORY = new Availability("mandatory");
		public final static Availability PROHIBITED = new Availability("prohibited");

		private Availability(String name) {
			this.xmlElementName = name;
		}

		public String toString() {
			return this.xmlElementName;
		}

		public String getXmlElementName() {
			return xmlElementName;
		}
	}

	/**
	 * getXmlElementName is called here before the subclass constructor body runs; both subclasses
	 * return a static constant, so the name is already available. A missing id attribute or a
	 * missing id value throws EXXMLDecodingFailed.
	 */
	public ItemConstraint(IMap_<XMLAttributeName, XMLAttribute> attributes) throws EXXMLDecodingFailed {
		this.versionConstraints = new VersionConstraints();
		XMLAttribute idXMLAttribute = attributes.getByKey(ID_XMLAttributeName);
		XMLAttributeValue idXMLAttributeValue = idXMLAttribute == null ? null : idXMLAttribute.getAttributeValue();
		if (idXMLAttributeValue == null || idXMLAttributeValue.getRawStringValue() == null) {
			throw new EXXMLDecodingFailed("Invalid id attribute for " + getXmlElementName()+"detected.");
		}
		this.id = idXMLAttributeValue.getRawStringValue();
	}

	public String getId() {
		return this.id;
	}

	public Availability getAvailability() {
		return availability;
	}

	public boolean getSingleton() {
		return singleton;
	}

	public VersionConstraints getVersionConstraints() {
		return this.versionConstraints;
	}

	public void characters(String characters) throws EXXMLDecodingFailed {
		// ignore any characters
	}

	/**
	 * At most one availability child is allowed, and a second one throws even if it repeats the
	 * first. Example: mandatory followed by optional fails on optional, and the message names
	 * both. singleton may repeat, and any unknown name throws.
	 */
	public IXMLElementWO createChildElement(XMLElementName elementName, IList_<XMLAttribute> attributes) throws EXXMLDecodingFailed {
		IXMLElementWO childElementHandler = null;

		String nameString = elementName.getElementName();

		if (Availability.MANDATORY.getXmlElementName().equals(nameString)) {
			if (availability != null) {
				throw new EXXMLDecodingFailed("A " + getXmlElementName() + " can not be " + nameString + " and " + availability.getXmlElementName() + " at the same time.");
			}
			availability = Availability.MANDATORY;
			childElementHandler = new dummyIXMLElementWO(nameString);
		}

		if (Availability.OPTIONAL.getXmlElementName().equals(nameString)) {
			if (availability != null) {
				throw new EXXMLDecodingFailed("A " + getXmlElementName() + " can not be " + nameString + " and " + availability.getXmlElementName() + " at the same time.");
			}
			availability = Availability.OPTIONAL;
			childElementHandler = new dummyIXMLElementWO(nameString);
		}

		if (Availability.PROHIBITED.getXmlElementName().equals(nameString)) {
			if (availability != null) {
				throw new EXXMLDecodingFailed("A " + getXmlElementName() + " can not be " + nameString + " and " + availability.getXmlElementName() + " at the same time.");
			}
			availability = Availability.PROHIBITED;
			childElementHandler = new dummyIXMLElementWO(nameString);
		}
		
		if (SINGLETON_XML_ELEMENT_NAME.equals(nameString)) {
			singleton = true;
			childElementHandler = new dummyIXMLElementWO(SINGLETON_XML_ELEMENT_NAME);
		}

		// Every version constraints child gets this same handler, so repeated ones all go to one
		// object.
		if (this.versionConstraints.getXmlElementName().equals(nameString)) {
			childElementHandler = this.versionConstraints;
		}

		if (childElementHandler == null) {
			throw new EXXMLDecodingFailed("Unknown child Element for " + getXmlElementName()+ " detected: "+ elementName);
		}
		return childElementHandler;
	}

	public void endElement() throws EXXMLDecodingFailed {
		// Defaulting here rather than in the field keeps the null check in createChildElement able
		// to detect a second availability child during parsing.
		if (availability == null) {
			availability = Availability.OPTIONAL;
		}
	}

	public void processingInstruction(XMLProcessingInstruction processingInstruction) throws EXXMLDecodingFailed {
		// ignore processing instructions
	}

	/**
	 * Handler for empty marker children such as mandatory or singleton: text, the end of the
	 * element and processing instructions are ignored, and any nested element throws with a
	 * message naming the marker.
	 */
	private static class dummyIXMLElementWO implements IXMLElementWO {
		private final String parentXmlElementName;

		public dummyIXMLElementWO(String parentXmlElementName) {
			this.parentXmlElementName = parentXmlElementName;
		}

		public void characters(String characters) throws EXXMLDecodingFailed {
			// ignore any characters
		}

		public IXMLElementWO createChildElement(XMLElementName elementName, IList_<XMLAttribute> attributes) throws EXXMLDecodingFailed {
			throw new EXXMLDecodingFailed("Unknown child Element for " + parentXmlElementName + " detected: " + elementName);
		}

		public void endElement() throws EXXMLDecodingFailed {
			// ignore end element that goes to the dummy element
		}

		public void processingInstruction(XMLProcessingInstruction processingInstruction) throws EXXMLDecodingFailed {
			// ignore all processing instructions
		}
	}
}
