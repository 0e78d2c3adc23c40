/*
 * Buffers a byte stream whose segments may arrive out of order, repeated or overlapping, with each
 * segment placed at its absolute position. It also tracks which byte ranges are written, so
 * callers can ask what is still missing. append reads an input stream in chunks of up to 2048
 * bytes and passes each one to appendData. appendData rejects chunks outside the stream bounds,
 * skips chunks that are already fully written, writes the rest to the storage backend and then
 * records the range in the Occupation bookkeeping. setTotalStreamLength is expected before the
 * first data and picks a byte array for streams up to 10240 bytes, a temp file otherwise. Once
 * isBrimming reports every byte up to the total length written, getContentAsStream returns the
 * assembled content.
 */
package de.welreren.psc.shared.message;

import com.velrevia.lib.logging.ILogger;
import com.velrevia.lib.logging.Logger;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

public class FragmentedStreamDataBuffer extends AbstractStreamDataBuffer {
	/**
	 * Keeps track of intervals in the stream that are already written/occupied.
	 * Thus, all occupied intervals contain stream data.
	 */
	private static class Occupation {
		/**
		 * A query is fullyOccupied when one stored interval covers all of it, partialyOccupied
		 * when the first stored interval that touches it covers only part of it, and unoccupied
		 * when no stored interval touches it.
		 */
		public enum OccupationStatus {fullyOccupied, partialyOccupied, unoccupied}
		
		//sorted intervals that do not (immediately) overlap (merged if so)
		private final List<Interval> occcupiedIntervals = new ArrayList<Interval>(); 
		
		/**
		 * Records [startIndex, startIndex+length) as written. The new interval is inserted before
		 * the first entry with a greater start, or after any entry with the same start. It is then
		 * merged with following entries as long as they overlap or touch, and finally once with
		 * its predecessor. Example: with [0,10) and [20,30) stored, marking (8,15) inserts [8,23)
		 * at index 1. The forward merge makes [8,30) and the backward merge yields the single
		 * entry [0,30).
		 */
		public void markAsOccupied(long startIndex, long length){
			//merge requested interval with existing ones if possible, else insert new one
			int insertPos_ = -1;
			Interval newInterval = new Interval(startIndex, length);
			
			for (int i=0; i<occcupiedIntervals.size() && insertPos_ == -1; i++){
				if (occcupiedIntervals.get(i).startIndex > newInterval.startIndex){
					insertPos_ = i;
					occcupiedIntervals.add(i, newInterval);
				}			
			}
 
			if (insertPos_ == -1){
				insertPos_ = occcupiedIntervals.size(); //insert at last pos or empty list
				occcupiedIntervals.add(newInterval);
			} 
			final int insertPos = insertPos_;
			assert insertPos != -1;

			//merge forward as needed
			while(	insertPos+1 < occcupiedIntervals.size()){
				Interval mergeResult = Interval.merge(occcupiedIntervals.get(insertPos), occcupiedIntervals.get(insertPos+1));
				if (mergeResult == null){
					//no merge possible
					break;
				}else{
					//merge succesful: update list
					occcupiedIntervals.remove(insertPos);
					// After remove, the successor has shifted into insertPos, so set overwrites it
					// with the union and the list shrinks by one; insertPos keeps pointing at the
					// growing interval.
					occcupiedIntervals.set(insertPos, mergeResult);
				}
			}
			
			// One backward step suffices because the entries before insertPos were already merged
			// with each other, so only the immediate predecessor can reach the new interval.
			if (insertPos>0){
				//merge backward if needed and possible
				Interval mergeResult = Interval.merge(occcupiedIntervals.get(insertPos-1), occcupiedIntervals.get(insertPos));
				if (mergeResult != null){
					//merge succesful: update list
					occcupiedIntervals.remove(insertPos-1);
					occcupiedIntervals.set(insertPos-1, mergeResult);
				}
			}
		}
		
		/**
		 * Walks the sorted list and lets the first entry that intersects the query decide; it is a
		 * full match when the intersection has the query's whole length, for example [5,8) inside
		 * a stored [0,10).
		 */
		public OccupationStatus isOccupied(Interval interval){
			//check for intersection with occupation intervals and set result
			
			for (Interval i : occcupiedIntervals) {
				
				Interval intersectionInterval = i.getIntersectionInterval(interval);
				if (intersectionInterval != null){
					//partial or full occupation exists
					if (intersectionInterval.length == interval.length){
						return OccupationStatus.fullyOccupied;
					}else{
						return OccupationStatus.partialyOccupied;
					}
				}
			}
			return OccupationStatus.unoccupied;
		}
		
