package com.velrevia.lib.eclipse.file.tmp;

import com.velrevia.lib.resource.JvmExternalResourceInteractionException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Creates temporary files and directories inside one temporary directory per session (process).
 * That directory is created on first use and deleted with its content when the application exits.
 */
public class SessionTempDirectoryManager {

	private static Path sessionTempDirectory = null;

	private SessionTempDirectoryManager() {
	}

	/**
	 * @return a new, empty directory inside the session temp directory; its name starts with <code>prefix</code>
	 */
	public static File createSessionTempSubDirectory(final String prefix) throws JvmExternalResourceInteractionException {
		try {
			return Files.createTempDirectory(getSessionTempDirectory(), prefix).toFile();
		} catch (final IOException e) {
			throw new JvmExternalResourceInteractionException("Unable to create a temp directory in the session temp directory", e); //$NON-NLS-1$
		}
	}

	/**
	 * @param suffix the end of the file name; null gives ".tmp"
	 * @return a new, empty file inside the session temp directory
	 */
	public static File createSessionTempFile(final String prefix, final String suffix) throws JvmExternalResourceInteractionException {
		try {
			return Files.createTempFile(getSessionTempDirectory(), prefix, suffix).toFile();
		} catch (final IOException e) {
			throw new JvmExternalResourceInteractionException("Unable to create a temp file in the session temp directory", e); //$NON-NLS-1$
		}
	}

	private static synchronized Path getSessionTempDirectory() throws IOException {
		if (sessionTempDirectory == null) {
			final Path directory = Files.createTempDirectory("session"); //$NON-NLS-1$
			Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
				@Override
				public void run() {
					deleteRecursively(directory);
				}
			}, "SessionTempDirectoryDeletion")); //$NON-NLS-1$
			sessionTempDirectory = directory;
		}
		return sessionTempDirectory;
	}

	private static void deleteRecursively(final Path directory) {
		final List<Path> paths;
		try (Stream<Path> walk = Files.walk(directory)) {
			paths = walk.sorted(Comparator.reverseOrder()).collect(Collectors.toList());
		} catch (final IOException e) {
			return; // the JVM is exiting: nothing left to report to
		}
		for (final Path path : paths) {
			try {
				Files.deleteIfExists(path);
			} catch (final IOException e) {
				// still in use or not deletable: leave it, as a temp file
			}
		}
	}
}
