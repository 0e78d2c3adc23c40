/*
 * Holds a piece of markup and returns it as is; setting null stores &nbsp; so an empty cell or
 * field still renders.
 */
package de.welreren.lib.util.html;

/**
 * Implementation of IF_HTMLText for a simple string
 * 
 */
public class HTMLText implements IF_HTMLText {
	private String text;
	
	public HTMLText() {
		super();
	}

	public HTMLText(final String value) {
		super();
		this.setValue(value);
	}
	
	public HTMLText setValue(final String value) {
		if (value != null) 
			this.text = value;
		else
			this.text = "&nbsp;";
		return this;
	}
	
	public HTMLText appendValue(final String value) {
		this.text += value;
		return this;
	}

	public String getHTMLText() {
		return this.text;
	}
}
