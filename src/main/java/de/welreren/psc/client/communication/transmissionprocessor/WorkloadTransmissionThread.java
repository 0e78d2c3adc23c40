package de.welreren.psc.client.communication.transmissionprocessor;

import com.velrevia.lib.codec.EXDecoderException;
import com.velrevia.lib.logging.ILogger;
import com.velrevia.lib.logging.Logger;

import de.welreren.lib.xml.encoding.XMLDecoder;
import de.welreren.psc.client.communication.ICancelableRequestJob;
import de.welreren.psc.client.communication.IDataTransferRequestJob;
import de.welreren.psc.client.communication.IProgressProvidingRequestJob;
import de.welreren.psc.client.communication.SegmentExchangeSupervisor;
import de.welreren.psc.shared.message.EOClientRequest;
import de.welreren.psc.shared.message.EOServerResponse;
import de.welreren.psc.shared.message.PSCAbstractMessageDataFactory;
import de.welreren.psc.shared.message.RequestFamily;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

/**
 * The <code>WorkloadTransmissionThread</code> runs a single daemon thread that executes the steps
 * enqueued to it, one after another, coordinating each request with the
 * {@link ControlAndUpdateEnquiryThread}.
 */
public final class WorkloadTransmissionThread implements Runnable {

	private static final ILogger logger = Logger.getLogger(WorkloadTransmissionThread.class);

	private static final String THREAD_NAME = "TransmissionProcessor - Workload"; //$NON-NLS-1$

	/**
	 * Shared by all StepRequestJobs. Steps run only on the worker thread, one at a time, so it is
	 * never used concurrently.
	 */
	private final XMLDecoder xmlDecoder = new XMLDecoder();

	private final ControlAndUpdateEnquiryThread controlAndUpdateEnquiryThread;

	private final PSCAbstractMessageDataFactory messageFactory;

	/**
	 * The queue and mainLoopStopInitiated are guarded by this object's lock. mainLoopStopped is
	 * written only by stepStopProcessor, which runs on the worker thread.
	 */
	private final LinkedList<IWorkloadProcessorStep> processorStepQueue;
	private boolean mainLoopStopInitiated;
	private boolean mainLoopStopped;

	public WorkloadTransmissionThread(String processorName,
			PSCAbstractMessageDataFactory messageFactory,
			ControlAndUpdateEnquiryThread controlAndUpdateEnquiryThread) {

		this.controlAndUpdateEnquiryThread = controlAndUpdateEnquiryThread;

		this.messageFactory = messageFactory;

		this.processorStepQueue = new LinkedList<IWorkloadProcessorStep>();
		this.mainLoopStopInitiated = false;
		this.mainLoopStopped = false;

		// Field initialisers, including stepNOP and stepStopProcessor, run before this constructor
		// body, so the started thread sees them set. As a daemon thread it does not keep the VM
		// alive.
		Thread t = new Thread(this, THREAD_NAME + " -- " + processorName); //$NON-NLS-1$
		t.setDaemon(true);
		t.start();
	}

	/**
	 * Used after a wakeup with an empty queue, so the loop simply re-checks the queue and the stop
	 * flag.
	 */
	private final IWorkloadProcessorStep stepNOP = new IWorkloadProcessorStep(){
		public void executeStep() {
			//do nothing.
		}
	};

	/**
	 * Stopping is itself a queued step, so it takes effect only after the step currently running
	 * has finished.
	 */
	private final IWorkloadProcessorStep stepStopProcessor = new IWorkloadProcessorStep(){
		public void executeStep() {
			mainLoopStopped = true;
		}
	};

	/**
	 * One standard request. requestTableEntryMonitor guards the entry between the worker thread
	 * and callers of cancelRequest and getProgressSummary.
	 */
	private class StepRequestJob extends StepAbstractStandardRequestJob implements IWorkloadProcessorStep, ICancelableRequestJob, IProgressProvidingRequestJob{

		private ClientRequestTable.RequestTableEntry requestTableEntry;
		private final Object requestTableEntryMonitor;

		public StepRequestJob(EOClientRequest request) {
			this.request = request;
			this.requestTableEntry = null;
			this.requestTableEntryMonitor = new Object();

		}

		public void executeStep() {
			// May return null. Then nothing is sent, response and the exception fields stay unset,
			// and finalize is still called with null.
			CommunicationSession communicationSession = controlAndUpdateEnquiryThread.approveStartOfWorkloadRequestWithNotificationFetch(this);
			try {
				if(communicationSession != null) {
					try{
						final ClientRequestTable requestTable = communicationSession.getRequestTable();
						synchronized (requestTableEntryMonitor) {

							// Acquired under the monitor so cancelRequest and getProgressSummary
							// see either null or the live entry.
							this.requestTableEntry = requestTable.getNextFreeRequestEntry(RequestFamily.REQUEST_FAMILY_StandardRequest, null);

						}

						try {

							//now write the encoded data as request cargo:
							RequestCoDec.encodeEOAsStream(this.request, this.requestTableEntry.getRequest());

							// send and receive
							SegmentExchangeSupervisor.exchangeSegments(communicationSession, this.requestTableEntry);

							// decode the response
							this.response = (EOServerResponse) RequestCoDec.decodeInputStream(this.requestTableEntry.getResponse().getContentAsStream(), xmlDecoder, messageFactory);
						}finally{
							// always release the request table entry
							requestTable.requestCycleCompleted(this.requestTableEntry);
						}
					}catch (IOException e) {
						this.ioException = e;
					} catch (EXDecoderException e) {
						this.exDecoderException = e;
					}catch(Exception e){ // catch any other exception in here.
						logger.error("EXEncoderException ", e);
						final IOException ioex = new IOException("EXEncoderException");
						ioex.initCause(e);
						this.ioException = ioex;
					}
				}
			} finally {
				// Runs on every path, including a null session and any exception.
				controlAndUpdateEnquiryThread.finalizeWorkloadRequestWithNotificationFetch(communicationSession, this);
			}
		}

