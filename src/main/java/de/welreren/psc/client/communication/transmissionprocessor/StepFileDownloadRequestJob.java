/*
 * Downloads a list of files one after another over a communication session, each as a
 * file-transfer request carrying its transfer ID and a download direction, and copies each
 * response's content stream into the file at the same index. execute runs this loop and records
 * the final state and its cause. cancelTransfer, getProgressSummary and the result getters share
 * the job's lock with the step in the loop that checks for cancellation and takes a request entry.
 * The result getters call waitUntilRequestIsProcessed(0) before reading. execute returns true only
 * when a segment exchange ended prematurely.
 */
package de.welreren.psc.client.communication.transmissionprocessor;

import com.velrevia.lib.io.DataCopyHelper;
import com.velrevia.lib.logging.ILogger;
import com.velrevia.lib.logging.Logger;

import de.welreren.psc.client.communication.AbstractRequestJob;
import de.welreren.psc.client.communication.EXNotLoggedInOrConnectionBroken;
import de.welreren.psc.client.communication.IDataTransferRequestJob;
import de.welreren.psc.client.communication.SegmentExchangeSupervisor;
import de.welreren.psc.shared.message.RequestFamily;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;

public class StepFileDownloadRequestJob extends AbstractRequestJob implements IDataTransferRequestJob, WorkloadTransmissionThread.IDiscreteWorkloadProcessorActivity {

	private static final ILogger logger = Logger.getLogger(StepFileDownloadRequestJob.class);
	
	private final List<String> transferIDs; 
	private final List<File> files;
	private boolean transferCancellingRequested;
	private TransferState transferState;
	private Throwable errorCause;
	private int transferNumber;
	private ClientRequestTable.RequestTableEntry requestTableEntry;

	public StepFileDownloadRequestJob(List<String> transferIDs, List<File> files) {
		// transferIDs and files are paired by index, so both lists must have the same length.
		assert(transferIDs.size() == files.size());
		this.transferIDs = transferIDs;
		this.files = files;
		this.transferCancellingRequested = false;
		this.transferState = TransferState.TRANSFER_IN_PROGRESS;
		this.errorCause = null;
		// -1 means no transfer has started yet. execute sets it to each index in turn, and
		// getProgressSummary reports it.
		this.transferNumber = -1;
		this.requestTableEntry = null;
	}
	
	private synchronized void updateTransferState(TransferState newState, Throwable errorCause){
		this.transferState = newState;
		this.errorCause = errorCause;
	}
	
	public synchronized void cancelTransfer(){
		this.transferCancellingRequested = true;
		// A cancel that comes before any entry exists only sets the flag. The loop checks the flag
		// before it takes each new entry.
		if(this.requestTableEntry != null){
			this.requestTableEntry.cancel();
		}
	}
	
	public synchronized DownloadRequestJobProgressSummary getProgressSummary() {
		if(this.requestTableEntry != null){
			return new DownloadRequestJobProgressSummary(this.transferNumber, this.transferIDs.size(), requestTableEntry.getProgressSummarySnapshot());
		} else {
			return new DownloadRequestJobProgressSummary(this.transferNumber, this.transferIDs.size(), null);
		}
	}

	public synchronized TransferState getTransferResult() {
		this.waitUntilRequestIsProcessed(0);
		return this.transferState;
	}
	
	public synchronized Throwable getErrorCause() {
		this.waitUntilRequestIsProcessed(0);
		return this.errorCause;
	}

	public boolean execute(CommunicationSession communicationSession) {
		boolean communicationErrorOccured = false;
		try {
			if (communicationSession == null){
				updateTransferState(TransferState.TRANSFER_TERMINATED_WITH_ERROR, new EXNotLoggedInOrConnectionBroken());
			} else {						
				
				final ClientRequestTable requestTable = communicationSession.getRequestTable();
				
				// Example: with three IDs, transferNumber runs 0, 1, 2 and stays at 3 after all of
				// them succeed.
				for(this.transferNumber = 0; this.transferNumber < this.transferIDs.size(); this.transferNumber++){
					final String transferID = this.transferIDs.get(transferNumber);
					final File file = this.files.get(transferNumber);
					final LinkedHashMap<String,String> requestExtraHeaderFields = new LinkedHashMap<String,String>();
					requestExtraHeaderFields.put("TransferID", transferID);
					requestExtraHeaderFields.put("Direction", "Download");
					
					// The flag check and the entry assignment share the lock with cancelTransfer.
					// A cancel therefore either sees the new entry and cancels it, or is seen here
					// before the entry is taken.
					synchronized(this){
						if(this.transferCancellingRequested) throw new SegmentExchangeSupervisor.ExSegmentExchangeCancelled();
						this.requestTableEntry = requestTable.getNextFreeRequestEntry(RequestFamily.REQUEST_FAMILY_FileTransfer, requestExtraHeaderFields);
					}
					
					try{				
						requestTableEntry.getRequest().initialiseEmpty();
						
						try{
							SegmentExchangeSupervisor.exchangeSegments(communicationSession, requestTableEntry);
						} catch (SegmentExchangeSupervisor.ExSegmentExchangeCancelled e) {
							// Cancellation is rethrown without setting communicationErrorOccured,
							// so execute returns false when a transfer is cancelled.
							throw e; // Propagate, don't set flag
						} catch (SegmentExchangeProcessorPool.ExPrematureEndOfSegmentExchange e) {
							// Unexpected error: The connection broke.
							communicationErrorOccured = true;
							throw e; // Propagate the error.
						}
						
						DataCopyHelper.copyFile(requestTableEntry.getResponse().getContentAsStream(), file);
					} finally {
						// The entry is handed back to the table even when the exchange or the file
						// copy throws.
						requestTable.requestCycleCompleted(requestTableEntry);
					}
					
				}
				
				updateTransferState(TransferState.TRANSFER_COMPLETED_SUCCESSFULLY, null);
			}

		} catch (SegmentExchangeSupervisor.ExSegmentExchangeCancelled e) {
			updateTransferState(TransferState.TRANSFER_CANCELLED, e);
		} catch (Throwable e) {
			updateTransferState(TransferState.TRANSFER_TERMINATED_WITH_ERROR, e);
		} finally {
			// Every path sets the state before this runs: the success line or one of the catches.
			// Only endings other than success are logged, together with their cause.
			if(this.transferState != TransferState.TRANSFER_COMPLETED_SUCCESSFULLY){
				logger.warn("Download Transfer ended with status " + this.transferState, this.errorCause);				
			}
			
			// This runs on every path, including cancellation and errors.
			requestProcessingHasTerminated();
		}
		return communicationErrorOccured;
	}
}