		/**
		 * True only when the list holds a single entry with exactly the given start and length,
		 * such as [0,totalStreamLength) once the whole stream has arrived and nothing lies beyond
		 * it.
		 */
		public boolean doesExactlyOccupy(Interval interval){
			if (occcupiedIntervals.size()==1){
				Interval singleOccupationInterval = occcupiedIntervals.get(0);
				if ((singleOccupationInterval.getLength() == interval.getLength()) && (singleOccupationInterval.getStartIndex() == interval.getStartIndex())){
					return true; 
				}else{
					return false;
				}
			}else{
				return false;
			}
		}
		
		/**
		 * Returns the first gap at or after startIndex, treating Long.MAX_VALUE as the open end of
		 * the stream. If startIndex lies inside a stored entry, the gap runs from that entry's end
		 * to the next entry's start, or to Long.MAX_VALUE when there is no next entry. If the
		 * first intersecting entry starts later, the gap runs from startIndex to that entry. With
		 * no intersecting entry, everything from startIndex on is missing. Example with [0,10) and
		 * [20,30): start 5 gives [10,20), start 12 gives [12,20), start 35 gives
		 * [35,Long.MAX_VALUE).
		 */
		private Interval getMissingBytesInfo_UpTo_Long_MAX_VALUE(long startIndex){
			//find first (thus lowest) occupation intersection with search interval and determine its distance to startIndex and its length
			Interval searchInterval = new Interval(startIndex, Long.MAX_VALUE-startIndex);
			int firstIntersectingIntervalIndex = -1;
			Interval firstIntersectingInterval = null;			
			Interval intersectionInterval = null;
			
			for (int i=0; i<occcupiedIntervals.size(); i++){
				intersectionInterval = occcupiedIntervals.get(i).getIntersectionInterval(searchInterval);
				if (intersectionInterval != null){
					firstIntersectingInterval = occcupiedIntervals.get(i);
					firstIntersectingIntervalIndex = i;
					break;
				}
			}
			
			if (firstIntersectingInterval != null ){
				//missing bytes exist
				assert intersectionInterval != null;
				
				// The intersection starts at startIndex exactly when startIndex is inside the
				// entry, since an entry starting later would intersect only from its own start.
				if (intersectionInterval.getStartIndex()==startIndex){
					//search interval starts within (thus associated with) firstIntersectingInterval
					long firstIndexBehindFirstIntersectingInterval = firstIntersectingInterval.getStartIndex()+firstIntersectingInterval.getLength();
					
					if (firstIntersectingIntervalIndex+1 < occcupiedIntervals.size()){
						//compute missing bytes between firstIndexBehindFirstIntersectingInterval and next occupiedInterval
						Interval nextOccupiedInterval = occcupiedIntervals.get(firstIntersectingIntervalIndex+1);
						return new Interval(firstIndexBehindFirstIntersectingInterval, nextOccupiedInterval.startIndex-firstIndexBehindFirstIntersectingInterval);
					}else{
						//no next occupied block (to the right), remaining chunk is known trailing missing data
						return new Interval(firstIndexBehindFirstIntersectingInterval, Long.MAX_VALUE-firstIndexBehindFirstIntersectingInterval);
					}
				}else{
					assert startIndex < intersectionInterval.getStartIndex();
					return new Interval(startIndex, intersectionInterval.getStartIndex()-startIndex);
				}
			}else{
				//first missing byte unknown if not exists (infinite data buffer)
				return new Interval(startIndex, Long.MAX_VALUE-startIndex);
			}
		}
		
