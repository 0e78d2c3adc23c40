/*
 * Wraps one Float under a role key so a memento can keep it in its floats list and write it as a
 * floatValue attribute. One constructor builds it from code; the other builds it from an XML
 * context, and the value then arrives through setAttributeFromXML.
 */
package de.welreren.lib.xml;

import de.welreren.lib.xml.encoding.EOEncodableObjectWithRole;
import de.welreren.lib.xml.encoding.EXEncoderException;
import de.welreren.lib.xml.encoding.EncodableObjectBase;
import de.welreren.lib.xml.encoding.XMLContext;

public class EOFloatWithKey extends EOEncodableObjectWithRole {

	public final static String XML_NAME = "com.velrevia.cockpit.frame.client.project.localsettings.EOFloatWithKey";

	private static final String XML_ATTR_VALUE = "floatValue";

	private Float floatObject;

	/**
	 * The key becomes the role, which the memento uses to find and replace entries.
	 */
	protected EOFloatWithKey(final String key, final Float floatObject) {
		super(XML_NAME);
		setRole(key);
		this.floatObject = floatObject;
	}

	protected EOFloatWithKey(final XMLContext xmlContext) {
		super(XML_NAME, xmlContext);
	}

	@Override
	protected void appendAttributesToXML(final EncodableObjectBase.WriteContext writeContext) throws EXEncoderException {
		super.appendAttributesToXML(writeContext);
		super.appendAttrToXML(writeContext, XML_ATTR_VALUE, floatObject);
	}

	@Override
	protected boolean setAttributeFromXML(final String name, final String value) {
		if (super.setAttributeFromXML(name, value)) {
			// handled by the base class
		} else if (name.equals(XML_ATTR_VALUE)) {
			// Float.valueOf throws NumberFormatException on text that is not a number.
			this.floatObject = Float.valueOf(value);
		} else {
			return false;
		}
		return true;
	}

	public Float getFloat() {
		return this.floatObject;
	}

}
