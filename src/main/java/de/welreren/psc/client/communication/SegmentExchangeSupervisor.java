/*
 * Drives one client request through a series of segment exchanges with the server. It first
 * uploads the request stream in chunks of at most 48 KiB, then downloads the response in chunks of
 * at most 128 KiB until the response buffer is full. Each exchange builds a ClientSegmentHeader
 * naming the byte ranges to send and to ask for, wraps it with both buffers in a
 * SegmentExchangeJob, hands it to the session's processor pool and reads the job's status once the
 * pool call returns. Before every exchange and once at the end, the total and successful exchange
 * counts and the latest server-side status go to the request's progress status, whose answer also
 * serves as the cancel check.
 */
package de.welreren.psc.client.communication;

import com.velrevia.lib.java.tuples.Tuple;
import com.velrevia.lib.logging.ILogger;
import com.velrevia.lib.logging.Logger;

import de.welreren.psc.client.communication.transmissionprocessor.ClientRequestTable;
import de.welreren.psc.client.communication.transmissionprocessor.CommunicationSession;
import de.welreren.psc.client.communication.transmissionprocessor.RequestProgressStatus;
import de.welreren.psc.client.communication.transmissionprocessor.SegmentExchangeJob;
import de.welreren.psc.client.communication.transmissionprocessor.SegmentExchangeProcessorPool;
import de.welreren.psc.shared.message.ClientSegmentHeader;
import de.welreren.psc.shared.message.FragmentedStreamDataBuffer;
import de.welreren.psc.shared.message.RequestID;
import de.welreren.psc.shared.message.RequestStatus;
import de.welreren.psc.shared.message.ServerSegmentHeader;
import de.welreren.psc.shared.message.StreamDataBuffer;

import java.util.Set;

public class SegmentExchangeSupervisor {
	
	/**
	 * Subclass of the premature-end exception, so it passes through the same throws clauses and is
	 * recorded as failureReason like any other premature end.
	 */
	public static class ExSegmentExchangeCancelled extends SegmentExchangeProcessorPool.ExPrematureEndOfSegmentExchange {
		private static final long serialVersionUID = 1L;

		public ExSegmentExchangeCancelled() {
			super();
		}

		public ExSegmentExchangeCancelled(String message) {
			super(message);
		}
		
	}

	private static final ILogger LOGGER = Logger.getLogger(SegmentExchangeSupervisor.class);

	/**
	 * A fresh supervisor is made per call, so the counters and the previous job never carry over
	 * between requests.
	 */
	public static void exchangeSegments(
			CommunicationSession communicationSession,
			ClientRequestTable.RequestTableEntry requestEntry) throws SegmentExchangeProcessorPool.ExPrematureEndOfSegmentExchange {
		SegmentExchangeSupervisor segmentExchangeSupervisor = new SegmentExchangeSupervisor(communicationSession, requestEntry);
		segmentExchangeSupervisor.exchangeSegments();
		
	}

	/**
	 * 49152 bytes of request data are sent per segment, and up to 131072 response bytes are asked
	 * for per segment.
	 */
	private final static long maxRequestBytes = 48 * 1024;

	private final static long maxResponseBytes = 128 * 1024;

	private final CommunicationSession communicationSession;

	private final ClientRequestTable.RequestTableEntry requestEntry;

	private final RequestProgressStatus progressStatus;

	private int segmentCountTotal;

	private int segmentCountSuccess;

	private RequestStatus serverSideRequestStatus;

	private SegmentExchangeProcessorPool.ExPrematureEndOfSegmentExchange failureReason;

	private SegmentExchangeJob previousSegmentExchangeJob;

	
	
	private SegmentExchangeSupervisor(
			CommunicationSession urlConnectionPreprocessor,
			ClientRequestTable.RequestTableEntry requestEntry) {
		this.communicationSession = urlConnectionPreprocessor;
		this.requestEntry = requestEntry;
		this.progressStatus = requestEntry.getProgressStatus();
		this.segmentCountTotal = 0;
		this.segmentCountSuccess = 0;
		this.serverSideRequestStatus = null;
		this.failureReason = null;
		this.previousSegmentExchangeJob = null;
	}

