package com.velrevia.lib.io;

/**
 * Default locations in the user's file system.
 */
public class FileSystemDefaultPaths {

	private FileSystemDefaultPaths() {
	}

	/**
	 * @return the folder where the user saves files by default: the home directory
	 */
	public static String getDefaultUserPathForSaving() {
		return System.getProperty("user.home");
	}
}
