/*
 * Holds the content of one table cell and renders it as TH when flagged as a header, otherwise as
 * TD, with an optional raw attribute string. Content items are rendered in insertion order and
 * concatenated. The cell is not an IF_HTMLText and is rendered through its row.
 */
package de.welreren.lib.util.html;

import java.util.ArrayList;
import java.util.List;

public class HTMLTableCell {
	
	private final List content = new ArrayList();
	private boolean isHeaderCell = false;
	private String cellAttribtes = null;
	
	public HTMLTableCell() {
		super();
	}
	public HTMLTableCell(final boolean isHeader) {
		super();
		this.isHeaderCell = isHeader;
	}
	public HTMLTableCell(final String value) {
		super();
		// String content goes through HTMLText, so new HTMLTableCell((String) null) renders as
		// <TD>&nbsp;</TD>.
		this.addContent(value);
	}
	public HTMLTableCell(final String value, final boolean isHeader) {
		super();
		this.addContent(value);
		this.isHeaderCell = isHeader;
	}
	public HTMLTableCell(final IF_HTMLText value) {
		super();
		this.addContent(value);
	}
	
	public HTMLTableCell setAttributes(final String value) {
		this.cellAttribtes = value;
		return this;
	}
	
	public HTMLTableCell addContent(final String value) {
		return this.addContent(new HTMLText(value));
	}

	public HTMLTableCell addContent(final IF_HTMLText value) {
		this.content.add(value);
		return this;
	}
	
	public String getHTMLText() {
		if (this.isHeaderCell) {
			if (this.cellAttribtes != null)
				return "<TH " + this.cellAttribtes + ">" + this.getContent() + "</TH>";
			else
				return "<TH>" + this.getContent() + "</TH>";
		}
		else {
			if (this.cellAttribtes != null)
				return "<TD " + this.cellAttribtes + ">" + this.getContent() + "</TD>";
			else
				return "<TD>" + this.getContent() + "</TD>";
		}
	}
	
	private String getContent() {
		// A cell with no content renders as an empty pair such as <TD></TD>.
		if (this.content.isEmpty()) 
			return "";
		else {
			StringBuffer result = new StringBuffer();
			for (int i = 0; i < this.content.size(); ++i) {
				result.append(((IF_HTMLText)this.content.get(i)).getHTMLText());
			}
			return result.toString();
		}
	}
	
}