	public void exchangeSegments() throws SegmentExchangeProcessorPool.ExPrematureEndOfSegmentExchange {
		try {
			StreamDataBuffer request = this.requestEntry.getRequest();
			
			// Read only once, so every segment of this request carries the same active-request
			// information.
			final Tuple<RequestID, Set<RequestID>> activeRequestInfo = this.requestEntry.getRequestTable().getActiveRequestInfo();
		
			// The upload continues while no segment has been sent yet, while the last exchange did
			// not complete, or while the server still reports ReceivingRequestData.
			while (
					(this.previousSegmentExchangeJob == null) 
					||
					(this.previousSegmentExchangeJob.getSegmentExchangeJobStatus() != SegmentExchangeJob.SegmentExchangeJobStatus.Completed)
					|| 
					(this.previousSegmentExchangeJob.getServerSegmentHeader().getRequestStatus() == RequestStatus.ReceivingRequestData)
					) 
			{
	
				final long requestBytesStartIndex;
				final long requestBytesSegmentLength;
				
				if (this.previousSegmentExchangeJob == null) {
					/*
					 * No segment has been exchanged yet -> send the next segment
					 */
					requestBytesStartIndex = request.getMark() + 1;
					requestBytesSegmentLength = request.getAvailable(requestBytesStartIndex, maxRequestBytes);
				}
				else if (this.previousSegmentExchangeJob.getSegmentExchangeJobStatus() == SegmentExchangeJob.SegmentExchangeJobStatus.Completed) {
					// The previous segment exchange completed, but the server
					// still expects request data
					
					// adapt the range of request stream bytes sent to the server
					// correspondingly.
					
					final ServerSegmentHeader serverSegmentHeader = this.previousSegmentExchangeJob.getServerSegmentHeader(); 
					
					long missingBytesStartIndex = serverSegmentHeader.getRequestBytesMissingBytesStartIndex();
					
					// A reported start equal to the next unsent byte is treated like no report,
					// because the normal next segment covers it.
					if (missingBytesStartIndex == -1 || missingBytesStartIndex == request.getMark() + 1) {
						/*
						 * no usable missing bytes information was reported;
						 * 
						 * just send the next segment
						 */
						requestBytesStartIndex = request.getMark() + 1;
						requestBytesSegmentLength = request.getAvailable(requestBytesStartIndex, maxRequestBytes);
					}
					else {
						/*
						 * We have a concrete indication which part of the request exactly has been missing
						 */
						requestBytesStartIndex = missingBytesStartIndex;
						requestBytesSegmentLength = Math.min(maxRequestBytes, serverSegmentHeader.getRequestBytesMissingBytesLength());
					}
				}
				else {
					// The previous segment exchange did not complete. Try again
					// sending the next segment.
					requestBytesStartIndex = request.getMark() + 1;
					requestBytesSegmentLength = request.getAvailable(requestBytesStartIndex, maxRequestBytes);
				}
				
				// The mark only moves forward: a resend ending at or below it leaves it unchanged,
				// while a new segment moves it to its last byte. A zero length leaves the mark
				// untouched.
				if (requestBytesSegmentLength > 0) {
					final long indexOflastByte = requestBytesStartIndex + requestBytesSegmentLength - 1;
					if (request.getMark() < indexOflastByte) {
						request.setMark(indexOflastByte);
					}
				}
				
				// During the upload the response start is -1, and the server may return up to 128
				// KiB of response bytes.
				ClientSegmentHeader clientSegmentHeader = new ClientSegmentHeader(
						this.requestEntry.getRequestID(),
						this.requestEntry.getRequestFamily(),
						activeRequestInfo.getT1(), 
						activeRequestInfo.getT2(), 
						requestBytesStartIndex,
						requestBytesSegmentLength,
						this.requestEntry.getRequest().getTotalStreamLength(),
						-1,
						maxResponseBytes,
						requestEntry.getRequestExtraHeaderFields()
						);
	
				this.exchangeSegment(clientSegmentHeader);
			}
			
			/*
			 * This loop tries to download the response
			 * if the response is not yet complete
			 */
			
			while(!this.requestEntry.getResponse().isBrimming() ) {
				final long responseBytesMissingBytesStartIndex;
				final long responseBytesMaxSegmentBytes;
				
				final FragmentedStreamDataBuffer.MissingBytesInfo missingBytesInfo = this.requestEntry.getResponse().getMissingBytesInfo();
				if (-1L == missingBytesInfo.getStartIndex()) {
					if (this.requestEntry.getResponse().isBrimming()) {
						// this is ok, response is just complete
						
						return;
					}
					else {
						// No gap is known but the buffer is not full. After logging, the code asks
						// for a full segment with start -1; the assertion only fires when
						// assertions are enabled.
						LOGGER.error("The client has detected that he has not yet received the complete response, but can not tell which bytes are missing?");	//$NON-NLS-1$
						assert false;
						
						responseBytesMissingBytesStartIndex = -1;
						responseBytesMaxSegmentBytes = maxResponseBytes;
					}
				}
				else {
					responseBytesMissingBytesStartIndex = missingBytesInfo.getStartIndex();
					
					// An extent of -1, or one at or above the cap, asks for 131072 bytes; a
					// smaller gap asks for exactly its size, so an extent of 5000 asks for 5000.
					if (missingBytesInfo.getExtent() == -1) {
						responseBytesMaxSegmentBytes = maxResponseBytes;
					}
					else if (missingBytesInfo.getExtent() >= maxResponseBytes) {
						responseBytesMaxSegmentBytes = maxResponseBytes;
					}
					else {
						responseBytesMaxSegmentBytes = missingBytesInfo.getExtent();
					}
				}
				
				final ClientSegmentHeader clientSegmentHeader = new ClientSegmentHeader(
						this.requestEntry.getRequestID(), 
						this.requestEntry.getRequestFamily(),
						activeRequestInfo.getT1(),
						activeRequestInfo.getT2(),
						0,	// requestBytesStartIndex
						0,	// requestBytesMaxSegmentBytes
						this.requestEntry.getRequest().getTotalStreamLength(), 
						responseBytesMissingBytesStartIndex, 
						responseBytesMaxSegmentBytes,
						requestEntry.getRequestExtraHeaderFields()
						);
				
				this.exchangeSegment(clientSegmentHeader);
			}
		}
		catch(final SegmentExchangeProcessorPool.ExPrematureEndOfSegmentExchange e) {
			// The reason is recorded before rethrowing so that the final report in finally carries
			// it.
			this.failureReason = e;
			throw e;
		}
		finally {
			// Runs on success and on failure alike, with the final counts; its return value is
			// ignored here.
			this.progressStatus.updateRequestProgressStatus(
				 this.segmentCountTotal, 
				 this.segmentCountSuccess, 
				 this.serverSideRequestStatus, 
				 this.failureReason);
		}
	}

	
	private void exchangeSegment(ClientSegmentHeader clientSegmentHeader) throws SegmentExchangeProcessorPool.ExSegmentExchangeImpossible, ExSegmentExchangeCancelled {		

		// A true result counts as a cancel: no job is built, and the exchange stops with
		// ExSegmentExchangeCancelled. The reported counts are those from before this segment.
		if (this.progressStatus.updateRequestProgressStatus(
				 this.segmentCountTotal, 
				 this.segmentCountSuccess,
				 this.serverSideRequestStatus,	
				 this.failureReason)) {
			throw new ExSegmentExchangeCancelled();
		}
		
		
		final SegmentExchangeJob segmentExchangeJob = new SegmentExchangeJob(
				this.communicationSession.getUrl(), 
				clientSegmentHeader, 
				requestEntry.getRequest(),
				requestEntry.getResponse());
		
		
		// Stored before the pool call, so the upload loop sees this job even when its exchange did
		// not complete.
		this.previousSegmentExchangeJob = segmentExchangeJob;
		
		this.communicationSession.getSegmentExchangeProcessorPool().exchangeSegment(segmentExchangeJob);
		
		this.segmentCountTotal ++;
		SegmentExchangeJob.SegmentExchangeJobStatus segmentExchangeJobStatus = segmentExchangeJob.getSegmentExchangeJobStatus();
		if (segmentExchangeJobStatus == SegmentExchangeJob.SegmentExchangeJobStatus.Completed) {
			this.segmentCountSuccess ++;
		}

		// Check whether we can get the response status
		if (segmentExchangeJobStatus == SegmentExchangeJob.SegmentExchangeJobStatus.Completed || segmentExchangeJobStatus == SegmentExchangeJob.SegmentExchangeJobStatus.ServerSegmentHeaderReceived) {	
			ServerSegmentHeader serverSegmentHeader = segmentExchangeJob.getServerSegmentHeader();
			if (serverSegmentHeader != null) {
				RequestStatus requestStatus = serverSegmentHeader.getRequestStatus();
				if (requestStatus != null) { 
					this.serverSideRequestStatus = requestStatus;
				}
				else {
					assert false;
				}
			}
			else {
				assert false;
			}
		}
	}


}
