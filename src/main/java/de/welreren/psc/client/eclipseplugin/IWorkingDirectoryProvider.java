/*
 * Supplies a File to be used as the working directory.
 */
package de.welreren.psc.client.eclipseplugin;

import java.io.File;

public interface IWorkingDirectoryProvider {
  public File getWorkingDirectory();  
}
