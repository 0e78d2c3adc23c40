/*
 * Tests that HTMLPage writes a doctype, a head with the title and a body holding its contents in
 * the order added, with tables and forms rendering their rows, cells, attributes and inputs
 * without whitespace between tags.
 */
package de.welreren.lib.util.html;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * An HTML page built from a table and a form.
 */
class HTMLPageTest {

	@Test
	void pageIsBuiltFromItsParts() {
		// Cells built with true become TH header cells; a cell with null content renders as a
		// non-breaking space and keeps its attributes.
		final HTMLTable table = new HTMLTable().setAttributes("border=\"1\"")
				.addRow(new HTMLTableRow().addCell(new HTMLTableCell("User", true)).addCell(new HTMLTableCell("Licences", true)))
				.addRow(new HTMLTableRow().addCell("alice").addCell(new HTMLTableCell((String) null).setAttributes("align=\"right\"")));
		final HTMLForm form = new HTMLForm("/login", "POST");
		form.addAttribute("name=\"f\"");
		form.addElement(new HTMLInput("password", "pw", null).addAttribute("size=\"8\""));
		// An input without a type is written as a text input.
		form.addElement(new HTMLInput(null, "user", "bob"));
		// With the style switched off, the head holds only the title.
		final HTMLPage page = new HTMLPage().setTitle("Status").usePLANSStyle(false)
				.addContent("<h1>Licences</h1>").addContent(table).addContent(form);

		assertEquals("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Strict//EN\" \"http://www.w3.org/TR/html4/loose.dtd\">"
				+ "<html><head><title>Status</title></head><body><h1>Licences</h1>"
				+ "<TABLE border=\"1\"><TR><TH>User</TH><TH>Licences</TH></TR><TR><TD>alice</TD><TD align=\"right\">&nbsp;</TD></TR></TABLE>"
				+ "<form action=\"/login\" method=\"POST\" name=\"f\"><input type=\"password\" name=\"pw\" size=\"8\"/>"
				+ "<input type=\"text\" name=\"user\" value=\"bob\"/></form></body></html>", page.getHTMLText());
	}
}
