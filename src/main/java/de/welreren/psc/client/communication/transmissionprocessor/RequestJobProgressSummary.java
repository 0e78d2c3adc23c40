/*
 * Builds the localized progress texts for a single request job from a ProgressSummarySnapshot,
 * which may be null before any status has been taken. getProgressMessage chooses a message key by
 * the last server-side RequestStatus and fills it through NLS.bind. When no status is known, it
 * chooses by whether response bytes exist. isProgressBlocked reports a failed last segment
 * exchange. Unlike the download variant, the sending message shows request bytes in kilobytes
 * rather than transfer numbers.
 */
package de.welreren.psc.client.communication.transmissionprocessor;

import de.welreren.psc.client.communication.IProgressProvidingRequestJob;
import de.welreren.psc.client.communication.Messages;

import org.eclipse.osgi.util.NLS;

public class RequestJobProgressSummary implements IProgressProvidingRequestJob.IProgressSummary{

	private static final long KB_Bytes = 1024;

	private final ProgressSummarySnapshot progress;

	public RequestJobProgressSummary(ProgressSummarySnapshot progress){
		this.progress = progress;
	}

	public String getTaskLabel(String durationString, String serverName) {
        return NLS.bind(Messages.getString("RequestJobProgressMonitor.Contacting_Server_01"), //$NON-NLS-1$
        	new Object[] {durationString, serverName });
	}

	public String getProgressMessage() {
		final String summary;
		
		if(progress == null){
			summary = Messages.getString("RequestJobProgressSummary.Preparing_Request"); //$NON-NLS-1$
		}else if(progress.getLastKnownServerSideRequestStatus() != null){

			switch(progress.getLastKnownServerSideRequestStatus()){
				case ReceivingRequestData :
				// Upload phase: shows bytes sent and total request length in kilobytes, followed
				// by successful and total segments.
				summary = NLS.bind(Messages.getString("RequestJobProgressSummary.Sending_Request_KB_0123"),  //$NON-NLS-1$
						new Object[] { getBytesInDisplayUnits(progress.getRequestNumBytesTransferred()),
							getBytesInDisplayUnits(progress.getRequestTotalStreamLength()),
							Long.valueOf(progress.getSegmentCountSuccess()),
							Long.valueOf(progress.getSegmentCountTotal()) });
					break;
				case WaitingForProcessor :
					// While the server queues or processes the request, only segment counts are
					// known, so two arguments suffice.
					summary = NLS.bind(Messages.getString("RequestJobProgressSummary.Waiting_for_Server_01"),  //$NON-NLS-1$
					new Object[] { Long.valueOf(progress.getSegmentCountSuccess()),
								Long.valueOf(progress.getSegmentCountTotal()) });
					break;
				case InProgress:
					summary = NLS.bind(Messages.getString("RequestJobProgressSummary.Waiting_for_Server_In_Progress_01"),  //$NON-NLS-1$
					new Object[] { Long.valueOf(progress.getSegmentCountSuccess()),
								Long.valueOf(progress.getSegmentCountTotal()) });
					break;
				case ResponseDataAvailable:
					summary = NLS.bind( Messages.getString("RequestJobProgressSummary.Receiving_Response_KB_0123"), //$NON-NLS-1$
							new Object[] { getBytesInDisplayUnits(progress.getResponseNumBytesInBuffer()),
										getBytesInDisplayUnits(progress.getResponseTotalStreamLength()),
										Long.valueOf(progress.getSegmentCountSuccess()),
										Long.valueOf(progress.getSegmentCountTotal())});
						break;
				case FailedDueToInternalServerError:
					// Failure and historic states use fixed texts without arguments.
					summary = Messages.getString("RequestJobProgressSummary.Request_failed"); //$NON-NLS-1$
					break;		
				case Historic:
					assert(false) : "The progress dialog should have been closed before the request has become historic";
					summary = Messages.getString("RequestJobProgressSummary.Historic_Request"); //$NON-NLS-1$
					break;
				default:
					assert(false);
					summary = "Unkown."; //$NON-NLS-1$
			}
		}else if(progress.getResponseNumBytesInBuffer() > 0 || progress.getResponseTotalStreamLength() > 0){
			// A response body without a status header is unexpected; outside assertion mode the
			// response progress is still reported.
			assert(false): "Should never get here, because a body was received without a header containing ServerSideRequestStatus"; //$NON-NLS-1$
			summary = NLS.bind( Messages.getString("RequestJobProgressSummary.Receiving_Response_KB_0123"), //$NON-NLS-1$
					new Object[] { getBytesInDisplayUnits(progress.getResponseNumBytesInBuffer()),
								getBytesInDisplayUnits(progress.getResponseTotalStreamLength()),
								Long.valueOf(progress.getSegmentCountSuccess()),
								Long.valueOf(progress.getSegmentCountTotal())});
		}else{
			// Default before any status arrives: the request is taken to be still uploading.
			summary = NLS.bind(Messages.getString("RequestJobProgressSummary.Sending_Request_KB_0123"),  //$NON-NLS-1$
				new Object[] { getBytesInDisplayUnits(progress.getRequestNumBytesTransferred()),
							getBytesInDisplayUnits(progress.getRequestTotalStreamLength()),
							Long.valueOf(progress.getSegmentCountSuccess()),
							Long.valueOf(progress.getSegmentCountTotal()) });
		}
		
		return summary;
	}

	/**
	 * Returns true while no snapshot exists or while the snapshot's last-segment flag is false.
	 */
	public boolean isProgressBlocked() {
    	if (progress != null) {
    		return !progress.isLastSegmentSuccessfullyExchanged(); 
    	} else {
    		return true;
    	}
	}

	/**
	 * Same rounding as the download variant: 0 shows 0, 1 to 1024 bytes show 1, and 2560 bytes
	 * give (2560+512)/1024 = 3.
	 */
	static String getBytesInDisplayUnits(long numBytes) {
		if (numBytes < 0) {
			return "?"; //$NON-NLS-1$
		} else if(numBytes == 0) {
			return "0"; //$NON-NLS-1$
		} else if (numBytes <= KB_Bytes) {
			return "1"; //$NON-NLS-1$
		} else {
			return Long.toString((numBytes + KB_Bytes/2) / KB_Bytes);
		}
	}

}
