/*
 * Builds an HTML form element as one string. The opening tag carries action and method, then any
 * extra attribute strings, followed by the markup of each added element in insertion order.
 */
package de.welreren.lib.util.html;

import java.util.ArrayList;

public class HTMLForm implements IF_HTMLText {
	private       String action;
	private       String method     = "GET";
	private final ArrayList attributes;
	private final ArrayList fields     = new ArrayList();
	
	public HTMLForm() {
		this.attributes = new ArrayList();
	}
	public HTMLForm(final String action, final String method) {
		this();
		this.setAction(action);
		this.setMethod(method);
	}

	public String getHTMLText() {
		StringBuffer result = new StringBuffer();
		result.append("<form action=\"");
		// An unset action is appended as the text null.
		result.append(this.action);
		result.append("\" method=\"");
		result.append(this.method);
		result.append('"');

		for (int i = 0; i < attributes.size(); i++) {
			// Attributes are raw text such as id="f1", appended verbatim after a space.
			result.append(' ').append((String)attributes.get(i));
		}
		result.append('>');

		for (int i = 0; i < this.fields.size(); ++i) {
			result.append(((IF_HTMLText)this.fields.get(i)).getHTMLText());
		}
		result.append("</form>");
		return result.toString();
	}
	
	public void setAction(final String action) {
		this.action = action;
	}
	public void setMethod(final String method) {
		this.method = method;
	}
	public void addAttribute(final String attribute) {
		if (attribute != null) this.attributes.add(attribute);
	}
	public void addElement(final IF_HTMLText element) {
		// Null elements are dropped here, so rendering never meets one.
		if (element != null) this.fields.add(element);
	}
	
	
}
