package de.welreren.lib.util;

import com.velrevia.lib.io.DataCopyHelper;
import com.velrevia.lib.resource.JvmExternalResourceInteractionException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies data between streams and files, as {@link DataCopyHelper} does, reporting failures as {@link IOException}.
 */
public class FileHelper {

	private FileHelper() {
	}

	/**
	 * Writes everything from the stream into the file (replacing its content) and closes the stream.
	 */
	public static void copyFile(final InputStream in, final File dest) throws IOException {
		try {
			DataCopyHelper.copyFile(in, dest);
		} catch (final JvmExternalResourceInteractionException e) {
			throw e.toIOException();
		}
	}

	/**
	 * Writes the content of the file to the stream; the stream is closed afterwards only if {@code closeOut} is true.
	 */
	public static void copyFile(final File src, final OutputStream out, final boolean closeOut) throws IOException {
		try {
			DataCopyHelper.copyFile(src, out, closeOut);
		} catch (final JvmExternalResourceInteractionException e) {
			throw e.toIOException();
		}
	}
}
