/*
 * Renders a TABLE element around its rows' markup, with an optional raw attribute string in the
 * opening tag.
 */
package de.welreren.lib.util.html;

import java.util.ArrayList;
import java.util.List;

public class HTMLTable implements IF_HTMLText {

	private final List rows = new ArrayList();
	private String tableAttributes = null;
	
	public HTMLTable() {
		super();
	}
	
	public HTMLTable addRow(final HTMLTableRow row) {
		this.rows.add(row);
		return this;
	}
	
	public HTMLTable setAttributes(final String value) {
		this.tableAttributes = value;
		return this;
	}
	
	public String getHTMLText() {
		String rowText;
		// Without attributes the tag is a plain <TABLE>, with no trailing space.
		if (this.tableAttributes == null)
			rowText = "<TABLE>";
		else
			rowText = "<TABLE " + this.tableAttributes + ">";
		
		for (int i = 0; i < this.rows.size(); ++i) {
			rowText += ((HTMLTableRow)this.rows.get(i)).getHTMLText();
		}
		
		rowText += "</TABLE>";
		return rowText;
	}
}
