/*
 * Supplies the plugin's workspace root directory as the working directory asked for by the client
 * plugin interface.
 */
package de.welreren.fmca.client;

import de.welreren.psc.client.eclipseplugin.IWorkingDirectoryProvider;

import java.io.File;

public class WorkingDirctoryProvider implements IWorkingDirectoryProvider {
	public WorkingDirctoryProvider() {
		super();
	}
	
	public File getWorkingDirectory() {
		return FMCAPlugin.getWorkspaceRootDirectory();
	}
}
