/*
 * Called by the memento after each change so its owner can persist it.
 */
package de.welreren.lib.xml;

public interface ISaveListener {
	void save();
}
