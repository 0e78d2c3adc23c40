package com.velrevia.lib.io;

import com.velrevia.lib.resource.JvmExternalResourceInteractionException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;

/**
 * Copies the content of streams and files. The source is always closed after copying; the
 * destination is closed too, unless the method says otherwise.
 */
public class DataCopyHelper {

	private DataCopyHelper() {
	}

	/**
	 * Copies the stream into the destination stream and closes both.
	 */
	public static void copyFile(final InputStream source, final OutputStream destination) throws JvmExternalResourceInteractionException {
		try (InputStream in = source; OutputStream out = destination) {
			in.transferTo(out);
		} catch (final IOException e) {
			throw new JvmExternalResourceInteractionException("Unable to copy stream data.", e);
		}
	}

	/**
	 * Copies the stream into the file, overwriting it, and closes the stream.
	 */
	public static void copyFile(final InputStream source, final File destination) throws JvmExternalResourceInteractionException {
		final OutputStream out;
		try {
			out = new BufferedOutputStream(new FileOutputStream(destination));
		} catch (final IOException e) {
			try {
				source.close();
			} catch (final IOException closeFailure) {
				e.addSuppressed(closeFailure);
			}
			throw new JvmExternalResourceInteractionException("Unable to open file " + destination + " for writing.", e);
		}
		copyFile(source, out);
	}

	/**
	 * Copies the file into the stream.
	 * @param closeDestination whether to close the destination stream after copying
	 */
	public static void copyFile(final File source, final OutputStream destination, final boolean closeDestination) throws JvmExternalResourceInteractionException {
		try (InputStream in = new BufferedInputStream(new FileInputStream(source))) {
			in.transferTo(destination);
			if (closeDestination) {
				destination.close();
			} else {
				destination.flush();
			}
		} catch (final IOException e) {
			throw new JvmExternalResourceInteractionException("Unable to copy file " + source + ".", e);
		}
	}

	/**
	 * Copies the characters into the destination, flushes it and leaves it open; closes the source.
	 */
	public static void copyCharactersLeavingDestinationOpen(final Reader source, final Writer destination) throws JvmExternalResourceInteractionException {
		try (Reader in = source) {
			in.transferTo(destination);
			destination.flush();
		} catch (final IOException e) {
			throw new JvmExternalResourceInteractionException("Unable to copy character data.", e);
		}
	}
}
