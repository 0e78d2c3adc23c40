package de.welreren.psc.client.communication.transmissionprocessor;

import de.welreren.psc.shared.message.FragmentedStreamDataBuffer;
import de.welreren.psc.shared.message.RequestStatus;
import de.welreren.psc.shared.message.StreamDataBuffer;

/**
 * Mutable, unsynchronized copy of progress data. It is filled by RequestProgressStatus.getStatus
 * and by the two buffer status callbacks. Each fill sets only its own fields, so fields not
 * covered by a fill keep their older values.
 */
public class ProgressSummarySnapshot  implements StreamDataBuffer.IStatusReceiver, de.welreren.psc.shared.message.FragmentedStreamDataBuffer.IStatusReceiver{
	private RequestStatus lastKnownServerSideRequestStatus ;//no assumption is made based on the initial value, so it doesn't need to be initialised

	private int segmentCountTotal;
	private int segmentCountSuccess;
	private boolean lastSegmentSuccessfullyExchanged;

	private boolean cancellationRequested ;

	private Exception failureReason;

	private long requestTotalStreamLength;
	private long requestNumBytesTransferred;
	
	private long responseTotalStreamLength;
	private long responseNumBytesInBuffer;
	
	

	
	/**
	 * All fields start as zero, false or null. getLastKnownServerSideRequestStatus therefore
	 * returns null until initialize runs.
	 */
	public ProgressSummarySnapshot(){
		// doNothing
	}
	
	
	
	/**
	 * The requestProgressStatus argument is only asserted non-null and no values are read from it.
	 * RequestProgressStatus.getStatus calls this while holding its own lock, so the values passed
	 * form one consistent state.
	 */
	public void initialize(RequestProgressStatus requestProgressStatus,
			RequestStatus p_lastKnownServerSideRequestStatus,
			int p_segmentCountTotal,
			int p_segmentCountSuccess,
			boolean p_lastSegmentSuccessfullyExchanged,
			boolean p_cancellationRequested,
			Exception p_failureReason) {
		assert(requestProgressStatus != null);
		
		this.lastKnownServerSideRequestStatus = p_lastKnownServerSideRequestStatus;
		this.segmentCountTotal = p_segmentCountTotal;
		this.segmentCountSuccess = p_segmentCountSuccess;
		this.lastSegmentSuccessfullyExchanged = p_lastSegmentSuccessfullyExchanged;
		this.cancellationRequested = p_cancellationRequested;
		this.failureReason = p_failureReason;
	}
	
    /**
     * Sets only the request-side counters. The buffer argument is not read.
     */
    public void initialise(StreamDataBuffer streamDataBuffer, long totalStreamLength, long numBytesTransferred) {
        this.requestTotalStreamLength = totalStreamLength;
        this.requestNumBytesTransferred = numBytesTransferred;
    }


    /**
     * Sets only the response-side counters. A positive value here without a server status sends
     * the summaries into their fallback receiving branch.
     */
    public void initialise(FragmentedStreamDataBuffer fragmentedStreamDataBuffer, long totalStreamLength, long numBytesInBuffer) {
        this.responseTotalStreamLength = totalStreamLength;
        this.responseNumBytesInBuffer = numBytesInBuffer;
    }


	
	/**
	 * @return May return <code>null</code>.
	 */
	public RequestStatus getLastKnownServerSideRequestStatus() {
		return lastKnownServerSideRequestStatus;
	}

	public int getSegmentCountTotal() {
		return this.segmentCountTotal;
	}

	public int getSegmentCountSuccess() {
		return this.segmentCountSuccess;
	}
	/**
	 * @return <code>true</code> in case the last segment has been exchanged successfully, <code>false</code> in case there has been a transmission exception during the last segment exchange.
	 */
	public boolean isLastSegmentSuccessfullyExchanged() {
		return this.lastSegmentSuccessfullyExchanged;
	}	
	/**
	 * 
	 * @return <code>true</code> in case the request should be cancelled immediately.
	 */
	public boolean isCancellationRequested() {
		return this.cancellationRequested;
	}
	
	/**
	 * @return may return null in case no problem has occured which requires reporting.
	 */
	public Exception getFailureReason() {
		return this.failureReason;
	}
	
	/**
	 * @return in case the {@link StreamDataBuffer} is still in initialisation, return the stream length that is known so far.
	 */
	public long getRequestTotalStreamLength() {
		return requestTotalStreamLength;
	}
	/**
	 * @return in case the {@link StreamDataBuffer} is still in initialisation, return the number of bytes transferred so far.
	 */
	public long getRequestNumBytesTransferred() {
		return requestNumBytesTransferred;
	}
	/**
	 * @return the length of the content of the {@link FragmentedStreamDataBuffer}.
	 */
	public long getResponseTotalStreamLength() {
		return responseTotalStreamLength;
	}
	/**
	 * @return the number of bytes in the buffer.
	 */
	public long getResponseNumBytesInBuffer() {
		return responseNumBytesInBuffer;
	}



}
