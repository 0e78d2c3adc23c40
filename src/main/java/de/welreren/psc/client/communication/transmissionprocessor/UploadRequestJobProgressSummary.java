/*
 * Holds an immutable snapshot of an upload job's progress and turns it into text for a progress
 * display. It stores the zero-based index of the file being sent, the number of files and the
 * request table entry's snapshot, which may be null. getProgressMessage chooses a localized
 * message template from the server's last reported request status and fills it with NLS.bind.
 * isProgressBlocked tells the display whether the last segment exchange has not yet succeeded.
 */
package de.welreren.psc.client.communication.transmissionprocessor;

import de.welreren.psc.client.communication.IProgressProvidingRequestJob;
import de.welreren.psc.client.communication.Messages;
import de.welreren.psc.shared.message.RequestStatus;

import org.eclipse.osgi.util.NLS;

/**
 * Snapshot class that can be passed to the progress bars to display what's going
 * on in the communication layer.
 */
public class UploadRequestJobProgressSummary implements IProgressProvidingRequestJob.IProgressSummary{


	/**
	 * Number of bytes per displayed KB.
	 */
	private static final long KB_Bytes = 1024;
	
	/**
	 * Zero-based and -1 before the upload starts. Messages show it plus one.
	 */
	private final int transferNumber;
	private final int numTransfers;
	/**
	 * Null when no request table entry existed yet.
	 */
	private final ProgressSummarySnapshot progress;
	
	public UploadRequestJobProgressSummary(int transferNumber, int numTransfers, ProgressSummarySnapshot progress){
		this.transferNumber = transferNumber;
		this.numTransfers = numTransfers;
		this.progress = progress;
	}
	
	/**
	 * Binds durationString into the message as {0} and serverName as {1}.
	 */
	public String getTaskLabel(String durationString, String serverName) {
		return NLS.bind(Messages.getString("UploadRequestJobProgressSummary.Uploading_Files_01") , durationString, serverName); //$NON-NLS-1$ 
	}
	
	/**
	 * Chooses the message in this order: null progress gives the preparing text; a known server
	 * status chooses by status; otherwise the sending text is used unless response data has
	 * arrived.
	 */
	public String getProgressMessage(){
		String summary;
		if(progress != null){
			if(progress.getLastKnownServerSideRequestStatus() != null){
				switch(progress.getLastKnownServerSideRequestStatus()){
					// The sending template takes six arguments: the file number, the file count,
					// KB sent, KB in total, successful segments and total segments.
					case ReceivingRequestData: summary = NLS.bind(Messages.getString("UploadRequestJobProgressSummary.Sending_Request_KB_012345"), //$NON-NLS-1$
							new Object[] { new Integer(transferNumber+1), new Integer(numTransfers), getBytesInDisplayUnits(progress.getRequestNumBytesTransferred()), getBytesInDisplayUnits(progress.getRequestTotalStreamLength()), new Long(progress.getSegmentCountSuccess()), new Long(progress.getSegmentCountTotal()) });
					break;
					case WaitingForProcessor: summary = NLS.bind(Messages.getString("UploadRequestJobProgressSummary.Waiting_for_Server_0123"), //$NON-NLS-1$
							new Object[] { new Integer(transferNumber+1), new Integer(numTransfers), new Long(progress.getSegmentCountSuccess()), new Long(progress.getSegmentCountTotal()) });
					break;
					case InProgress: summary = NLS.bind(Messages.getString("UploadRequestJobProgressSummary.Waiting_for_Server_In_Progress_0123"), //$NON-NLS-1$
							new Object[] { new Integer(transferNumber+1), new Integer(numTransfers), new Long(progress.getSegmentCountSuccess()), new Long(progress.getSegmentCountTotal()) });
					break;
					case ResponseDataAvailable: summary = NLS.bind(Messages.getString("UploadRequestJobProgressSummary.Receiving_Response_KB_0123"), //$NON-NLS-1$
							new Object[] { new Integer(transferNumber+1), new Integer(numTransfers), new Long(progress.getSegmentCountSuccess()), new Long(progress.getSegmentCountTotal()) });
					break;
					case FailedDueToInternalServerError: summary = NLS.bind(Messages.getString("UploadRequestJobProgressSummary.Request_failed_0123"), //$NON-NLS-1$
							new Object[] { new Integer(transferNumber+1), new Integer(numTransfers), new Long(progress.getSegmentCountSuccess()), new Long(progress.getSegmentCountTotal()) });
					break;
					case Historic: {
						assert(false) : "The progress dialog should have been closed before the request has become historic"; //$NON-NLS-1$
						summary = NLS.bind(Messages.getString("UploadRequestJobProgressSummary.Historic_Request_0123"), //$NON-NLS-1$
								new Object[] { new Integer(transferNumber+1), new Integer(numTransfers), new Long(progress.getSegmentCountSuccess()), new Long(progress.getSegmentCountTotal()) });					
					}
					break;
					default:{
						assert(false);
						summary = "Unkown.";		// This should never appear! If Strings appear here it's a ProgrammingError.		// The message will be presented on disabled GUI elements, so no need to translate it. //$NON-NLS-1$
					} 
				}		
			}else if(progress.getResponseNumBytesInBuffer() > 0 || progress.getResponseTotalStreamLength() > 0){
				// A response body without a status header is treated as receiving a response.
				assert(false) : "Should never get here, because a body was received without a header containing ServerSideRequestStatus"; //$NON-NLS-1$
				summary = NLS.bind(Messages.getString("UploadRequestJobProgressSummary.Receiving_Response_KB_0123") //$NON-NLS-1$
						, new Object[] { new Integer(transferNumber+1), new Integer(numTransfers), new Long(progress.getSegmentCountSuccess()), new Long(progress.getSegmentCountTotal()) });
			}else{
				// With no status and no response data, the request is taken to be still sending.
				summary = NLS.bind(Messages.getString("UploadRequestJobProgressSummary.Sending_Request_KB_012345"), //$NON-NLS-1$
						new Object[] { new Integer(transferNumber+1), new Integer(numTransfers), getBytesInDisplayUnits(progress.getRequestNumBytesTransferred()), getBytesInDisplayUnits(progress.getRequestTotalStreamLength()), new Long(progress.getSegmentCountSuccess()), new Long(progress.getSegmentCountTotal()) });
			}
		}else{
			summary = Messages.getString("UploadRequestJobProgressSummary.Preparing_Uploads"); //$NON-NLS-1$
		}
		return summary;
	}
	
	/**
	 * Null progress means no exchange has started, which counts as blocked.
	 */
	public boolean isProgressBlocked(){
		if(progress != null){
			return !progress.isLastSegmentSuccessfullyExchanged();
		}else{
			return true;
		}
	}
	
	/**
	 * Returns "?" for negative counts and "0" for zero. Any count from 1 to 1024 bytes shows as
	 * "1", so small files never show 0 KB.
	 */
	static String getBytesInDisplayUnits(long numBytes){
		if(numBytes < 0){
			return "?"; //$NON-NLS-1$
		}else if(numBytes == 0){
			return "0"; //$NON-NLS-1$
		}else if(numBytes <= KB_Bytes){
			return Long.toString(1);
		}else{
			// Rounds half up: 1535 bytes gives (1535+512)/1024 = 1, and 1536 bytes gives 2048/1024
			// = 2.
			long numKB = (numBytes + (KB_Bytes / 2)) / KB_Bytes;
			return Long.toString(numKB);
		}
	}
}
