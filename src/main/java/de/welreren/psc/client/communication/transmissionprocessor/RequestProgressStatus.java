/*
 * Holds the progress of one request, shared between the thread reporting transfer results and
 * readers such as progress displays. Every method synchronizes on the instance, so getStatus
 * copies a consistent set of values into a ProgressSummarySnapshot.
 */
package de.welreren.psc.client.communication.transmissionprocessor;

import de.welreren.psc.shared.message.RequestStatus;

public class RequestProgressStatus {
	
	private RequestStatus lastKnownServerSideRequestStatus = null;
	private int segmentCountTotal = 0;
	private int segmentCountSuccess = 0;
	private boolean lastSegmentSuccessfullyExchanged = false;
	
	private boolean cancellationRequested = false;

	private Exception failureReason = null;

	

	
	/**
	 * @return cancellationRequested
	 */
	public synchronized boolean updateRequestProgressStatus(int p_segmentCountTotal,
																					int p_segmentCountSuccess,
																					RequestStatus serverSideRequestStatus,
																					Exception p_failureReason) {
		// The success flag is recomputed only when the total grew, e.g. 3/3 to 4/4 sets true, 3/3
		// to 4/3 sets false, and 3/3 to 3/3 keeps it.
		if(this.segmentCountTotal < p_segmentCountTotal){
			if(this.segmentCountSuccess < p_segmentCountSuccess){
				lastSegmentSuccessfullyExchanged = true;
			}else {
				lastSegmentSuccessfullyExchanged = false;
			}
		}else{//segmentCountTotal unchanged, connectionError can persist
		}
		this.segmentCountTotal = p_segmentCountTotal;
		this.segmentCountSuccess = p_segmentCountSuccess;
		
		
		this.lastKnownServerSideRequestStatus = serverSideRequestStatus;
		this.failureReason = p_failureReason;
		
		// Returning the cancel flag lets the reporting thread see a cancel on each update.
		return cancellationRequested;
	}

	public synchronized void cancel() {
		this.cancellationRequested = true;
	}
	
	public synchronized void getStatus(ProgressSummarySnapshot progressSummarySnapshot){
		progressSummarySnapshot.initialize(this, 
											this.lastKnownServerSideRequestStatus, 
											this.segmentCountTotal, 
											this.segmentCountSuccess, 
											this.lastSegmentSuccessfullyExchanged, 
											this.cancellationRequested, 
											this.failureReason);
	}

}
