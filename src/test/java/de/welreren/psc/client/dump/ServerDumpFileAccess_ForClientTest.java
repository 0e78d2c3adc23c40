/*
 * Checks that ServerDumpFileAccess_ForClient reads a dump zip and saves it again. It reads the
 * file type, the base version and the module versions from versions.xml, and it exposes each
 * module's unzipped directory. Changed versions are written into a new zip, which a second
 * instance reads back. dumpZip builds every input zip in the JUnit temporary directory, so the
 * tests share no files. The first test takes one access object through reading, updating and
 * saving, and then shows that saving removes the unzipped content and that later reads throw. The
 * second test shows that a dump of another file type already fails in the constructor.
 */
package de.welreren.psc.client.dump;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.welreren.psc.shared.DumpFileAccessException;
import de.welreren.psc.shared.DumpFileHasInvalidFileTypeException;
import de.welreren.psc.shared.message.EOVersionFileContent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The server dump file: versions and module directories read from a dump zip, versions
 * changed and saved to a new zip, a dump of another file type refused.
 */
class ServerDumpFileAccess_ForClientTest {

	/**
	 * The content of the one module file in the zip. It is compared after unzipping and again
	 * after saving, which shows that module files pass through unchanged.
	 */
	private static final String TABLE = "<pscUserTable/>";

	/**
	 * JUnit creates this directory anew for each test and deletes it afterwards; both the input
	 * zips and saved.zip are written here.
	 */
	@TempDir
	File dir;

	private File dumpZip(final String fileType) throws IOException {
		final File zip = new File(this.dir, fileType + ".zip");
		// The role attribute names each entry: file-type holds the dump's type, com.velrevia.psc
		// holds the 3 that the tests read as the base version, and modA holds 5 as a module
		// version.
		final String versions = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><moduleversions>"
				+ "<frame.datatype.string role=\"file-type\">" + fileType + "</frame.datatype.string>"
				+ "<frame.datatype.integer role=\"com.velrevia.psc\">3</frame.datatype.integer>"
				+ "<frame.datatype.integer role=\"modA\">5</frame.datatype.integer></moduleversions>";
		// Closing the stream writes the zip's central directory, so the zip is complete only once
		// this block has ended.
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("versions.xml"));
			out.write(versions.getBytes(StandardCharsets.UTF_8));
			// The folder modA matches the module role above, so getModuleDirectory("modA") finds
			// this file; there is no folder for modB.
			out.putNextEntry(new ZipEntry("modA/pscUserTable.xml"));
			out.write(TABLE.getBytes(StandardCharsets.UTF_8));
		}
		return zip;
	}

	private static String readTable(final File moduleDirectory) throws IOException {
		return Files.readString(new File(moduleDirectory, "pscUserTable.xml").toPath());
	}

	@Test
	void versionsAreReadChangedSavedAndReadAgain() throws Exception {
		final ServerDumpFileAccess_ForClient access = new ServerDumpFileAccess_ForClient(dumpZip("psc.server-dump"));
		assertEquals(3, access.getBaseVersion());
		assertEquals(5, access.getVersion("modA"));
		// A module that is missing from versions.xml gives -1, not an exception.
		assertEquals(-1, access.getVersion("modB"));
		assertEquals(TABLE, readTable(access.getModuleDirectory("modA")));
		// A module without a folder in the zip gives null.
		assertNull(access.getModuleDirectory("modB"));

		// The update merges: modA goes from 5 to 6 and modB is added with 1, and, as the saved
		// copy shows, the base version 3 survives even though the map leaves it out.
		access.updateVersionInformation(new EOVersionFileContent("psc.server-dump", Map.of("modA", 6, "modB", 1)));
		// The path is taken before saving, because the check after saveToTarget needs the
		// directory as it was before the save.
		final File unzipped = access.getRootDirectoryOfUnzippedServerDumpFile();
		final File target = new File(this.dir, "saved.zip");
		access.saveToTarget(target);
		assertFalse(unzipped.exists(), "saving disposes the unzipped content");
		// Once saved, the first object can no longer be read, so any further work has to go
		// through a new instance opened on the target.
		assertThrows(DumpFileAccessException.class, () -> access.getVersion("modA"));

		final ServerDumpFileAccess_ForClient saved = new ServerDumpFileAccess_ForClient(target);
		assertEquals(3, saved.getBaseVersion());
		assertEquals(6, saved.getVersion("modA"));
		assertEquals(1, saved.getVersion("modB"));
		// The file type written into the new zip is the one given in the update.
		assertEquals("psc.server-dump", saved.getVersionFileContent().getFileType());
		assertEquals(TABLE, readTable(saved.getModuleDirectory("modA")));

		// A reset replaces the module versions instead of merging: modA is gone, and only modC
		// remains with 2.
		saved.resetVersionInformation(new EOVersionFileContent("psc.server-dump", Map.of("modC", 2)));
		assertEquals(-1, saved.getVersion("modA"));
		assertEquals(2, saved.getVersion("modC"));
		assertEquals(3, saved.getBaseVersion(), "a reset keeps the base version");
		// Only the second instance needs this call, because saving already disposed of the first
		// instance's unzipped content.
		saved.dispose();
	}

	@Test
	void aDumpOfAnotherFileTypeIsRefused() throws Exception {
		// The type check happens while the object is built, and the exception carries the type id
		// that was found, not the expected one.
		final DumpFileHasInvalidFileTypeException e = assertThrows(DumpFileHasInvalidFileTypeException.class,
				() -> new ServerDumpFileAccess_ForClient(dumpZip("psc.project-dump")));
		assertEquals("psc.project-dump", e.getFileTypeId());
	}
}
