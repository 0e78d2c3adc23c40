package de.welreren.psc.shared.message;

import com.velrevia.lib.io.FileHelper;
import com.velrevia.lib.logging.ILogger;
import com.velrevia.lib.logging.Logger;
import com.velrevia.lib.resource.JvmExternalResourceInteractionException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * Buffers the data of a message stream, either in memory or in a temporary
 * file, so that it can be read from any position and copied into other streams.
 */
public class StreamDataBuffer extends AbstractStreamDataBuffer {
	
	private static final ILogger LOGGER = Logger.getLogger(StreamDataBuffer.class);
	
	/**
	 * Receives the total length, which is -1 while no content exists, and the mark plus one, which
	 * is 0 while the mark is unset.
	 */
	public static interface IStatusReceiver {
		public void initialise(StreamDataBuffer buffer, long streamLength, long streamDataBufferMark);
	}
	
	/**
	 * Collects the initial content in a growing array of at most MAX_ARRAY_SIZE bytes, then moves
	 * it into the temp file. Closing it installs the result as the buffer's content.
	 */
	public class ContentInitialisationStream extends OutputStream {

		/**
		 * The maximum size of array to allocate.
		 */
		private static final int MAX_ARRAY_SIZE = 10 * 1024;

		/**
		 * The buffer where data is stored.
		 */
		private byte buf[];
	
		/**
		 * The number of valid bytes in the buffer.
		 */
		private long count;
	
		private FileOutputStream fileOutputStream;

		/**
		 * Creates a new array output stream, with a buffer capacity of the specified size, in bytes.
		 * 
		 * @param size
		 *            the initial size.
		 */
		public ContentInitialisationStream(final int size) {
			this.buf = new byte[size];
			this.count = 0;
			this.fileOutputStream = null;
		}
	
		/**
		 * Increases the capacity if necessary to ensure that it can hold at least the number of bytes specified by
		 * the minimum size argument. Beyond the maximum array size the data is moved into the temp file.
		 * @throws IOException 
		 * 
		 * @param minBufSize
		 *            the desired minimum size
		 */
		private void ensureRoom(final long minBufSize) throws IOException {
			// Once the temp file is open the array has been dropped, so every later write goes to
			// the file.
			if(fileOutputStream != null) {
				assert buf == null;
			}
			else {
				assert buf != null;

				assert count <= MAX_ARRAY_SIZE;
				assert fileOutputStream == null;
				// Spills the bytes held so far into the file before dropping the array. From then
				// on count may grow past the array limit.
				if (minBufSize > MAX_ARRAY_SIZE) {
					this.fileOutputStream = new FileOutputStream(getTempFile());
					this.fileOutputStream.write(buf, 0, (int) count);
					fileOutputStream.flush();
					assert getTempFile().length() == count;
					buf = null;
				}
				else if (minBufSize > buf.length) {
					// Doubles the array, but at least to the requested size and at most to
					// MAX_ARRAY_SIZE. For example, 512 bytes with 600 requested gives 1024.
					byte newbuf[] = new byte[Math.min(Math.max(buf.length << 1, (int) minBufSize), MAX_ARRAY_SIZE)];
					System.arraycopy(buf, 0, newbuf, 0, (int) count);
					buf = newbuf;
				}
			}
		}
	
		/**
		 * Writes the specified byte to this byte array output stream.
		 * 
		 * @param b
		 *            the byte to be written.
		 */
		public void write(final int b) throws IOException {
			long newcount = count + 1;
			ensureRoom(newcount);
			if(fileOutputStream != null) {
				fileOutputStream.write(b);
			}
			else {
				buf[(int) count] = (byte) b;
			}
			count = newcount;
		}
	
		/**
		 * Writes <code>len</code> bytes from the specified byte array starting at offset <code>off</code> to this byte
		 * array output stream.
		 * 
		 * @param b
		 *            the data.
		 * @param off
		 *            the start offset in the data.
		 * @param len
		 *            the number of bytes to write.
		 * @throws IOException 
		 */
		public void write(final byte b[], final int off, final int len) throws IOException {
			// The negative-sum check catches int overflow of off + len.
			if ((off < 0) || (off > b.length) || (len < 0) //
					|| ((off + len) > b.length) || ((off + len) < 0)) {
				throw new IndexOutOfBoundsException();
			} else if (len == 0) {
				return;
			}
			// Room must be ensured before writing, because the write may switch this stream to
			// file mode.
			final long newcount = count + len;
			ensureRoom(newcount);
			if(fileOutputStream != null) {
				fileOutputStream.write(b, off, len);
			}
			else {
				System.arraycopy(b, off, buf, (int) count, len);
			}
			count = newcount;
		}

