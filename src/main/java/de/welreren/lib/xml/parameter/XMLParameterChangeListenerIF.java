/*
 * Callback run after committed parameters have been written to the file.
 */
package de.welreren.lib.xml.parameter;

public interface XMLParameterChangeListenerIF {
	void parametersChanged();
}
