/*
 * A leaf parameter element that carries a name and a value as XML attributes. When writing it
 * emits both attributes, and when decoding it accepts only those two attribute names. Every child
 * is refused. Equality compares both fields null-safely, and reset clears them.
 */
package de.welreren.lib.xml.parameter;

import de.welreren.lib.xml.encoding.EXEncoderException;
import de.welreren.lib.xml.encoding.EncodableObjectBase;
import de.welreren.lib.xml.encoding.XMLContext;

public class EOParameter extends EOParameterSet {

	public static final String XML_NAME = "Parameter";
	
	private String name;
	private static final String ATTR_TAG_NAME = "name";
	
	private String value;
	private static final String ATTR_TAG_VALUE = "value";
	
	public EOParameter(XMLContext xmlContext) {
		super(EOParameter.XML_NAME, xmlContext);
	}
	
	public EOParameter() {
		super(EOParameter.XML_NAME);
	}
	
	public EOParameter(String name, String value) {
		super(EOParameter.XML_NAME);
		
		this.name = name;
		this.value = value;
	}
	
	protected void appendAttributesToXML(WriteContext writeContext) throws EXEncoderException {
		appendAttrToXML(writeContext, ATTR_TAG_NAME, this.name);
		appendAttrToXML(writeContext, ATTR_TAG_VALUE, this.value);
	}

	/**
	 * Any other attribute name leaves both fields unchanged and returns false. For example, "type"
	 * would report the attribute as unknown.
	 */
	protected boolean setAttributeFromXML(String name, String value) {
		boolean knownAttribute = true;

		if (name.equals(ATTR_TAG_NAME))
			this.name = value;
		else if (name.equals(ATTR_TAG_VALUE))
			this.value = value;
		else
			knownAttribute = false;

		return knownAttribute;
	}
	
	protected boolean hasChildren() {
		return false;
	}

	protected void writeChildrenToXML(WriteContext writeContext, int depth)
		throws EXEncoderException {

		// no children

	}

	/**
	 * Returning false rejects every child, matching hasChildren() and the empty
	 * writeChildrenToXML.
	 */
	protected boolean addChildFromXML(EncodableObjectBase newChild) {
		
		return false;
	}
	
	public String getName() {
		return this.name;
	}
	
	public String getValue() {
		return this.value;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setValue(String value) {
		this.value = value;
	}
	
	public boolean equals(Object o) {
		if (o == null || !(o instanceof EOParameter)) {
			return false;
		}
		
		EOParameter other = (EOParameter)o;
		
		boolean equals = true;
		
		// A null on either side is equal only to null. For example, two parameters named "a" whose
		// values are both null compare equal.
		if(other.getName()==null) {
			equals = this.name==null;
		} else {
			equals = other.getName().equals(this.name);
		}
		
		// Returns early on a name mismatch, so the values are compared only when the names agree.
		if(!equals) {
			return false;
		}
		
		if(other.getValue()==null) {
			equals = this.value==null;
		} else {
			equals = other.getValue().equals(this.value);
		}
		
		return equals;
	}
	
	public int hashCode() {
		assert false : "Hashing not supported / implemented most inefficently.";
		return 0;
	}
	
	public void reset() {
		this.name = null;
		this.value = null;
	}
}