		public void flush() throws IOException {
			if(fileOutputStream != null) {
				fileOutputStream.flush();
			}
		}
		
		/**
		 * Content is installed only on the first close, and only if none exists. The array is
		 * handed to ContentArray before dispose clears this stream's reference to it.
		 */
		public void close() throws IOException {
			if(fileOutputStream != null) {
				fileOutputStream.close();
			}
			
			if(streamContent == null) {
				if(fileOutputStream != null) {
					// The temp file is not deleted when this content is disposed.
					streamContent = new ContentFile(getTempFile(), false);
					assert getTempFile().length() == count;
				}
				else {
					streamContent = new ContentArray(buf, (int) count);
				}
				contentInitialisationStream = null;
				dispose();
			}	
		}

		public void dispose() {
			buf = null;
			if(fileOutputStream != null) {
				try {
					fileOutputStream.close();
				} catch(Exception e) {
					LOGGER.error("Problem while closing contentInitialisationStream file stream", e);
				}
			}
		}
	}

	/**
	 * Reads after dispose fail with an IOException, and also trip an assertion when assertions are
	 * enabled.
	 */
	private static abstract class StreamContent {
		
		private boolean isDisposed = false;

		public abstract long getTotalStreamLength();
		
		public final int read(ByteBuffer dst, long position) throws IOException {
			if(isDisposed) {
				assert false;
				throw new IOException("StreamDataBuffer.content is disposed.");
			}
			return do_read(dst, position);
		}
		
		public abstract int do_read(ByteBuffer dst, long position) throws IOException;
		
		public void dispose() {
			isDisposed = true;
		}
	}
	
	private static class ContentArray extends StreamContent {

		private byte[] buf;
		private final int count;
		
		private ContentArray(byte[] buf, int count) {
			super();
			assert count == 0 || buf != null;
			this.buf = buf;
			this.count = count;
		}

		@Override
		public long getTotalStreamLength() {
			return count;
		}

		@Override
		public int do_read(ByteBuffer dst, long position) throws IOException {
			// Reading at or past the end returns -1, like end of stream.
			if(position >= count) {
				assert false;
				return -1;
			}
			else {
				int maxBytesTillEndOfBuffer = (int) (count - position);
				assert maxBytesTillEndOfBuffer > 0;
				int resultBytes = Math.min(dst.remaining(), maxBytesTillEndOfBuffer);
				dst.put(buf, (int) position, resultBytes);
				return resultBytes;
			}
		}
		
		@Override
		public void dispose() {
			buf = null;
			super.dispose();
		}
	}
	
	private static class ContentFile extends StreamContent {

		private final File contentFile;
		private final boolean deleteFileAfterwards;
		private final long fileLength;
		private FileChannel randomAccessFilechannel;
		
		private ContentFile(File contentFile, boolean deleteFileAfterwards) {
			super();
			this.contentFile = contentFile;
			this.deleteFileAfterwards = deleteFileAfterwards;
			// The length is read once here, so later changes to the file are not reflected.
			this.fileLength = contentFile.length();
			this.randomAccessFilechannel = null;
		}

		@Override
		public long getTotalStreamLength() {
			return fileLength;
		}

		/**
		 * The channel is opened on the first read and kept open until dispose.
		 */
		private FileChannel getRandomAccessFilechannel() throws IOException {
			if(randomAccessFilechannel == null) {
				// TODO open always in read only MODE?
				RandomAccessFile randomAccessFile = new RandomAccessFile(contentFile, "rw");
				this.randomAccessFilechannel = randomAccessFile.getChannel();
			}
			return randomAccessFilechannel;
		}
		
		@Override
		public int do_read(ByteBuffer dst, long position) throws IOException {
			// A positional read does not move the channel's own position.
			return getRandomAccessFilechannel().read(dst, position);
		}
		
		public void dispose() {
			if(randomAccessFilechannel != null) {
				try {
					randomAccessFilechannel.close();
				} catch(Exception e) {
					LOGGER.error("Problem while closing filechannel refering to obsolete tmp file.", e);
				}
			}
			if(deleteFileAfterwards) {
				try {
					FileHelper.deleteExistingFileOrDirectory(contentFile);
				} catch (JvmExternalResourceInteractionException e) {
					LOGGER.error("Unable to delete obsolete file "+ contentFile +" when streambuffer was disposed.", e);
				}
			}
			super.dispose();
		}
	}
	
