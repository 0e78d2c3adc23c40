package com.velrevia.lib.eclipse.update;

/**
 * Tells how the application was launched.
 */
public class LaunchInfo {

	private LaunchInfo() {
	}

	/**
	 * @return whether the application runs under Java Web Start (or OpenWebStart), which set the system
	 *         property <code>javawebstart.version</code>
	 */
	public static boolean applicationWasLaunchedUsingWebStart() {
		return System.getProperty("javawebstart.version") != null; //$NON-NLS-1$
	}
}
