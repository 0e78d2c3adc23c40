package com.velrevia.lib.io;

import com.velrevia.lib.resource.JvmExternalResourceInteractionException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * File and directory operations that report failures as {@link JvmExternalResourceInteractionException}.
 */
public class FileHelper {

	private FileHelper() {
	}

	/**
	 * Deletes the file, or the directory with all its content.
	 * @throws JvmExternalResourceInteractionException also if the file does not exist
	 */
	public static void deleteExistingFileOrDirectory(final File f) throws JvmExternalResourceInteractionException {
		if (!Files.exists(f.toPath(), LinkOption.NOFOLLOW_LINKS)) {
			throw new JvmExternalResourceInteractionException("Unable to delete " + f + ": it does not exist.", null);
		}
		deleteFileOrDirectory(f);
	}

	/**
	 * Deletes the file, or the directory with all its content, if it exists.
	 */
	public static void deleteFileOrDirectory(final File f) throws JvmExternalResourceInteractionException {
		final Path root = f.toPath();
		if (!Files.exists(root, LinkOption.NOFOLLOW_LINKS)) {
			return;
		}
		try {
			final List<Path> paths;
			try (Stream<Path> walk = Files.walk(root)) {
				paths = walk.sorted(Comparator.reverseOrder()).collect(Collectors.toList());
			}
			for (final Path path : paths) {
				Files.deleteIfExists(path);
			}
		} catch (final IOException e) {
			throw new JvmExternalResourceInteractionException("Unable to delete " + f + ".", e);
		}
	}

	/**
	 * Creates the directory with its missing parents, unless it exists.
	 * @throws JvmExternalResourceInteractionException if the path is a file or cannot be created
	 */
	public static void ensureDirectoryExistance(final File dir) throws JvmExternalResourceInteractionException {
		try {
			Files.createDirectories(dir.toPath());
		} catch (final IOException e) {
			throw new JvmExternalResourceInteractionException("Unable to create directory " + dir + ".", e);
		}
	}

	/**
	 * Opens the file for buffered reading.
	 */
	public static InputStream fileToInputStream(final File f) throws JvmExternalResourceInteractionException {
		try {
			return new BufferedInputStream(new FileInputStream(f));
		} catch (final FileNotFoundException e) {
			throw new JvmExternalResourceInteractionException("Unable to open file " + f + " for reading.", e);
		}
	}

	/**
	 * Opens the file for buffered writing, overwriting it.
	 */
	public static OutputStream fileToOutputStream(final File f) throws JvmExternalResourceInteractionException {
		try {
			return new BufferedOutputStream(new FileOutputStream(f));
		} catch (final FileNotFoundException e) {
			throw new JvmExternalResourceInteractionException("Unable to open file " + f + " for writing.", e);
		}
	}
}
