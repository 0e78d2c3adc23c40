/*
 * Checked exception PlugInClassExtensionFactory throws for missing or duplicate key attributes and
 * for keys with no registered extension.
 */
package de.welreren.lib.eclipse;

public class PlugInClassExtensionFactoryException extends Exception {

	public PlugInClassExtensionFactoryException() {
		super();
	}

	public PlugInClassExtensionFactoryException(String message) {
		super(message);
	}

	public PlugInClassExtensionFactoryException(Throwable cause) {
		super(cause);
	}

	public PlugInClassExtensionFactoryException(String message, Throwable cause) {
		super(message, cause);
	}
}
