/*
 * Builds the localized progress texts shown while one download transfer out of a sequence runs,
 * from a ProgressSummarySnapshot that may be null before any status exists. getProgressMessage
 * picks a message key from the last server-side RequestStatus. When no status is known yet, it
 * picks by whether response bytes exist, then fills the key through NLS.bind. isProgressBlocked
 * reports a failed last segment exchange.
 */
package de.welreren.psc.client.communication.transmissionprocessor;

import de.welreren.psc.client.communication.IProgressProvidingRequestJob;
import de.welreren.psc.client.communication.Messages;

import org.eclipse.osgi.util.NLS;

public class DownloadRequestJobProgressSummary implements IProgressProvidingRequestJob.IProgressSummary{

	/**
	 * Bytes per displayed kilobyte, used as divisor and rounding base in getBytesInDisplayUnits.
	 */
	private static final long KB_Bytes = 1024;

	/**
	 * Zero-based index of this transfer; messages show it plus one, so index 0 of 3 reads as
	 * transfer 1 of 3.
	 */
	private final int transferNumber;
	private final int numTransfers;
	private final ProgressSummarySnapshot progress;

	public DownloadRequestJobProgressSummary(int transferNumber, int numTransfers, ProgressSummarySnapshot progress){
		this.transferNumber = transferNumber;
		this.numTransfers = numTransfers;
		this.progress = progress;
	}

	public String getTaskLabel(String durationString, String serverName) {
        return NLS.bind(Messages.getString("DownloadRequestJobProgressSummary.Downloading_Files_01"), //$NON-NLS-1$
        	new Object[] {durationString, serverName });
	}

