/*
 * Assembles a whole HTML document. getHeaderString emits the doctype and head, with an optional
 * title and an inline style block that is on by default. getHTMLText wraps each content item's
 * markup, in order, in a body. Setters return this for chaining, and toString yields the full
 * page.
 */
package de.welreren.lib.util.html;

import java.util.ArrayList;
import java.util.List;

public class HTMLPage implements IF_HTMLText {
	private final List content = new ArrayList();
	private String title	   = null;
	private boolean usePLANSStyle = true;
	
	public HTMLPage() {
		super();
	}
	
	public HTMLPage setTitle(final String value) {
		this.title = value;
		return this;
	}
	
	public HTMLPage addContent(final IF_HTMLText value) {
		this.content.add(value);
		return this;
	}
	
	public HTMLPage addContent(final String value) {
		// Strings are wrapped in HTMLText, so a null string renders as &nbsp;.
		return this.addContent(new HTMLText(value));
	}

	public String getHTMLText() {
		String text = this.getHeaderString();
		text += "<body>";
		for (int i = 0; i < this.content.size(); ++i) {
			text += ((IF_HTMLText)this.content.get(i)).getHTMLText();
		}
		text += "</body></html>";
		return text;
	}
	
	public String getHeaderString() {
		String text = "";
		text += "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Strict//EN\" \"http://www.w3.org/TR/html4/loose.dtd\">";
		text += "<html><head>";
		if (this.title != null)
			text += "<title>" + this.title + "</title>";
		if (this.usePLANSStyle)
			text += "<style type=\"text/css\"><!--" +
					"p,h1,h2,h3,h4,h5,ul,ol,li,div,td,th,body {"+
					" font-family:Arial,Helvetica,sans-serif}" +
					"td,th { font-size:10}" +
					"--></style>";
		text += "</head>";
		return text;		
	}


	public HTMLPage usePLANSStyle(final boolean value) {
		this.usePLANSStyle = value;
		return this;
	}

	@Override
	public String toString() {
		return this.getHTMLText();
	}
}