	private StreamContent				streamContent;
	
	private ContentInitialisationStream	contentInitialisationStream;

	public StreamDataBuffer(ITempFileManager tempFileManager) {
		super(tempFileManager);
	}

	public void initialise(File contentFile, boolean deleteFileAfterwards) {
		this.streamContent = new ContentFile(contentFile, deleteFileAfterwards);
	}
	
	public void initialiseEmpty() {
		// A null array is allowed only with a count of 0.
		this.streamContent = new ContentArray(null, 0);
	}

	/**
	 * Requires that neither content nor an init stream exists. Content becomes available only when
	 * the returned stream is closed. The stream starts with a 512-byte array.
	 */
	public OutputStream initialiseGetOutputStreamForStreamContentInitialisation() {
		assert this.contentInitialisationStream == null;
		assert this.streamContent == null;
		
		this.contentInitialisationStream = new ContentInitialisationStream(512);
		return contentInitialisationStream;
	}


	/**
	 * -1 means the content is not yet available.
	 */
	public synchronized long getTotalStreamLength() {
		if (streamContent == null) {
			return -1;
		} else {
			return this.streamContent.getTotalStreamLength();
		}

	}


	/**
	 * -1 means no mark is set.
	 */
	private long	mark	= -1;

	public synchronized long getMark() {
		return mark;
	}

	public synchronized void setMark(long mark) {
		this.mark = mark;
	}
	
	
	/**
	 * Returns 0 while there is no content or when the start is past the end. For example, length
	 * 100, start 40 and max 100 give 60.
	 */
	public long getAvailable(long startIndex, long maxBytes) {
		assert maxBytes >= 0;
		long totalStreamLength = getTotalStreamLength();
		if (totalStreamLength != -1) {

			long availableBytesFromStartIndex = totalStreamLength - startIndex;
			if (availableBytesFromStartIndex < 0) {
				return 0L;
			} else {
				return Math.min(maxBytes, availableBytesFromStartIndex);
			}
		} else {
			return 0L;
		}
	}



	/**
	 * Copies in chunks of up to 2048 bytes, and the last chunk is sized to exactly what remains.
	 * For example, 5000 bytes go as 2048, 2048 and 904. The assertions expect each read to fill
	 * its buffer.
	 */
	public synchronized void copyToStream(OutputStream destinationStream, long startIndex, long length, IBufferTransferProgressWatchdog watchdog) throws IOException {
		assert streamContent != null;
		
		
		// TODO 100KB buffer
		if (length > 0) {
			
			int bufferSize = 2048;
			if(length < bufferSize) {
				bufferSize = (int) length;
			}
			
			ByteBuffer bb = ByteBuffer.allocate(bufferSize);
			assert bb.hasArray();
			long totalBytesCopied = 0L;
			
			while (totalBytesCopied < length) {

				long bytesRemaining = (length - totalBytesCopied);
				if(bb.capacity() > bytesRemaining) {
					// one read is sufficient for the rest of the data that needs to be transmitted
					bb = ByteBuffer.allocate((int) bytesRemaining);
					assert bb.hasArray();
				} else {
					bb.clear();
				}
				
				
				int readResult = streamContent.read(bb, (startIndex + totalBytesCopied));
				bb.flip();
				assert bb.remaining() == readResult;
				assert bb.remaining() == bb.capacity();

				destinationStream.write(bb.array(), bb.arrayOffset() + bb.position(), bb.remaining());
				if(watchdog != null) {
					watchdog.noteTransferActivity(bb.remaining());
				}
					
				// Advances by the bytes actually written.
				totalBytesCopied += bb.remaining();
			}
		}
	}
	
	
	
	
	
	/**
	 * A failure while disposing the content is logged, so the init stream and the superclass are
	 * still disposed.
	 */
	@Override
	public void dispose() {
		if(streamContent != null) {
			try {
				streamContent.dispose();
			}
			catch (Exception e) {
				LOGGER.error("Problem while disposing stream content.", e);
			}
		}
		if(contentInitialisationStream != null) {
			contentInitialisationStream.dispose();
		}
		super.dispose();
	}
	
	public void getStatus(IStatusReceiver statusReceiver) {
		statusReceiver.initialise(this, getTotalStreamLength(), getMark() + 1);
	}
	
}