	public String getProgressMessage() {
		final String summary;
		
		// A null snapshot means no status has been taken yet, so a fixed preparing text without
		// numbers is shown.
		if (progress == null) {
			summary = Messages.getString("DownloadRequestJobProgressSummary.Preparing_Downloads"); //$NON-NLS-1$

		} else if(progress.getLastKnownServerSideRequestStatus() != null){

			// Each status has its own message key; all but ResponseDataAvailable fill four slots:
			// transfer number, transfer count, successful segments and total segments.
			switch(progress.getLastKnownServerSideRequestStatus()){
				case ReceivingRequestData :
					summary = NLS.bind(Messages.getString("DownloadRequestJobProgressSummary.Sending_Request_KB_0123"),  //$NON-NLS-1$
						new Object[] { Integer.valueOf(this.transferNumber+1),
									Integer.valueOf(this.numTransfers),
									Long.valueOf(progress.getSegmentCountSuccess()),
									Long.valueOf(progress.getSegmentCountTotal()) });
					break;
				case WaitingForProcessor:
					summary = NLS.bind(Messages.getString("DownloadRequestJobProgressSummary.Waiting_for_Server_0123"),  //$NON-NLS-1$
						new Object[] { Integer.valueOf(this.transferNumber+1),
									Integer.valueOf(this.numTransfers),
									Long.valueOf(progress.getSegmentCountSuccess()),
									Long.valueOf(progress.getSegmentCountTotal()) });
					break;
				case InProgress:
					summary = NLS.bind(Messages.getString("DownloadRequestJobProgressSummary.Waiting_for_Server_In_Progress_0123"),  //$NON-NLS-1$
						new Object[] { Integer.valueOf(this.transferNumber+1),
									Integer.valueOf(this.numTransfers),
									Long.valueOf(progress.getSegmentCountSuccess()),
									Long.valueOf(progress.getSegmentCountTotal()) });
					break;
				// Only this case adds buffered and total response size in kilobytes, giving six
				// arguments.
				case ResponseDataAvailable:
					summary = NLS.bind( Messages.getString("DownloadRequestJobProgressSummary.Receiving_Response_KB_012345"), //$NON-NLS-1$
							new Object[] { Integer.valueOf(this.transferNumber+1),
										Integer.valueOf(this.numTransfers),
										getBytesInDisplayUnits(progress.getResponseNumBytesInBuffer()),
										getBytesInDisplayUnits(progress.getResponseTotalStreamLength()),
										Long.valueOf(progress.getSegmentCountSuccess()),
										Long.valueOf(progress.getSegmentCountTotal())});
						break;
				case FailedDueToInternalServerError:
					summary = NLS.bind(Messages.getString("DownloadRequestJobProgressSummary.Request_failed_0123"),  //$NON-NLS-1$
						new Object[] {Integer.valueOf(this.transferNumber+1),
            						Integer.valueOf(this.numTransfers),
            						Long.valueOf(progress.getSegmentCountSuccess()),
            						Long.valueOf(progress.getSegmentCountTotal())});
					break;		
				case Historic:
					// The assertion fires only when assertions are enabled; otherwise the historic
					// message is still built and returned.
					assert(false) : "The progress dialog should have been closed before the request has become historic";
					summary = NLS.bind(Messages.getString("DownloadRequestJobProgressSummary.Historic_Request_0123"),  //$NON-NLS-1$
						new Object[] { Integer.valueOf(this.transferNumber+1),
 									Integer.valueOf(this.numTransfers),
 									Long.valueOf(progress.getSegmentCountSuccess()),
									Long.valueOf(progress.getSegmentCountTotal()) });
					break;
				default:
					assert(false);
					summary = "Unkown."; //$NON-NLS-1$
			}
		}else if(progress.getResponseNumBytesInBuffer() > 0 || progress.getResponseTotalStreamLength() > 0){
			// A response body without a status is unexpected, but outside assertion mode the
			// received bytes are still reported.
			assert(false): "Should never get here, because a body was received without a header containing ServerSideRequestStatus"; //$NON-NLS-1$
			summary = NLS.bind( Messages.getString("DownloadRequestJobProgressSummary.Receiving_Response_KB_012345"), //$NON-NLS-1$
					new Object[] {Integer.valueOf(this.transferNumber+1),
								Integer.valueOf(this.numTransfers),
								getBytesInDisplayUnits(progress.getResponseNumBytesInBuffer()),
								getBytesInDisplayUnits(progress.getResponseTotalStreamLength()),
								Long.valueOf(progress.getSegmentCountSuccess()),
								Long.valueOf(progress.getSegmentCountTotal())});
		}else{
			// With no status and no response bytes, the request is taken to be still sending.
			summary = NLS.bind(Messages.getString("DownloadRequestJobProgressSummary.Sending_Request_KB_0123"),  //$NON-NLS-1$
				new Object[] {Integer.valueOf(this.transferNumber+1),
            						Integer.valueOf(this.numTransfers),
            						Long.valueOf(progress.getSegmentCountSuccess()),
            						Long.valueOf(progress.getSegmentCountTotal())});
		}
		
		return summary;
	}

	
    /**
     * Blocked while no snapshot exists or when the last segment exchange ended in a transmission
     * failure.
     */
    public boolean isProgressBlocked() {
    	if (progress != null) {
    		return !progress.isLastSegmentSuccessfullyExchanged(); 
    	} else {
    		return true;
    	}
    }

	/**
	 * Rounds bytes to the nearest kilobyte: negative gives a question mark, zero gives 0, and 1 to
	 * 1024 bytes give 1, so small non-empty data never shows as 0.
	 */
	static String getBytesInDisplayUnits(long numBytes){
		if(numBytes<0) return "?"; //$NON-NLS-1$
		if(numBytes==0) return "0"; //$NON-NLS-1$
		if(numBytes<=KB_Bytes) return "1"; //$NON-NLS-1$
		// Adding half a kilobyte before integer division rounds to nearest, e.g. 1536 gives
		// (1536+512)/1024 = 2 and 1535 gives 2047/1024 = 1.
		return Long.toString((numBytes+KB_Bytes/2)/KB_Bytes);
	}
}
