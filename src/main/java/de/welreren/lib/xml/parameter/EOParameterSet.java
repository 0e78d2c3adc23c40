/*
 * Common base for parameter elements, created with a tag name and optional context, and clearable
 * through reset().
 */
package de.welreren.lib.xml.parameter;

import de.welreren.lib.xml.encoding.EOEncodableObject;
import de.welreren.lib.xml.encoding.XMLContext;

public abstract class EOParameterSet extends EOEncodableObject {

	public EOParameterSet(String name) {
		super(name);
	}

	
	public EOParameterSet(String name, XMLContext xmlContext) {
		super(name, xmlContext);
	}
	
	public abstract void reset();
}
