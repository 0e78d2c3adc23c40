package de.welreren.lib;

import org.eclipse.core.runtime.Plugin;

/**
 * The plug-in class of the PSGeneric-Eclipse SDK.
 */
public class PSLibPlugIn extends Plugin {

	// The shared instance.
	private static PSLibPlugIn plugin;

	/**
	 * Creates the plug-in.
	 */
	public PSLibPlugIn() {
		super();
		// Each construction replaces the shared instance; getDefault returns null until one has
		// been created.
		plugin = this;
	}

	/**
	 * Returns the shared instance.
	 * 
	 * @return PSLibPlugIn
	 */
	public static PSLibPlugIn getDefault() {
		return plugin;
	}
}
