package de.welreren.psc.client.communication.transmissionprocessor;

import com.velrevia.lib.logging.ILogger;
import com.velrevia.lib.logging.Logger;

import de.welreren.psc.client.communication.transmissionprocessor.SegmentExchangeJob.SegmentExchangeJobStatus;
import de.welreren.psc.shared.message.RequestStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Pool of segment exchange processors for one server name. It caps busy processors at
 * ProcessorLimit and spaces out new requests after repeated failures.
 */
public class SegmentExchangeProcessorPool {
	
	public static class ExPrematureEndOfSegmentExchange extends java.lang.Exception {

		private static final long serialVersionUID = 1L;
		public ExPrematureEndOfSegmentExchange() { super(); }
		public ExPrematureEndOfSegmentExchange(String message) { super(message); }
	}
	
	/**
	 * Subclass of ExPrematureEndOfSegmentExchange, so a catch of the parent also catches these
	 * "give up completely" cases.
	 */
	public static class ExSegmentExchangeImpossible extends ExPrematureEndOfSegmentExchange {

		private static final long serialVersionUID = 1L;
		public ExSegmentExchangeImpossible() { super(); }
		public ExSegmentExchangeImpossible(String message) { super(message); }
	}
	
	private static final ILogger LOGGER = Logger.getLogger(SegmentExchangeProcessorPool.class);
	/**
	 * Shared by all pools, so processor IDs are unique process-wide. The first ID is 1.
	 */
	private static long maxSegmentExchangeProcessorID = 0;
	private static final long ProcessorLimit = 10;
	private static final long ClientPatience = 4000;
	private final String serverName;
	private final HashMap<SegmentExchangeProcessor,SegmentExchangeJob> processorOccupation;
	private final RequestLimiter requestLimiter;
	private boolean isDisposed;

	public SegmentExchangeProcessorPool(String serverName) {
		this.serverName = serverName;
		this.processorOccupation = new HashMap<SegmentExchangeProcessor, SegmentExchangeJob>();
		this.requestLimiter = new RequestLimiter();
		this.isDisposed = false;
	}

	/**
	 * This method performs all expected timeouts and dead server processor cases.
	 * 
	 * @param segmentExchangeJob
	 * @throws ExSegmentExchangeImpossible
	 */
	public void exchangeSegment(SegmentExchangeJob segmentExchangeJob) throws ExSegmentExchangeImpossible {	
		
		// Runs before a processor is taken, so throttling never holds a processor or the pool
		// lock.
		this.requestLimiter.doDelay();
		
		SegmentExchangeProcessor segmentExchangeProcessor = allocateFreeProcessor(segmentExchangeJob);
		assert(segmentExchangeProcessor != null);
		
		/*
		 * Wait for commencement of segment exchange. Give up quickly in case nothing happens quickly.
		 */
		long startTime = System.currentTimeMillis();
		long endOfTetherTime = startTime + ClientPatience;
		
		SegmentExchangeJobStatus segmentExchangeJobStatus = segmentExchangeJob.getSegmentExchangeJobStatus();
		// Phase one waits at most ClientPatience (4000 ms) in total. Each status change re-waits
		// only for the time left until endOfTetherTime, not a fresh 4000 ms.
		while(
				segmentExchangeJobStatus != SegmentExchangeJobStatus.Completed && 
				segmentExchangeJobStatus != SegmentExchangeJobStatus.FailedWithError){
			long remainingWaitTime;
			long currentTime = System.currentTimeMillis();
			remainingWaitTime = endOfTetherTime - currentTime;
			if(remainingWaitTime <= 0){
				break;
			}
			else{
				segmentExchangeJobStatus = segmentExchangeJob.waitForStatusChange(segmentExchangeJobStatus, remainingWaitTime);
			}
		}

		/*
		 * Wait until the server reports a segment header or the Segment Exchange Process makes at least some noteworthy progress.
		 */
		if(segmentExchangeJobStatus != SegmentExchangeJobStatus.Virgin){
			// Phase two has no overall deadline. It keeps waiting in 4000 ms slices as long as
			// each slice brings either a status change or a higher progress score. A slice with
			// neither ends the wait.
			while(
					segmentExchangeJobStatus == SegmentExchangeJobStatus.SendingRequest ||
					segmentExchangeJobStatus == SegmentExchangeJobStatus.ServerSegmentHeaderReceived
					){
				
				SegmentExchangeJobStatus oldSegmentExchangeJobStatus = segmentExchangeJobStatus;
				long oldScore = segmentExchangeJob.getProgressScore();
				segmentExchangeJobStatus = segmentExchangeJob.waitForStatusChange(segmentExchangeJobStatus, ClientPatience);
				
				if(oldSegmentExchangeJobStatus == segmentExchangeJobStatus){
					long newScore = segmentExchangeJob.getProgressScore();
					if(oldScore == newScore){
						LOGGER.debug("Segment exchange did not make noteworthy progress for " + ClientPatience + " milliseconds. Giving up.");
						break;
					}
				}
			}
		}
		else{
			// Did not manage to start the segment exchange. Looks like the segment exchange processor is dead.
			assert(false);
			// Still Virgin after 4000 ms means the processor never picked up the job, so it is
			// removed from the table and stopped rather than reused.
			LOGGER.warn("Segment Exchange Processor " + segmentExchangeProcessor.toString() + " did not even manage to start the segment exchange process within " + ClientPatience + "ms. Assuming Segment Exchange Processor thread died somehow.");
			
			// Kill the processor since it seems to be dead (no response for too long a time).
			killFaultyProcessor(segmentExchangeProcessor);
		}

		// The server header is only read in states that imply it has arrived. Other request
		// statuses fall through to the limiter update.
		if(segmentExchangeJobStatus == SegmentExchangeJobStatus.ServerSegmentHeaderReceived ||
				segmentExchangeJobStatus == SegmentExchangeJobStatus.Completed){
			// Check if we failed because of a reason we cannot do anything about and hence should give up completely.
			switch(segmentExchangeJob.getServerSegmentHeader().getRequestStatus()) {
				case FailedDueToInternalServerError:
					// Throwing here skips the limiter update below, so these outcomes leave the
					// failure count unchanged.
					throw new ExSegmentExchangeImpossible("The server reported this request as being \"FailedDueToInternalServerError\".");
				case Historic:
					throw new ExSegmentExchangeImpossible("The server reported this request as being \"Historic\" and is hence no longer able to provide " +
							"more information about it.");
			}
		}
		
		// Only Completed, Virgin and FailedWithError change the failure count. A job abandoned
		// while still sending or receiving leaves it as it was.
		requestLimiter.updateLimitInfoAfterSegmentExchangeAttempt(segmentExchangeJob);
	}
	