		/**
		 * Narrows the gap from getMissingBytesInfo_UpTo_Long_MAX_VALUE to the search range
		 * [startIndex, startIndex+extent). With unknownExtent, a gap reaching Long.MAX_VALUE is
		 * reported with unknownExtent and a bounded gap with its length. With a finite extent,
		 * three cases apply: a gap starting after the range yields nothingMissingStartIndex and 0,
		 * a gap containing the range's last index is cut at that index, and a gap ending inside
		 * the range is reported whole. Example with [0,10) and [20,30) stored and start 0: extent
		 * 8 gives nothing missing, extent 15 gives (10,5), extent 25 gives (10,10).
		 */
		public MissingBytesInfo getMissingBytesInfo(long startIndex, long extent){
			//intersect search interval with extremeMissingInterval if bounded, else extremeMissingInterval and adapt result
			
			//upper bound our intervall for processing (thus ease)
			Interval searchIntervalUpTo_Long_MAX_VALUE_ =  getMissingBytesInfo_UpTo_Long_MAX_VALUE(startIndex);
			if (extent == MissingBytesInfo.unknownExtent){
				//any missing interval length
				if (searchIntervalUpTo_Long_MAX_VALUE_.getLength() == Long.MAX_VALUE-searchIntervalUpTo_Long_MAX_VALUE_.startIndex){
					//no byte behind the missing start index is known to exist or not
					return new MissingBytesInfo(searchIntervalUpTo_Long_MAX_VALUE_.startIndex, MissingBytesInfo.unknownExtent); 
				}else{
					//missingblock with finite length
					return new MissingBytesInfo(searchIntervalUpTo_Long_MAX_VALUE_.startIndex, searchIntervalUpTo_Long_MAX_VALUE_.length); 
				}
			}else{
				//finite search interval
				final long endIndex = (startIndex + extent) - 1; //inclisive
				if (endIndex < searchIntervalUpTo_Long_MAX_VALUE_.startIndex) {
					//search interval completely precedes known missing data
					return new MissingBytesInfo(MissingBytesInfo.nothingMissingStartIndex, 0);
				}else{
					if (searchIntervalUpTo_Long_MAX_VALUE_.contains(endIndex)){
						//search interval (potentially partially) overlaps with missing data info
						return new MissingBytesInfo(searchIntervalUpTo_Long_MAX_VALUE_.startIndex, endIndex-searchIntervalUpTo_Long_MAX_VALUE_.startIndex+1);
					}else{
						//next knownMissingInterval is completely behind search interval (or still unknown)
						return new MissingBytesInfo(searchIntervalUpTo_Long_MAX_VALUE_.startIndex, searchIntervalUpTo_Long_MAX_VALUE_.length);
					}
				}
			}
		}

		/**
		 * Returns how many written bytes follow startIndex without a gap, capped at maxBytes. The
		 * first entry intersecting [startIndex, startIndex+maxBytes) counts only if the
		 * intersection starts at startIndex. Example: with [0,10) stored, getAvailable(4,100)
		 * gives 6 and getAvailable(12,5) gives 0.
		 */
		public long getAvailable(long startIndex, long maxBytes){
			Interval wantedInterval = new Interval(startIndex, maxBytes);
			
			//return known available (thus written) bytes starting at index (that may be not be contained in 1 occupationInterval)
			Interval intersectionInterval = null;
			for (Interval i : occcupiedIntervals) {
				intersectionInterval = i.getIntersectionInterval(wantedInterval);
				if (intersectionInterval != null){
					//found occupation intersection
					break;
				}
			}
			
			if ((intersectionInterval != null) && (intersectionInterval.startIndex == startIndex)){
				return intersectionInterval.length;
			}else{
				return 0;
			}
		}

		/**
		 * Because entries never overlap, the sum of their lengths is the number of distinct bytes
		 * written so far.
		 */
		public long getTotalOccupation() {
			long totalOccupation = 0;
			for (Interval i : occcupiedIntervals) {
				totalOccupation += i.length;
			}
			return totalOccupation;
		}
	}
	
	private static final ILogger LOGGER = Logger.getLogger(FragmentedStreamDataBuffer.class);

	
	static{ 
		//self test of the occupation bookkeeping (checks only effective with assertions enabled)
		testOccupation();
	}
	
	
	
	/**
	 * Written-range bookkeeping; appendData consults it before each write and updates it after.
	 */
	private final Occupation occupation = new Occupation();
	
	//needed for isBrimming, intentionally no default
	private long totalStreamLength = -1;
	
	
	//needed for efficient merge of bytes to buffer; intantiated upon usage
	private StreamStorage storage = null;
	
	
    /**
     * The temp file manager goes to the base class, whose getTempFile supplies the file for
     * StorageFile; no storage exists until setTotalStreamLength or the first non-empty chunk
     * creates it.
     */
    public FragmentedStreamDataBuffer(final AbstractStreamDataBuffer.ITempFileManager tempFileManager) {
		super(tempFileManager);
	}

