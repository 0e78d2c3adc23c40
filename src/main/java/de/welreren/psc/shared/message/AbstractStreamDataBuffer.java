package de.welreren.psc.shared.message;

import com.velrevia.lib.io.FileHelper;
import com.velrevia.lib.logging.ILogger;
import com.velrevia.lib.logging.Logger;
import com.velrevia.lib.resource.JvmExternalResourceInteractionException;

import java.io.File;
import java.io.IOException;

/**
 * A buffer for stream data that uses a temp file, allocated on demand, as partial buffer.
 */
public abstract class AbstractStreamDataBuffer {

	/**
	 * Shared by all buffers; failures while deleting temp files are only logged here, never
	 * thrown.
	 */
	private final static ILogger LOGGER = Logger.getLogger(AbstractStreamDataBuffer.class);

	/**
	 * In-memory limit in bytes: 10 * 1024 = 10240.
	 */
	public static final int MaxMemBufSize = 10 * 1024;
	/**
	 * Sentinel returned by getTotalStreamLength(); real lengths are never negative, so -1 cannot
	 * clash with one.
	 */
	public final static long UnknownTotalStreamLength = -1;

	private final ITempFileManager	tempFileManager;
	private File tempfile;
	
	private boolean isDisposed;
	
	/**
	 * Allows to get the total number of bytes in the stream.
	 * @return The total number of bytes in the stream, or UnknownTotalStreamLength
	 * if the total number of bytes is not known.
	 */
	public abstract long getTotalStreamLength();	

	public boolean isDisposed() {
		return this.isDisposed;
	}
	
	/**
	 * Marks the buffer disposed before deleting, so the flag is set even if deletion fails. A
	 * failed delete is logged and swallowed, so dispose() never throws for it.
	 */
	public void dispose(){
		this.isDisposed = true;
		if(tempfile != null){
			try {
				FileHelper.deleteExistingFileOrDirectory(tempfile);
			} catch (JvmExternalResourceInteractionException ex) {
				LOGGER.warn("Problem while deleting obslete temp file", ex);
			}
		}
	}

	public AbstractStreamDataBuffer(final ITempFileManager tempFileManager){
		this.tempFileManager = tempFileManager;
		this.isDisposed = false;
	}
	
    @Override
    protected void finalize() throws Throwable {
    	// Only checked with assertions enabled. It checks that dispose() ran before the buffer
    	// became unreachable. An AssertionError here is raised on the finalizer thread and does
    	// not reach the buffer's owner.
    	assert this.isDisposed;
        super.finalize();
    }

	/**
	 * Allocates the temp file on first use only, so a buffer that never spills uses no file and
	 * each buffer owns at most one file. Must not be called after dispose(), since the file is
	 * deleted then.
	 */
	protected File getTempFile() throws IOException {
		assert this.isDisposed == false;
		if(tempfile == null) this.tempfile = this.tempFileManager.allocateTempFile(); 
		return this.tempfile;
	}

	public static interface ITempFileManager {
		public File allocateTempFile() throws IOException;
	}
	
	public static class DefaultTempFileManager implements ITempFileManager {

		private static final DefaultTempFileManager singleton = new DefaultTempFileManager();
		
		public static DefaultTempFileManager getSingleton(){
			return singleton;
		}
		
		private DefaultTempFileManager(){
		}
		
		@Override
		public File allocateTempFile() throws IOException {
			// The null suffix makes the JDK use ".tmp", and the file goes to the default temp
			// directory. Nothing here deletes it; removal relies on dispose().
			return File.createTempFile("StreamBuf", null);
		}
	}

	public static interface IBufferTransferProgressWatchdog {
		public void noteTransferActivity(long nowTransferredBytes);
	}
}
