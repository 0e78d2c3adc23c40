/*
 * Opens a server dump file through the ServerDumpFileAccess base class, lets the client replace or
 * merge the module version list it holds, and writes the result back as a zip. The constructor
 * runs init and then migrateDumpFile. Each public method starts with checkState. saveToTarget
 * writes versions.xml into the unzipped root directory, zips that directory to the target file and
 * then calls dispose_internal. The protected methods create a session temp directory for unpacking
 * and read a versions file through DumpFileHelper.
 */
package de.welreren.psc.client.dump;

import com.velrevia.lib.codec.EXDecoderException;
import com.velrevia.lib.eclipse.file.tmp.SessionTempDirectoryManager;
import com.velrevia.lib.io.FileHelper;
import com.velrevia.lib.logging.ILogger;
import com.velrevia.lib.logging.Logger;
import com.velrevia.lib.resource.JvmExternalResourceInteractionException;

import de.welreren.lib.util.Zip;
import de.welreren.lib.xml.encoding.EncodableObjectBase;
import de.welreren.psc.shared.DumpFileAccessException;
import de.welreren.psc.shared.ServerDumpFileAccess;
import de.welreren.psc.shared.message.EOVersionFileContent;

import java.io.File;
import java.io.IOException;
import java.util.Collections;

public class ServerDumpFileAccess_ForClient extends ServerDumpFileAccess {
	private static final ILogger logger = Logger.getLogger(ServerDumpFileAccess_ForClient.class);
	
	public ServerDumpFileAccess_ForClient(final File serverDumpFile) throws DumpFileAccessException {
		super(serverDumpFile);
		
		init();
		
		migrateDumpFile();
	}

	/**
	 * Replaces the whole version list with newVersions. The base version is read before the clear
	 * and put back last, so it overwrites any com.velrevia.psc entry in newVersions. A base
	 * version of -1 adds no entry.
	 */
	public void resetVersionInformation(final EOVersionFileContent newVersions) throws DumpFileAccessException {
		checkState();
		
		int baseVersion = getBaseVersion();
		EOVersionFileContent versions = getVersionFileContent();
		// When there is no content yet, an empty one labelled psc.server-dump is created and
		// passed to setVersions before it is filled.
		if (versions == null) {
			versions = new EOVersionFileContent("psc.server-dump", Collections.emptyMap());
			setVersions(versions);
		} else {
			versions.clearVersions();
		}
		
		versions.putAllVersions(newVersions);
		
		if(baseVersion!=-1) {
			versions.putVersion("com.velrevia.psc", baseVersion);
		}
		
	}

	/**
	 * Merges instead of replacing, so entries that are not in newVersions stay.
	 */
	public void updateVersionInformation(final EOVersionFileContent newVersions) throws DumpFileAccessException {
		checkState();
		
		EOVersionFileContent versions = getVersionFileContent();
		if (versions == null) {
			versions = new EOVersionFileContent("psc.server-dump", Collections.emptyMap());
			setVersions(versions);
		}
		
		versions.putAllVersions(newVersions);
		
		// The base entry is put after the merge, so the value getBaseVersion returns at this point
		// is the final com.velrevia.psc value; -1 leaves the merged value in place.
		int baseVersion = getBaseVersion();
		if(baseVersion!=-1) {
			versions.putVersion("com.velrevia.psc", baseVersion);
		}
	}
	
	/**
	 * Writes versions.xml, zips the unzipped directory to targetFile and then releases the
	 * instance through dispose_internal. I/O errors are logged and rethrown as
	 * DumpFileAccessException.
	 */
	public void saveToTarget(final File targetFile) throws DumpFileAccessException {
		checkState();
		
		try {
			final File versionFile = new File(getRootDirectoryOfUnzippedServerDumpFile(), "versions.xml");
			// Any old versions.xml is deleted first so that the current list is written to a fresh
			// file.
			if (versionFile.exists()) {
				FileHelper.deleteExistingFileOrDirectory(versionFile);
			}
			getVersionFileContent().writeToFile(versionFile);
		} catch (JvmExternalResourceInteractionException jeriE) {
			logger.error("Can't update version file.", jeriE);
			throw new DumpFileAccessException(jeriE);
		} catch (IOException ioE) {
			logger.error("Can't update version file.", ioE);
			throw new DumpFileAccessException(ioE);
		}
		
		// Zipping has to follow the write so the archive holds the new list, and disposal has to
		// come last because the zip reads the unzipped directory.
		rezipToTarget(targetFile);
		dispose_internal();
	}
	
	/**
	 * Each call creates a new subdirectory under the session temp directory. A failure is logged
	 * and wrapped.
	 */
	protected File createRootDirectoryOfUnzippedServerDumpFile() throws DumpFileAccessException {
		try {
			return SessionTempDirectoryManager.createSessionTempSubDirectory("cockpit_serverdump_tmp");		
		} catch (JvmExternalResourceInteractionException jeriE) {
			logger.error("Can't create a temp directory for extracting a server dump file.", jeriE);
			throw new DumpFileAccessException(jeriE);
		}
	}

	/**
	 * Decoder and I/O errors, FileNotFoundException included, are wrapped without logging.
	 */
	protected EncodableObjectBase readVersionFromFile(final File sourceFile) throws DumpFileAccessException {
		try {
			return DumpFileHelper.readVersionsFromFile(sourceFile);
		} catch (EXDecoderException exDE) {
			throw new DumpFileAccessException(exDE);
		} catch (IOException ioE) {
			throw new DumpFileAccessException(ioE);
		}
	}
	
	private void migrateDumpFile() {
		// intentionally blank
	}
	
	/**
	 * An existing target, whether file or directory, is removed before Zip writes the archive. The
	 * log message for a JvmExternalResourceInteractionException also mentions the delete.
	 */
	private void rezipToTarget(final File targetFile) throws DumpFileAccessException {
		try {
			if (targetFile.exists()) {
				FileHelper.deleteExistingFileOrDirectory(targetFile);
			}
			Zip.createZipFile(getRootDirectoryOfUnzippedServerDumpFile(), targetFile);
		} catch (IOException ioE) {
			logger.error("Can't rezip server dump file to target directory (" + targetFile.getAbsolutePath() + ").", ioE);
			throw new DumpFileAccessException(ioE);
		} catch (JvmExternalResourceInteractionException jeriE) {
			logger.error("Can't rezip server dump file to target directory (" + targetFile.getAbsolutePath() + "). Can't delete existing target file.", jeriE);
			throw new DumpFileAccessException(jeriE);
		}
	}
}