		public void cancelRequest() {
			synchronized (requestTableEntryMonitor) {
				// Cancelling works only once an entry is held. Before that it just logs an error.
				if(this.requestTableEntry != null){
					this.requestTableEntry.cancel();
				}else{
					// this will mainly happen, when a request is cancelled before its execution has started
					assert(false);
					logger.error("cancelRequest() is currently not possible before Request is in process of execution."); //$NON-NLS-1$
				}
			}			
		}

		public IProgressSummary getProgressSummary() {
			synchronized (requestTableEntryMonitor) {
				if(this.requestTableEntry != null){
					return new RequestJobProgressSummary(this.requestTableEntry.getProgressSummarySnapshot());
				}else{
					// the execution of the request has not started yet
					return new RequestJobProgressSummary(null);
				}
			}			
		}


	}

	private class DiscreteWorkloadProcessorStep implements IWorkloadProcessorStep{

		private final IDiscreteWorkloadProcessorActivity activity;
		
		public DiscreteWorkloadProcessorStep(IDiscreteWorkloadProcessorActivity activity) {
			this.activity = activity;
		}

		public void executeStep() {
			// May return null. The activity still runs so it can record the failure, but feedback
			// is given only when a session exists.
			CommunicationSession communicationSession = controlAndUpdateEnquiryThread.approveStartOfDiscreteWorkloadRequestJob();
			boolean communicationErrorOccured = this.activity.execute(communicationSession);

			if(communicationSession != null){
				controlAndUpdateEnquiryThread.considerDiscreteWorkloadRequestJobFeedback(communicationSession, communicationErrorOccured);
			}
		}

	}

	public void run() {

		// The stop flag is checked once per iteration, after the previous step has returned.
		while(!this.mainLoopStopped){

			IWorkloadProcessorStep nextStep = null; 

			// wait monitor section. Get the next step to be executed. If none exist, wait for one.
			{
				synchronized (this) {
					if(!this.processorStepQueue.isEmpty()){
						nextStep = this.processorStepQueue.removeFirst();
					}else{
						try {
							// No loop around wait: a spurious wakeup or an interrupt just yields
							// one no-op iteration, and the interrupt status is discarded.
							wait();
						} catch (InterruptedException e) {
							// do nothing... 
						}

						// do nothing...
						nextStep = this.stepNOP;
					}
				}
			}

			// outside the monitor section!
			try{
				// execute the next step. Or nothing. It's up to the step to take care.
				nextStep.executeStep();
			}catch(Throwable th /* yes, catch really! otherwise the whole thread with all request could get lost... */){
				logger.error("TransmissionProcessor - Workload: An Exception was encountered within the " + this.getClass().getSimpleName() + " main-loop.", th);
			}

		}
	}


	public synchronized void stopProcessor(){
		// Idempotent: only the first call clears the queue and enqueues the stop step.
		if(this.mainLoopStopInitiated == false){
			this.mainLoopStopInitiated = true;
			// Pending steps are discarded and never executed.
			this.processorStepQueue.clear();
			this.processorStepQueue.add(this.stepStopProcessor);
			this.notifyAll();
		}
	}



	private synchronized void queueNewProcessorStep(IWorkloadProcessorStep newStep){
		// After a stop the step is dropped, so a job returned by the charge methods never runs.
		// The new Exception records the caller's stack in the log.
		if(mainLoopStopInitiated){
			logger.warn("Attempt to enque new control processor Steps after the processor has been taken out of service.", new Exception()); //$NON-NLS-1$
		}else{
			this.processorStepQueue.add(newStep);
			this.notifyAll();
		}
	}

	// Queues a standard request to be executed by the workload thread.
	public StepAbstractStandardRequestJob chargeRequest(EOClientRequest request){
		StepRequestJob newRequestJob = new StepRequestJob(request);

		this.queueNewProcessorStep(newRequestJob);

		return newRequestJob;
	}

	/**
	 * transferIDs and files must have equal length, one ID per file.
	 */
	public IDataTransferRequestJob chargeFileUploadRequest(List<String> transferIDs, List<File> files){

		StepFileUploadRequestJob newRequestJob = new StepFileUploadRequestJob(transferIDs,files);

		this.queueNewProcessorStep(new DiscreteWorkloadProcessorStep(newRequestJob));

		return newRequestJob;
	}

	public IDataTransferRequestJob chargeFileDownloadRequest(List<String> transferIDs, List<File> files){

		StepFileDownloadRequestJob newRequestJob = new StepFileDownloadRequestJob(transferIDs,files);

		this.queueNewProcessorStep(new DiscreteWorkloadProcessorStep(newRequestJob));

		return newRequestJob;
	}

	/**
	 * An activity to be executed as a discrete step in the {@link WorkloadTransmissionThread}.
	 */
	public static interface IDiscreteWorkloadProcessorActivity{

		/**
		 * @param communicationSession The Communication Session to be used, or <code>null</code> if none could be established.
		 * @return <code>true</code> if the segment exchange encountered a communication error.
		 */
		public boolean execute(CommunicationSession communicationSession);

	}

}
