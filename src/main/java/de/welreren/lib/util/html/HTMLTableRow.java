/*
 * Wraps the markup of its cells, in the order added, in a TR element; a plain string is turned
 * into a data cell.
 */
package de.welreren.lib.util.html;

import java.util.ArrayList;
import java.util.List;

public class HTMLTableRow implements IF_HTMLText {

		private final List cells = new ArrayList();

		public HTMLTableRow() {
			super();
		}
		
		public HTMLTableRow addCell(final HTMLTableCell value) {
			this.cells.add(value);
			return this;
		}
		
		public HTMLTableRow addCell(final String value) {
			this.cells.add(new HTMLTableCell(value));
			return this;
		}
		
		public String getHTMLText() {
			String rowText = "<TR>";
			
			for (int i = 0; i < this.cells.size(); ++i) {
				rowText += ((HTMLTableCell)this.cells.get(i)).getHTMLText();
			}
			
			rowText += "</TR>";
			return rowText;
		}
}
