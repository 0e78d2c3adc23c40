/*
 * Uploads a list of files to the server, one file-transfer request per file, sent through the
 * session's request table. The workload thread calls execute, which walks the files in order.
 * Other threads can meanwhile call cancelTransfer, poll getProgressSummary, or block in
 * getTransferResult and getErrorCause until execute ends. Those calls share the current file
 * index, the request table entry in flight, the cancel flag and the final state, all guarded by
 * this object's monitor.
 */
package de.welreren.psc.client.communication.transmissionprocessor;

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

/**
 * Uploads a List of files, one request per file, via a Request Table.
 */
public class StepFileUploadRequestJob
	extends AbstractRequestJob
	implements IDataTransferRequestJob,
			WorkloadTransmissionThread.IDiscreteWorkloadProcessorActivity{

	private static final ILogger logger = Logger.getLogger(StepFileUploadRequestJob.class);

	/**
	 * Parallel lists: the ID at index i belongs to the file at index i. The constructor checks
	 * their sizes match only when assertions are enabled.
	 */
	private final List<String> transferIDs;
	private final List<File> files;

	private boolean transferCancellingRequested;

	private IDataTransferRequestJob.TransferState transferState;
	private Throwable errorCause;
	/**
	 * Stays -1 until execute starts. It then holds the zero-based index of the file being sent.
	 * After a full loop it equals the number of files.
	 */
	private int transferNumber;
	/**
	 * Holds the entry for the file currently being exchanged. It is replaced for each file and
	 * stays set after the loop ends.
	 */
	private ClientRequestTable.RequestTableEntry requestTableEntry;

	public StepFileUploadRequestJob(List<String> transferIDs, List<File> files){
		assert(transferIDs.size() == files.size());
		this.transferIDs = transferIDs;
		this.files = files;

		// define some default values for the state of that dataTransferRequest
		this.transferCancellingRequested = false;
		this.transferState = TransferState.TRANSFER_IN_PROGRESS;
		this.errorCause = null;
		this.transferNumber = -1;

		this.requestTableEntry = null;
	}

	/**
	 * Synchronized so that readers never see a state paired with the cause from a different
	 * outcome.
	 */
	private synchronized void updateTransferState(TransferState newState, Throwable cause){
		this.transferState = newState;
		this.errorCause = cause;
	}

	@Override
	public synchronized void cancelTransfer() {
		this.transferCancellingRequested = true;
		if(this.requestTableEntry != null){
			this.requestTableEntry.cancel();
		}
	}

	@Override
	public synchronized UploadRequestJobProgressSummary getProgressSummary() {
		// There is no entry before the first file's request is acquired, so the summary gets null
		// progress.
		if(this.requestTableEntry != null){
			return new UploadRequestJobProgressSummary(this.transferNumber, this.transferIDs.size(), this.requestTableEntry.getProgressSummarySnapshot());
		}
		return new UploadRequestJobProgressSummary(this.transferNumber, this.transferIDs.size(), null);
	}

	@Override
	public synchronized IDataTransferRequestJob.TransferState getTransferResult() {
		// Returns once execute has reached requestProcessingHasTerminated in its finally block.
		waitUntilRequestIsProcessed(0);
		return this.transferState;
	}

	@Override
	public synchronized Throwable getErrorCause(){
		waitUntilRequestIsProcessed(0);
		return this.errorCause;
	}

	@Override
	public boolean execute(CommunicationSession communicationSession){

		boolean communicationErrorOccured = false;

		try {
			// No exchange was attempted, so false is returned and no communication error is
			// reported.
			if(communicationSession == null){
				// no CommunicationSession could be established - from now on we have already lost...
				updateTransferState(TransferState.TRANSFER_TERMINATED_WITH_ERROR, new EXNotLoggedInOrConnectionBroken());
				return communicationErrorOccured;
			}

			ClientRequestTable requestTable = communicationSession.getRequestTable();

			// The loop writes the field directly, so progress polls see the current file. With 3
			// files, while the second is sent, transferNumber is 1 and is shown as "2 of 3".
			for (this.transferNumber = 0; this.transferNumber < this.transferIDs.size(); this.transferNumber++) {

				final String transferID = this.transferIDs.get(this.transferNumber);
				final File file = this.files.get(this.transferNumber);

				LinkedHashMap<String, String> requestExtraHeaderFields = new LinkedHashMap<String, String>();
				requestExtraHeaderFields.put("TransferID", transferID); //$NON-NLS-1$
				requestExtraHeaderFields.put("Direction", "Upload"); //$NON-NLS-1$ //$NON-NLS-2$
				// Now ready to create the request...

				synchronized (this) {
					if(transferCancellingRequested){
						throw new SegmentExchangeSupervisor.ExSegmentExchangeCancelled();
					}
					this.requestTableEntry = requestTable.getNextFreeRequestEntry(RequestFamily.REQUEST_FAMILY_FileTransfer, requestExtraHeaderFields);
				}

				try {
					//write the file as request cargo:
					this.requestTableEntry.getRequest().initialise(file,false);

					// send and receive

					try {
						SegmentExchangeSupervisor.exchangeSegments(communicationSession, this.requestTableEntry);
					}catch(SegmentExchangeSupervisor.ExSegmentExchangeCancelled ex) {
						throw ex;
					} catch (SegmentExchangeProcessorPool.ExPrematureEndOfSegmentExchange ex) {
						communicationErrorOccured = true;
						throw ex;
					}

					assert(this.requestTableEntry.getResponse().getTotalStreamLength() == 0);	// we do not expect any payload in the response
				}finally{
					// always release the request table entry
					requestTable.requestCycleCompleted(this.requestTableEntry);
				}

			}

			// Reached only after every file has been exchanged. An empty list succeeds at once,
			// with transferNumber left at 0.
			updateTransferState(TransferState.TRANSFER_COMPLETED_SUCCESSFULLY, null);

		}catch(SegmentExchangeSupervisor.ExSegmentExchangeCancelled e) {
			updateTransferState(TransferState.TRANSFER_CANCELLED, e);
		} catch (Throwable e) { // catches errors like OutOfMemoryError just as normal Exceptions:
			updateTransferState(TransferState.TRANSFER_TERMINATED_WITH_ERROR, e);
		}finally{
			if(this.transferState != TransferState.TRANSFER_COMPLETED_SUCCESSFULLY){
				logger.warn("Upload Transfer ended with status " + this.transferState, this.errorCause); //$NON-NLS-1$
			}
			// Runs on every path, including the early return for a null session, so waiters in
			// getTransferResult never stay blocked.
			requestProcessingHasTerminated();
		}

		// True only when a segment exchange ended prematurely.
		return communicationErrorOccured;
	}

}
