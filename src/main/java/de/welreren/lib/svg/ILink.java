/*
 * Declares four string getters named for href, title, show and target.
 */
package de.welreren.lib.svg;

public interface ILink {
	
	public String getHRef();
	public String getTitle();
	public String getShow();
	public String getTarget();
}
