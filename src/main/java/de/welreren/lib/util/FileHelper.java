package de.welreren.lib.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies data between streams and files.
 */
public class FileHelper {

	private FileHelper() {
	}

	/**
	 * Writes everything from the stream into the file (replacing its content) and closes the stream.
	 */
	public static void copyFile(final InputStream in, final File dest) throws IOException {
		try (InputStream source = in; OutputStream out = new FileOutputStream(dest)) {
			source.transferTo(out);
		}
	}

	/**
	 * Writes the content of the file to the stream; the stream is closed afterwards only if {@code closeOut} is true.
	 */
	public static void copyFile(final File src, final OutputStream out, final boolean closeOut) throws IOException {
		try (InputStream in = new FileInputStream(src)) {
			in.transferTo(out);
		} finally {
			if (closeOut) {
				out.close();
			}
		}
	}
}
