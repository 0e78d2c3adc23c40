/*
 * Static helpers that strip or replace a file name's extension and reject names containing a path
 * or path-list separator. The extension separator is worked out once, at class load, from how Path
 * builds an extension, and both extension methods depend on it.
 */
package de.welreren.lib.eclipse;

import java.io.File;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Utility methods for handling files
 * 
 */
public class FileUtils {

	private static final String EXTENSION_SEPERATOR;
	
	static {
		// derive the separator from how Path appends a file extension
		IPath pathWithoutExtension = new Path("nix");
		String nameWithoutExtension = pathWithoutExtension.lastSegment();
		int lengthWithoutExtension = nameWithoutExtension.length();
		IPath pathWithExtension = pathWithoutExtension.addFileExtension("xyz");
		String nameWithExtension = pathWithExtension.lastSegment();
		int lengthWithExtension = nameWithExtension.length();

		// The name grows from "nix" (3 chars) to name plus separator plus "xyz", so the substring
		// from 3 up to 3 before the end is exactly what Path inserted.
		EXTENSION_SEPERATOR = nameWithExtension.substring(lengthWithoutExtension, lengthWithExtension - 3);
	}
	
	private FileUtils() {
	}

	public static String forceExtension(String fileName, String newExtension) {
		// Dropping the old extension first makes an existing extension get replaced rather than
		// stacked.
		String withoutExtension = withoutExtension(fileName);
		
		String withNewExtension = withoutExtension + EXTENSION_SEPERATOR + newExtension;
		
		return withNewExtension;
	}

	public static String withoutExtension(String fileName) {
		IPath oldPath = new Path(fileName);
		String oldExtension = oldPath.getFileExtension();

		String withoutExtension;
		if (oldExtension != null) {
			// The extension comes from Path, but the cut is made on the original string: "report"
			// plus separator plus "txt" loses the separator length and 3 characters, leaving
			// "report".
			withoutExtension = fileName.substring(0, fileName.length()  - EXTENSION_SEPERATOR.length() - oldExtension.length());
		} else {
			withoutExtension = fileName;
		}
		return withoutExtension;
	}

	
	/**
     * Dateinamen dürfen keinen Separator enthalten.
     *
     * @param fileName Der zu prüfende Wert.
     *
     * @return <code>true</code> wenn der String keinen Separator enthält.
     */
    public static boolean  validFileName(String fileName) {

        // Both separator characters are those of the running platform, so a name valid on one
        // system may be rejected on another.
        if (fileName.indexOf(File.separatorChar) > -1) {
            return false;
        }

        if (fileName.indexOf(File.pathSeparatorChar) > -1) {
            return false;
        }

        return true;
    }
}
