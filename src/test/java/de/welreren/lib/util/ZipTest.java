/*
 * Tests Zip by zipping a directory whose names hold spaces, plus and percent signs and umlauts,
 * then restoring all of it, a single entry, and only the entries a filter accepts. An archive with
 * an entry reaching out of the target directory must fail to unzip without writing outside.
 */
package de.welreren.lib.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.velrevia.lib.io.RelativeFilePath;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A directory zipped and unzipped again, entry by entry and with a filter; archives reaching outside are refused.
 */
class ZipTest {

	/**
	 * Creates missing parent directories so files can be written into subdirectories directly.
	 */
	private static void write(final File file, final String content) throws IOException {
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), content);
	}

	private static String read(final File file) throws IOException {
		return Files.readString(file.toPath());
	}

	@Test
	void directoryIsZippedAndUnzipped(@TempDir final File dir) throws Exception {
		final File source = new File(dir, "source");
		write(new File(source, "top.txt"), "top");
		write(new File(source, "sub dir/a b+c%.txt"), "special");
		write(new File(source, "sub dir/Grüße.txt"), "umlaut");
		final File zip = new File(dir, "out.zip");

		Zip.createZipFile(source, zip);
		// An existing archive is not overwritten: zipping to the same file again throws.
		assertThrows(IOException.class, () -> Zip.createZipFile(source, zip));

		final File target = new File(dir, "target");
		target.mkdir();
		Zip.unzipFile(zip, target);
		assertEquals("top", read(new File(target, "top.txt")));
		assertEquals("special", read(new File(target, "sub dir/a b+c%.txt")));
		assertEquals("umlaut", read(new File(target, "sub dir/Grüße.txt")));

		final File single = new File(dir, "single.txt");
		// Entry names use forward slashes relative to the zipped directory.
		Zip.uncompressZipEntry(zip, "sub dir/a b+c%.txt", single);
		assertEquals("special", read(single));

		final File filtered = new File(dir, "filtered");
		filtered.mkdir();
		final List<RelativeFilePath> provisioned = new ArrayList<>();
		final RelativeFilePath wanted = new RelativeFilePath(List.of("sub dir", "Grüße.txt"));
		// proceed returning true lets unzipping go on, accept picks entries by relative path, and
		// each extracted accepted file is reported back.
		Zip.unzipMatchingEntriesFromFile(zip, filtered, new Zip.IZipEntryFilter() {
			@Override
			public boolean proceed() {
				return true;
			}

			@Override
			public boolean accept(final RelativeFilePath path) {
				return wanted.equals(path);
			}

			@Override
			public void provisionedAcceptedFile(final RelativeFilePath path) {
				provisioned.add(path);
			}
		});
		// Exactly the accepted entry was extracted and reported, and no other file was written.
		assertEquals(List.of(wanted), provisioned);
		assertEquals("umlaut", read(new File(filtered, "sub dir/Grüße.txt")));
		assertFalse(new File(filtered, "top.txt").exists());
	}

	@Test
	void entriesReachingOutOfTheTargetAreRefused(@TempDir final File dir) throws Exception {
		final File zip = new File(dir, "evil.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			// The entry name begins with two dots and carries an encoded separator.
			out.putNextEntry(new ZipEntry("..%2Fescaped.txt"));
			out.write(1);
		}
		final File target = new File(dir, "target");
		target.mkdir();
		// Unzipping throws an IOException, and no file appears next to the target directory.
		assertThrows(IOException.class, () -> Zip.unzipFile(zip, target));
		assertFalse(new File(dir, "escaped.txt").exists());
	}
}