	// As this method is guaranteed to take the first entry for any free processor, this comes with an implicit algorithm to free up all but one Segment Exchange Processors.
	private synchronized SegmentExchangeProcessor allocateFreeProcessor(SegmentExchangeJob segmentExchangeJob) throws ExSegmentExchangeImpossible{
		
		// After dispose() every new exchange fails at once instead of starting processors that
		// nobody stops.
		if(isDisposed)
			throw new ExSegmentExchangeImpossible("SegmentExchangeProcessor Pool already disposed.");
		
		SegmentExchangeProcessor allocatedProcessor = null;

		// Update the allocation table based on the most recent SegmentExchangeJobStatus
		ArrayList<SegmentExchangeProcessor> freeProcessors = new ArrayList<SegmentExchangeProcessor>(this.processorOccupation.size());
		// Idle means no job, or a job in a terminal state. Which idle processor comes first
		// follows HashMap order, not creation order.
		for(Map.Entry<SegmentExchangeProcessor, SegmentExchangeJob> entry : this.processorOccupation.entrySet()){
			SegmentExchangeProcessor processor = entry.getKey();
			SegmentExchangeJob e = entry.getValue();
			if(e == null){
				// free/virginous
				freeProcessors.add(processor);
			}
			else{
				switch(e.getSegmentExchangeJobStatus()){
					case Completed:
					case FailedWithError:
						// terminally dead / free
						freeProcessors.add(processor);
						break;
					case Virgin:
					case SendingRequest:
						// Engaged and busy up to now, but the segment exchange has not been started yet and may still be in the queue.
						// Do not free the processor delivering the work for the currently active/used segment exchange job because the client is still busy transmitting the request.
						break;
					case ServerSegmentHeaderReceived:
						// Engaged. Do not free because client is waiting for messages.
						break;
				}
			}
		}
		
		// Free up obsolete SegmentExchangeProcessors
		for(int i = 0; i < freeProcessors.size(); i++){
			SegmentExchangeProcessor processor = freeProcessors.get(i);
			// Every idle processor is removed from the table. The kept one is put back with the
			// new job below, so at most one idle processor survives each call.
			if(i  == 0){ 
				// Use first unoccupied processor
				allocatedProcessor = processor;
			}
			else{
				// Terminate all but one of the unoccupied processors.
				processor.stopProcessor();
			}
			// update processorOccupation table
			processorOccupation.remove(processor);
		}

		if(allocatedProcessor == null){
			// Only busy processors remain in the table here, so this throws when 10 are busy and
			// none is idle.
			if(this.processorOccupation.size() >= ProcessorLimit)
				throw new ExSegmentExchangeImpossible("SegmentExchangeProcessor Limit exceeded " + ProcessorLimit); 

			allocatedProcessor = createNewSegmentExchangeProcessor();
		}

		// Recorded before the exchange starts, so a concurrent allocation already sees this
		// processor as taken.
		processorOccupation.put(allocatedProcessor, segmentExchangeJob);
		allocatedProcessor.exchangeSegment(segmentExchangeJob);
		
		return allocatedProcessor;
	}
	