	/**
	 * Stores one chunk at its absolute stream position. Bounds are checked only once the total
	 * length is known. The check compares bufferLength with totalStreamLength - position instead
	 * of adding position and length, so large values cannot overflow; for a 100-byte stream, a
	 * 10-byte chunk at 95 is rejected because 10 > 5.
	 */
	private synchronized void appendData(final ByteBuffer src, final long position) throws IOException {
		//check for already existing chunk at pos and ignore it if so (ignore as buffer contents must match for same pos)
		long bufferLength = src.remaining();
		if (position < 0 || (totalStreamLength != -1 && (position > totalStreamLength || bufferLength > totalStreamLength - position))) {
			throw new IOException("Segment data exceeds the bounds of the stream.");
		}
		Interval bufferDataInterval = new Interval(position, bufferLength);
		
		Occupation.OccupationStatus occupationStatus = occupation.isOccupied(bufferDataInterval);
		// A fully written range is skipped without touching storage; a partially written one is
		// written in full, overwriting the overlapping bytes.
		if (occupationStatus == Occupation.OccupationStatus.fullyOccupied){
			return;
		}
		
		// Reached only when data arrives before setTotalStreamLength has created a backend. The
		// assertion fails under -ea; otherwise a temp file is used regardless of size. Empty
		// chunks never create storage.
		if (storage==null && src.hasRemaining()){
			assert false: "totalStreamLength must be set before the first databytes are buffered to make selection of optimal buffer implementation possible. Else we will default to slow file based buffer store.";
			this.storage = new StorageFile(getTempFile());
		}
		
		//we just store bytes that are not stored yet (either not or partially occupied)
		while(src.hasRemaining()){
			// Writes at the chunk's absolute position; with StorageArray, one call consumes the
			// whole remaining buffer.
			this.storage.write(src, position);//this may create the temp file
		}
			
		//note that we noted the occupation of the interval in the occupation info
		occupation.markAsOccupied(position, bufferLength);
		
		return;
	}
	
	/**
	 * Reads the stream to its end, discarding every byte while counting them. A positive expected
	 * length that differs from the count fails the assertion under -ea and is otherwise logged as
	 * a warning; 0 or a negative length skips the check.
	 */
	public static void depleteInputStream(long requestBytesSegmentLength, InputStream inputStream) throws IOException {	
		long cummulatedInputStreamBytes = 0;
		final ByteBuffer bb = ByteBuffer.allocate(2048);
		assert bb.hasArray();
		while(true){
			bb.clear();
			int readResult = inputStream.read(bb.array(), bb.arrayOffset()+bb.position(), bb.remaining());
			if (readResult==-1){
				//stream end reached
				if(requestBytesSegmentLength >0 && cummulatedInputStreamBytes != requestBytesSegmentLength){
					assert false;
					LOGGER.warn("Actual segment body length does not match body length specified in segment header.");
				}
				return;
			}
			bb.position(readResult);
			bb.flip();
			cummulatedInputStreamBytes = cummulatedInputStreamBytes +readResult;
		}
	}
	
	/**
	 * Copies an input stream into the buffer starting at requestBytesStartIndex, placing each
	 * chunk right after the bytes already read. With start 4096 and two full 2048-byte reads done,
	 * the third chunk goes to 8192. If a watchdog is given, it is told each chunk's size after
	 * appendData returns. At stream end, a byte count different from requestBytesSegmentLength
	 * fails the assertion under -ea and is otherwise only logged.
	 */
	public void append(final long requestBytesStartIndex, final long requestBytesSegmentLength, final InputStream inputStream, IBufferTransferProgressWatchdog watchdog) throws IOException {
		long cummulatedInputStreamBytes = 0;
		final ByteBuffer bb = ByteBuffer.allocate(2048);
		assert bb.hasArray();
		while(true){
			bb.clear();
			// Reads straight into the backing array, at most 2048 bytes per call; by the
			// InputStream contract, a read returns at least one byte, or -1 at the end.
			int readResult = inputStream.read(bb.array(), bb.arrayOffset()+bb.position(), bb.remaining());
			if (readResult==-1){
				//stream end reached
				if(cummulatedInputStreamBytes != requestBytesSegmentLength){
					assert false;
					LOGGER.warn("Actual segment body length does not match body length specified in segment header.");
				}
				return;
			}
			// Setting position to the byte count and flipping leaves position 0 and limit
			// readResult, so appendData sees exactly the bytes just read.
			bb.position(readResult);
			bb.flip();
			appendData(bb, requestBytesStartIndex + cummulatedInputStreamBytes);
			if (watchdog!=null){
				watchdog.noteTransferActivity(readResult);
			}
			cummulatedInputStreamBytes = cummulatedInputStreamBytes +readResult;
		}
	}
	

