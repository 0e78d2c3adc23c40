/*
 * Renders a self-closing input tag from a type, an optional name and value, and extra attribute
 * strings.
 */
package de.welreren.lib.util.html;

import java.util.ArrayList;
import java.util.List;

public class HTMLInput implements IF_HTMLText {
	private String       type       = "text";
	private String       name;
	private String       value;
	private final List   attributes = new ArrayList();
	
	public HTMLInput() {
		super();
	}

	public HTMLInput(final String type, final String name, final String value) {
		super();
		this.setType(type);
		this.setName(name);
		this.setValue(value);
	}
	
	public String getHTMLText() {
		StringBuffer result = new StringBuffer();
		result.append("<input type=\"");
		result.append(this.type);
		result.append('"');
		// Name and value are left out while null: new HTMLInput("submit", null, "Go") gives <input
		// type="submit" value="Go"/>.
		if (this.name != null) {
			result.append(" name=\"");
			result.append(this.name);
			result.append('"');
		}
		if (this.value != null) {
			result.append(" value=\"");
			result.append(this.value);
			result.append('"');
		}

		for (Object attribute : this.attributes)
			result.append(' ').append((String)attribute);
		result.append('/').append('>');
		return result.toString();
	}

	public void setName(final String name) {
		this.name = name;
	}
	public void setType(final String type) {
		// A null type is ignored, so the default text stays in force.
		if (type != null) this.type = type;
	}
	public void setValue(final String value) {
		this.value = value;
	}
	
	public HTMLInput addAttribute(final String attribute) {
		if (attribute != null) this.attributes.add(attribute);
		return this;
	}

}