	private synchronized void killFaultyProcessor(SegmentExchangeProcessor faultyProcessor){
		this.processorOccupation.remove(faultyProcessor);   // prepare to throw the thing away in the next instruction
		faultyProcessor.stopProcessor();
	}
	
	public synchronized void dispose(){ 
		this.isDisposed = true;
		// Stops every processor, busy or idle. Running jobs are not waited for.
		for(SegmentExchangeProcessor processor : this.processorOccupation.keySet()){
			processor.stopProcessor();
		}
		this.processorOccupation.clear();
	}
	
	private SegmentExchangeProcessor createNewSegmentExchangeProcessor(){
		SegmentExchangeProcessor segmentExchangeProcessor = 
			new SegmentExchangeProcessor(getNextFreeSegmentExchangeProcessorID(), this.serverName);
			
		return segmentExchangeProcessor;
	}
	
	private static synchronized long getNextFreeSegmentExchangeProcessorID(){
		maxSegmentExchangeProcessorID = maxSegmentExchangeProcessorID + 1;
		return  maxSegmentExchangeProcessorID;
	}
	
	private class RequestLimiter{
		public RequestLimiter(){
		}
		private long failedRequestsSinceLastSuccessfulRequest = 0;
		private long lastRequestTime;
		
		/**
		 * Virgin falls through and counts as a failure. SendingRequest and
		 * ServerSegmentHeaderReceived leave the counter as it is.
		 */
		public synchronized void updateLimitInfoAfterSegmentExchangeAttempt(SegmentExchangeJob segmentExchangeJob){
			SegmentExchangeJobStatus segmentExchangeJobStatus = segmentExchangeJob.getSegmentExchangeJobStatus();
			switch(segmentExchangeJobStatus){
				case Completed:
					this.failedRequestsSinceLastSuccessfulRequest = 0;
					break;
				case Virgin:
					assert(false);
					// counted as a failure
				case FailedWithError:
					if(this.failedRequestsSinceLastSuccessfulRequest == 0){
						this.failedRequestsSinceLastSuccessfulRequest = 1;
					} else {
						this.failedRequestsSinceLastSuccessfulRequest++;
					}
					break;
			}
		}

		/**
		 * Failures 0–1 give no delay, 2–10 give a 1000 ms spacing, and more than 10 give 10000 ms.
		 * Example: 3 failures, last request at t=0, now t=400, so it waits 600 ms and then
		 * lastRequestTime becomes 1000.
		 */
		public void doDelay(){			
			final long minRequestIntervalAfterFirstFailure   =  1000;  // 1 second  
			final long minRequestIntervalAfterSeveralFailure = 10000;  // 10 seconds
			
			final long minRequestInterval;
			if(failedRequestsSinceLastSuccessfulRequest <= 1){
				minRequestInterval = 0;
			} else if (failedRequestsSinceLastSuccessfulRequest <= 10){
				minRequestInterval = minRequestIntervalAfterFirstFailure;
			} else {
				minRequestInterval = minRequestIntervalAfterSeveralFailure;
			}
			assert(failedRequestsSinceLastSuccessfulRequest > 1) || (minRequestInterval == 0) : "lastRequestTime is not initialized correctly if this assertion fails."; 

			// Do the actual delaying:
			if(failedRequestsSinceLastSuccessfulRequest > 0){
				long currentTime = System.currentTimeMillis();
				if(minRequestInterval > 0){
					long waitTime = lastRequestTime + minRequestInterval - currentTime;
					if(waitTime > 0){
						// activate artificial delay
						try {
							Object object = new Object();
							synchronized (object){
								object.wait(waitTime);
							}
						} catch (InterruptedException e) {
							LOGGER.error("Unexpected InterruptedException:",e);
						}			
						lastRequestTime += minRequestInterval;
					} else {
						lastRequestTime = currentTime;
					}
				} else {
					// With exactly one failure this only records the time. The spacing for the
					// second failure is measured from it.
					lastRequestTime = currentTime;
				}
			}
		}
	}
}