	/**
	 * Result of a missing-bytes query. A startIndex of nothingMissingStartIndex with extent 0
	 * means there is no gap in the searched range. An extent of unknownExtent means the gap
	 * reaches past every known byte with no known end.
	 */
	public static class MissingBytesInfo{
		public MissingBytesInfo(long startIndex,  long extent){
			assert (startIndex != MissingBytesInfo.nothingMissingStartIndex) || extent==0;
			assert startIndex >= 0 || startIndex == MissingBytesInfo.nothingMissingStartIndex;
			assert extent >= 0 || extent == MissingBytesInfo.unknownExtent;
			this.startIndex = startIndex;
			this.extent = extent;
		}
		final private long startIndex;
		private final long extent;		
		/**
		 * Both markers are -1, which no real index or length can be, so they cannot be mistaken
		 * for a genuine result.
		 */
		public final static long nothingMissingStartIndex = -1;
		public final static long unknownExtent = -1;
		public long getStartIndex() {
			return startIndex;
		}
		public long getExtent() {
			return extent;
		}
	}
	/**
	 * Half-open byte range [startIndex, startIndex+length), with length at least 1 and an end not
	 * past Long.MAX_VALUE; the constructor checks this only when assertions are enabled.
	 */
	public static class Interval {

		public Interval(long startIndex, long length) {
			assert length > 0;
			assert startIndex >= 0;
			assert length <= Long.MAX_VALUE-startIndex;
			this.startIndex = startIndex;
			this.length = length;
		}

		private final long startIndex;
		private final long length;
		
		/**
		 * The end index startIndex+length is excluded, so [0,10) contains 9 but not 10.
		 */
		public boolean contains(long index){
			if (index >= this.startIndex && index < (this.startIndex+this.length)){
				return true;
			}else{
				return false;
			}
		}
		
		/**
		 * Returns the union when the two ranges overlap or touch, or null when a gap separates
		 * them; with equal starts, the longer one is returned unchanged. Example: [0,10) and
		 * [10,15) touch and give [0,15), while [0,10) and [3,5) give [0,10).
		 */
		public static Interval merge(Interval i1, Interval i2){
			//one must be fully included in or at least overlap the other
			if (i1.startIndex == i2.startIndex){
				//same start: the longer one contains the shorter one
				if (i1.length >= i2.length){
					return i1;
				}else{
					return i2;
				}
			}else{
				Interval lowerInterval;
				Interval higherInterval;
				
				if (i1.startIndex < i2.startIndex){
					lowerInterval=i1;
					higherInterval=i2;
				}else{
					lowerInterval=i2;
					higherInterval=i1;
				}				
				if (lowerInterval.contains(higherInterval.startIndex) || lowerInterval.startIndex + lowerInterval.length == higherInterval.startIndex){
					// The new length is the larger of the lower range's own length and the
					// distance from its start to the higher range's end, which covers both a
					// contained and a protruding higher range.
					return new Interval(lowerInterval.startIndex, Math.max(lowerInterval.length, (higherInterval.startIndex+higherInterval.length) - lowerInterval.startIndex));
				}else{
					//no intersection
					return null;
				}
			}
		}
		
		/**
		 * Returns the overlap of both ranges, or null when they are disjoint or only touch. With
		 * equal starts, the shorter object itself is returned; otherwise the overlap runs from the
		 * higher start to the smaller inclusive end. Example: [0,10) and [4,24) give start 4 and
		 * ends 9 and 23, so [4,10) of length 6.
		 */
		public Interval getIntersectionInterval(Interval secondInterval){
			if (this.startIndex == secondInterval.startIndex){
				//always intersect
				if (secondInterval.length <= length){
					return secondInterval;
				}else{
					return this;
				}
			} else {
				Interval lowerInterval;
				Interval higherInterval;
				
				if (startIndex < secondInterval.startIndex){
					lowerInterval=this;
					higherInterval=secondInterval;
				}else{
					lowerInterval=secondInterval;
					higherInterval=this;
				}				
				if (lowerInterval.contains(higherInterval.startIndex)){
					long intersectionIntervalStartIndex = higherInterval.startIndex;
					long lowerIntervalEndIndex = (lowerInterval.startIndex + lowerInterval.length)-1;
					long higherIntervalEndIndex = (higherInterval.startIndex + higherInterval.length)-1;
					long intersectionIntervalEndIndex = Math.min(lowerIntervalEndIndex, higherIntervalEndIndex);
					long intersectionLength = (intersectionIntervalEndIndex-intersectionIntervalStartIndex)+1;
					
					return new Interval(intersectionIntervalStartIndex, intersectionLength);
				}else{
					//no intersection
					return null;
				}
			}
		}

		
		public long getStartIndex() {
			return startIndex;
		}

		public long getLength() {
			return length;
		}
		
		/**
		 * Inclusive last index, for example 9 for [0,10).
		 */
		public long getEndIndex(){
			return startIndex +(length-1);
		}
	}	

	/**
	 * Stays -1 until setTotalStreamLength records a length.
	 */
	@Override
	public synchronized long getTotalStreamLength() {
		return totalStreamLength;
	}

