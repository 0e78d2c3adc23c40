/*
 * Unpacks a server dump archive into a directory supplied by a subclass and reads its versions
 * file to expose module versions and module directories. init must run first: it asks the subclass
 * for the directory, unzips the archive, checks the declared file type and marks the object
 * accessible. Public readers call checkState, which rejects use after an error or after disposal.
 * dispose deletes the extracted directory, and repeated calls do nothing.
 */
package de.welreren.psc.shared;

import com.velrevia.lib.io.FileHelper;
import com.velrevia.lib.logging.ILogger;
import com.velrevia.lib.logging.Logger;
import com.velrevia.lib.resource.JvmExternalResourceInteractionException;

import de.welreren.lib.util.Zip;
import de.welreren.lib.xml.encoding.EncodableObjectBase;
import de.welreren.psc.shared.message.EOVersionFileContent;

import java.io.File;
import java.io.IOException;

/**
 * Gives access to the content of a server dump file. The ServerDumpFileAccess has its proper life cycle.
 * It must be initialized by calling {@link #init()}. After the usage ended it must be explicitly disposed
 * by calling {@link #dispose()}. During disposal the extracted file content will be deleted.<p>
 */	
public abstract class ServerDumpFileAccess {
	private	static final ILogger logger = Logger.getLogger(ServerDumpFileAccess.class); 
	
	/**
	 * state starts at 0 before init; checkState rejects only the error and disposed values, which
	 * lets init read the versions file while still at 0.
	 */
	private	static final int STATE_ERROR				= 1;
	private	static final int STATE_EVERYTHING_ACCESSIBLE	= 3; 
	private	static final int STATE_DISPOSED		= 4; 

	protected static final String UNZIP_DIRECTORY_NAME = "cockpit_serverdump_tmp"; //$NON-NLS-1$
	private	final File serverDumpFile;
		
	private File rootDirectoryOfUnzippedServerDumpFile; // is set to null during disposal to avoid later (wrong) usage 
		
	private int state;
	/**
	 * Cached versions content; it stays null after a failed read, so the next
	 * getVersionFileContent call tries to read the file again.
	 */
	private EOVersionFileContent versionFileContent;
	
	public ServerDumpFileAccess(final File serverDumpFile) {
		super();
		assert serverDumpFile != null;
		
		this.serverDumpFile = serverDumpFile;
	}
	
