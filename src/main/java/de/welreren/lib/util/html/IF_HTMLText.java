/*
 * Common contract: each implementor returns its markup, which containers concatenate.
 */
package de.welreren.lib.util.html;

public interface IF_HTMLText {
	public String getHTMLText();
}