	/**
	 * The first non-negative value is kept. Later different values only fail the assertion under
	 * -ea and are otherwise ignored, and -1 leaves the length unknown. Storage is chosen once,
	 * when the length becomes known and none exists yet: an array of exactly that size up to 10240
	 * bytes, a temp file above that.
	 */
	public synchronized void setTotalStreamLength(long p_totalStreamLength) throws IOException {
		assert p_totalStreamLength == -1 || p_totalStreamLength >= 0;

		if (totalStreamLength==-1){
			totalStreamLength = p_totalStreamLength;
		}else{
			assert totalStreamLength == p_totalStreamLength : "TotalStreamLength must not change.";
		}
		
		if (totalStreamLength != -1 && storage == null) {
			//small streams are held in memory, larger ones in a temp file
			if(totalStreamLength <= 10240) {
				// The cast cannot truncate, since the value is at most 10240 here.
				this.storage = new StorageArray((int) totalStreamLength);
			}else {
				this.storage = new StorageFile(getTempFile());
			}
		}
	}
	
	/**
	 * True once the length is known and every byte of [0,totalStreamLength) is written. A
	 * zero-length stream counts as complete at once and is handled first, because an Interval of
	 * length 0 would break the Interval invariant.
	 */
	public synchronized boolean isBrimming() {
		if (totalStreamLength != -1){
			if (totalStreamLength == 0){
				assert occupation.getTotalOccupation() == 0 : "Buffer is expected to contain nothing more than the stream data.";
				return true;
			}
			//use occupation interval data to decide capacity or not
			Interval totalStreamInterval = new Interval(0, totalStreamLength);
			Occupation.OccupationStatus currentOccupation = occupation.isOccupied(totalStreamInterval);
			if (currentOccupation == Occupation.OccupationStatus.fullyOccupied){
				assert occupation.doesExactlyOccupy(totalStreamInterval) : "Buffer is expected to contain nothing more than the stream data.";
				return true;
			}else{
				return false;
			}
		}else{
			return false;
		}
	}
	
	/**
	 * Searches from index 0, bounded by the total length when known. Example: a total of 100 with
	 * [0,40) written gives (40,60); the same data with unknown length gives (40, unknownExtent).
	 */
	public synchronized MissingBytesInfo getMissingBytesInfo(){
		if (totalStreamLength != -1){
			//we may search/know up to totalStreamLength
			return occupation.getMissingBytesInfo(0, totalStreamLength);
		}else{
			return occupation.getMissingBytesInfo(0, MissingBytesInfo.unknownExtent);
		}
	}
	
	
	/**
	 * Meant for a complete buffer, as the assertion checks under -ea. The array backend streams
	 * the whole array, and the file backend opens a new stream on the temp file.
	 */
	public synchronized InputStream getContentAsStream() throws IOException {
		assert isBrimming();
		return storage.getContentAsStream();
	}
	
	/**
	 * Releases the backend before the base class cleans up; storage is still null if neither a
	 * length nor any data ever arrived.
	 */
	@Override
	public synchronized void dispose() {
		if (this.storage != null) {
			storage.dispose();
		}
		super.dispose();
	}

	/**
	 * Callback filled by getStatus with the buffer, its total length (-1 if unknown) and the
	 * number of distinct bytes written.
	 */
	public interface IStatusReceiver {
		void initialise(FragmentedStreamDataBuffer buffer, long totalStreamLength, long totalOccupation);
	}
	/**
	 * Runs under the buffer's lock, so the length and byte count are read together, with no write
	 * in between.
	 */
	public synchronized void getStatus(IStatusReceiver statusReceiver) {
		statusReceiver.initialise(this, this.getTotalStreamLength(), this.occupation.getTotalOccupation());		
	}
	
	/**
	 * Backend holding the stream bytes; write places the remaining bytes of src at an absolute
	 * position and returns how many it wrote.
	 */
	private static abstract class StreamStorage {

		public abstract int write(final ByteBuffer src, final long position) throws IOException;
		public abstract InputStream getContentAsStream() throws IOException;
		public abstract void dispose();

	}

	
	/**
	 * In-memory backend sized exactly to the stream length.
	 */
	private static class StorageArray extends StreamStorage {
		private byte[] buf;

		private StorageArray(int totalStreamLength) {
			assert totalStreamLength >= 0;
			buf = new byte[totalStreamLength];
		}

		/**
		 * Copies every remaining byte of src into buf at position and advances src to its limit,
		 * so the caller's loop ends after one call. The position fits an int because appendData
		 * rejects chunks past totalStreamLength, which is at most 10240 here.
		 */
		@Override
		public int write(final ByteBuffer src, final long position) throws IOException {
			final int bytesWritten = src.remaining();
			if (bytesWritten>0) {
				src.get(buf, (int) position, bytesWritten);
			}
			return bytesWritten;
		}