	protected void init() throws DumpFileAccessException {
		try{
			rootDirectoryOfUnzippedServerDumpFile = createRootDirectoryOfUnzippedServerDumpFile();
		} catch(final DumpFileAccessException dfaE){
			state = STATE_ERROR;
			throw dfaE;
		}

		unzipServerDump();

		// Runs while state is still 0, so checkState passes inside init.
		final EOVersionFileContent versionFileContent_ = getVersionFileContent();
		if(versionFileContent_ != null) {
			final String fileType = versionFileContent_.getFileType();
			// A missing or whitespace-only type is accepted; only a non-blank value other than
			// FILE_TYPE is rejected, and the thrown exception carries that value.
			if(fileType != null && fileType.trim().length() > 0 && !fileType.equals(ServerDumpFileConstants.FILE_TYPE)) {
				throw new DumpFileHasInvalidFileTypeException("The given file is not a Cockpit project dump (file type: "+fileType+").", fileType); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
			
		state = STATE_EVERYTHING_ACCESSIBLE;

	}
	
	public int getBaseVersion() throws DumpFileAccessException {
		checkState();
		
		// The base version is the entry stored under KEY_PSC_DATA_VESRION in the versions file.
		return getVersion(ServerDumpFileConstants.KEY_PSC_DATA_VESRION);
	}
	
	public int getVersion(final String moduleID) throws DumpFileAccessException {
		checkState();
		
		final EOVersionFileContent versionsMap_ = getVersionFileContent();
		if(versionsMap_ != null) {
			final Integer versionAsInteger = versionsMap_.getVersion(moduleID);
			if(versionAsInteger != null) {
				return versionAsInteger.intValue();
			}
		}
		// -1 means no version: either no readable versions content or no entry for this module ID.
		return -1;
	}

	public EOVersionFileContent getVersionFileContent() throws DumpFileAccessException {
		checkState();

		// Read errors are swallowed and give null, so callers cannot tell a missing versions file
		// from one that failed to decode.
		if(versionFileContent == null) {
			try {
				versionFileContent = readVersionFile();
			} catch (final DumpFileAccessException pfaE) {
				versionFileContent = null;
			}
		}

		return versionFileContent;
	}
	
	/**
	 * Replaces the cached content without a state check, so later getVersion calls return these
	 * values instead of what the file holds.
	 */
	public void setVersions(EOVersionFileContent newVersions) {
		versionFileContent = newVersions;
	}

	public File getModuleDirectory(String moduleID) throws DumpFileAccessException {
		checkState();

		// A module's directory is the direct child of the extraction root named by its module ID;
		// null is returned when it is absent or is a plain file.
		File moduleDirectory = new File(getRootDirectoryOfUnzippedServerDumpFile(), moduleID);
		if(moduleDirectory.exists() && moduleDirectory.isDirectory()) {
			return moduleDirectory;
		}
		return null;
	}
	
	public void dispose() {
		dispose_internal();
	}

	protected void dispose_internal() {
		// The state guard makes a second dispose a no-op.
		if (state != STATE_DISPOSED) {
			try{
				FileHelper.deleteExistingFileOrDirectory(rootDirectoryOfUnzippedServerDumpFile);
			} catch (final JvmExternalResourceInteractionException jeriE) {
				// Disposing the ServerDumpFileAccess should not fail, so the exception is only logged
				logger.warn("Could not delete the unzipped server dump file contents during disposal (" +rootDirectoryOfUnzippedServerDumpFile.getAbsolutePath()+ ").", jeriE); //$NON-NLS-1$ //$NON-NLS-2$
			}
			finally {
				// Cleared and marked disposed even when deletion fails, so checkState rejects
				// every later reader call.
				rootDirectoryOfUnzippedServerDumpFile = null;
				state = STATE_DISPOSED;				
			}
		}		
	}

	/**
	 * Subclass hook called first in init that returns the directory to unzip into; throwing here
	 * puts the object in the error state.
	 */
	protected abstract File createRootDirectoryOfUnzippedServerDumpFile() throws DumpFileAccessException;

	/**
	 * No state check: returns null before init and after disposal.
	 */
	public File getRootDirectoryOfUnzippedServerDumpFile() {
		return rootDirectoryOfUnzippedServerDumpFile;
	}
	
	private void unzipServerDump() throws DumpFileAccessException {
		try {
			// Extracts the whole archive into the root directory; an IOException sets the error
			// state and is rethrown wrapped.
			Zip.unzipFile(serverDumpFile.getAbsolutePath(), rootDirectoryOfUnzippedServerDumpFile.getAbsolutePath());
		} catch (final IOException ioE) {
			logger.error("Can't unzip server dump file ("+serverDumpFile.getName()+") into temp directory ("+rootDirectoryOfUnzippedServerDumpFile.getAbsolutePath()+").", ioE); //$NON-NLS-1$ //$NON-NLS-2$
			state = STATE_ERROR;
			throw new DumpFileAccessException(ioE);
		}
	}
	
	private EOVersionFileContent readVersionFile() throws DumpFileAccessException {
		try {
			final File versionFile = new File(rootDirectoryOfUnzippedServerDumpFile, ServerDumpFileConstants.VERSIONS_FILE_NAME);
			final EncodableObjectBase eo = readVersionFromFile(versionFile);
			// Any result that is not EOVersionFileContent, null included, is treated as having no
			// versions content.
			if(! (eo instanceof EOVersionFileContent)) {
				return null;
			}
			return (EOVersionFileContent)eo;
		} catch (final DumpFileAccessException dfaE) {
			throw dfaE;
		}
	}

	/**
	 * Subclass hook that decodes the versions file; it receives the path whether or not the file
	 * exists in the extracted dump.
	 */
	protected abstract EncodableObjectBase readVersionFromFile(File versionFile) throws DumpFileAccessException;

	protected void checkState() throws DumpFileAccessException {
		if(state == STATE_ERROR) {
			throw new DumpFileAccessException("Calling a method on this ServerDumpFileAccess is not possible, because it is in an error state. At least one exception should have been thrown earlier (e.g. by the constructor)."); //$NON-NLS-1$
		}
		if(state == STATE_DISPOSED) {
			throw new DumpFileAccessException("Calling this method is not possible, because this ServerDumpFileAccess is in the wrong state (e.g. disposed)."); //$NON-NLS-1$
		}
	}
}