		@Override
		public InputStream getContentAsStream() throws IOException {
			return new ByteArrayInputStream(buf);
		}

		@Override
		public void dispose() {
			// Drops the array reference; no content is available afterwards.
			buf = null;
		}
		
	} 
	
	/**
	 * Temp-file backend, used for streams longer than 10240 bytes or when data arrives before the
	 * length is known.
	 */
	private static class StorageFile extends StreamStorage {
		private final File streamDataTmpFile;
		private FileChannel randomAccessFilechannel;

		
		public StorageFile(File streamDataTmpFile) {
			super();
			this.streamDataTmpFile = streamDataTmpFile;
		}


		/**
		 * Opens the file for reading and writing on first use and reuses that channel afterwards.
		 */
		private FileChannel getRandomAccessFilechannel() throws FileNotFoundException {
			if (randomAccessFilechannel == null){
				RandomAccessFile randomAccessFile;
				randomAccessFile = new RandomAccessFile(streamDataTmpFile, "rw");
				randomAccessFilechannel = randomAccessFile.getChannel();
			}
			return randomAccessFilechannel;
		}

		@Override
		public int write(final ByteBuffer src, final long position) throws IOException{
			// A positional FileChannel write does not move the channel's own position, so chunks
			// arriving in any order land at their stream offsets.
			return getRandomAccessFilechannel().write(src, position);
		}

		@Override
		public InputStream getContentAsStream() throws IOException {
			// Reads the temp file from its start through a separate stream, independent of the
			// write channel.
			return new FileInputStream(streamDataTmpFile);
		}

		@Override
		public void dispose() {
			// Closes the channel only if a write opened it; a failure to close is logged, not
			// thrown, so the outer dispose still reaches the base class.
			if (randomAccessFilechannel!=null){
				try {
					randomAccessFilechannel.close(); //release file handle
				} catch (Exception e) {
					LOGGER.error("Problem while closing filechannel refering to obsolete tmp file.", e);
				}
			}
		}
		
	}

	/**
	 * Self-check run by the static initializer at class load. It writes three ranges separated by
	 * two gaps, [length1, index2) of 146168 bytes and [index2+length2, index3) of 77628 bytes,
	 * with open space after totalLength = 12178230. Each assertion then queries
	 * getMissingBytesInfo with a bounded or unknownExtent range.
	 */
	private static void testOccupation(){
		Occupation testOccupation = new Occupation();
		
		long length1 = 9291016;
		long length2 = 970948;
		long length3 = 1692470;
		
		long index2 = 9437184; //1024*1024*9
		long index3 = 10485760; //1024*1024*10
		long totalLength = index3+length3;
		
		
		testOccupation.markAsOccupied(0, length1);
		testOccupation.markAsOccupied(index2, length2);
		testOccupation.markAsOccupied(index3, length3);
		
		
		MissingBytesInfo missingBytesInfo = testOccupation.getMissingBytesInfo(0, totalLength);
		assert (missingBytesInfo.startIndex== length1) && (missingBytesInfo.extent==(index2-length1));
		
		missingBytesInfo = testOccupation.getMissingBytesInfo(length1, totalLength);
		assert (missingBytesInfo.startIndex== length1) && (missingBytesInfo.extent==(index2-length1));
		
		missingBytesInfo = testOccupation.getMissingBytesInfo(length1+1, totalLength);
		assert (missingBytesInfo.startIndex== length1+1) && (missingBytesInfo.extent==(index2-length1-1));
		
		// The last byte before the second range is itself a one-byte gap.
		missingBytesInfo = testOccupation.getMissingBytesInfo(index2-1, 1);
		assert (missingBytesInfo.startIndex== index2-1) && (missingBytesInfo.extent==1);		
		
		missingBytesInfo = testOccupation.getMissingBytesInfo(index2, 1);
		assert (missingBytesInfo.startIndex== MissingBytesInfo.nothingMissingStartIndex) && (missingBytesInfo.extent==0);
		
		missingBytesInfo = testOccupation.getMissingBytesInfo(index2+1, 1);
		assert (missingBytesInfo.startIndex== MissingBytesInfo.nothingMissingStartIndex) && (missingBytesInfo.extent==0);
		
		missingBytesInfo = testOccupation.getMissingBytesInfo(index2-1, 5);
		assert (missingBytesInfo.startIndex== index2-1) && (missingBytesInfo.extent==1);

		missingBytesInfo = testOccupation.getMissingBytesInfo(index2, length2-1);
		assert (missingBytesInfo.startIndex== MissingBytesInfo.nothingMissingStartIndex) && (missingBytesInfo.extent==0);

		missingBytesInfo = testOccupation.getMissingBytesInfo(index2+1, length2);
		// The range ends one byte past the second written range, so only index2+length2 is
		// missing.
		assert (missingBytesInfo.startIndex== index2+length2) && (missingBytesInfo.extent==1);

		missingBytesInfo = testOccupation.getMissingBytesInfo(index2+1, length2+1);
		assert (missingBytesInfo.startIndex== index2+length2) && (missingBytesInfo.extent==2);
		
		
		missingBytesInfo = testOccupation.getMissingBytesInfo(0, MissingBytesInfo.unknownExtent);
		assert (missingBytesInfo.startIndex== length1) && (missingBytesInfo.extent==(index2-length1));
		
		missingBytesInfo = testOccupation.getMissingBytesInfo(length1, MissingBytesInfo.unknownExtent);
		assert (missingBytesInfo.startIndex== length1) && (missingBytesInfo.extent==(index2-length1));
		
		missingBytesInfo = testOccupation.getMissingBytesInfo(length1+1, MissingBytesInfo.unknownExtent);
		assert (missingBytesInfo.startIndex== length1+1) && (missingBytesInfo.extent==(index2-length1-1));
		
		missingBytesInfo = testOccupation.getMissingBytesInfo(index2-1, MissingBytesInfo.unknownExtent);
		assert (missingBytesInfo.startIndex== index2-1) && (missingBytesInfo.extent==1);		
		
		missingBytesInfo = testOccupation.getMissingBytesInfo(index2, MissingBytesInfo.unknownExtent);
		assert (missingBytesInfo.startIndex== index2+length2) && (missingBytesInfo.extent==(index3-(index2+length2)));
		
		missingBytesInfo = testOccupation.getMissingBytesInfo(index2+1, MissingBytesInfo.unknownExtent);
		assert (missingBytesInfo.startIndex== index2+length2) && (missingBytesInfo.extent==(index3-(index2+length2)));
		
		// Past the last written range nothing bounds the gap, so the extent is unknown.
		missingBytesInfo = testOccupation.getMissingBytesInfo(totalLength, MissingBytesInfo.unknownExtent);
		assert (missingBytesInfo.startIndex== totalLength) && (missingBytesInfo.extent==MissingBytesInfo.unknownExtent);
		
		
		
		missingBytesInfo = testOccupation.getMissingBytesInfo(0, length1-1);
		assert (missingBytesInfo.startIndex== MissingBytesInfo.nothingMissingStartIndex) && (missingBytesInfo.extent==0);
		
		missingBytesInfo = testOccupation.getMissingBytesInfo(0, length1);
		assert (missingBytesInfo.startIndex== MissingBytesInfo.nothingMissingStartIndex) && (missingBytesInfo.extent==0);
		
		missingBytesInfo = testOccupation.getMissingBytesInfo(0, length1+1);
		assert (missingBytesInfo.startIndex== length1) && (missingBytesInfo.extent==1);		
		
		missingBytesInfo = testOccupation.getMissingBytesInfo(0, index2-4);
		assert (missingBytesInfo.startIndex== length1) && (missingBytesInfo.extent==(index2-length1-4));
		
		missingBytesInfo = testOccupation.getMissingBytesInfo(0, index2-1);
		assert (missingBytesInfo.startIndex== length1) && (missingBytesInfo.extent==(index2-length1-1));
		
		missingBytesInfo = testOccupation.getMissingBytesInfo(0, index2);
		assert (missingBytesInfo.startIndex== length1) && (missingBytesInfo.extent==(index2-length1));
		
		// The range ends on the first byte of the second written range, so the first gap is
		// reported whole.
		missingBytesInfo = testOccupation.getMissingBytesInfo(0, index2+1);
		assert (missingBytesInfo.startIndex== length1) && (missingBytesInfo.extent==(index2-length1));
		
		missingBytesInfo = testOccupation.getMissingBytesInfo(0, index3-1);
		assert (missingBytesInfo.startIndex== length1) && (missingBytesInfo.extent==(index2-length1));
		
		missingBytesInfo = testOccupation.getMissingBytesInfo(0, index3);
		assert (missingBytesInfo.startIndex== length1) && (missingBytesInfo.extent==(index2-length1));
		
		missingBytesInfo = testOccupation.getMissingBytesInfo(0, index3+5);
		assert (missingBytesInfo.startIndex== length1) && (missingBytesInfo.extent==(index2-length1));
		
		
		missingBytesInfo = testOccupation.getMissingBytesInfo(index2+1, length2+1);
		
		
	}
}
