/*
 * Runs one daemon thread per server that performs all control work for a connection in order:
 * two-phase login, logout, snoop, approval and completion of workload requests, and notification
 * fetches that are either periodic or triggered by a newer serial. Other threads wrap their work
 * as step objects and append them to a queue under this object's monitor. run() takes one step at
 * a time and executes it outside the lock. Connection state, the session, the serial counters and
 * the pending-job fields are therefore changed by step bodies that all run on the loop thread.
 * Workload callers block until the loop approves them with the current session, then report back
 * through a finalize step that checks the session is still the same before it touches state. When
 * nothing is queued, the loop sleeps until the enquiry interval ends or a new step arrives.
 */
package de.welreren.psc.client.communication.transmissionprocessor;

import com.velrevia.lib.codec.EXDecoderException;
import com.velrevia.lib.concurrent.Future;
import com.velrevia.lib.logging.ILogger;
import com.velrevia.lib.logging.Logger;

import de.welreren.lib.util.PasswordEncoder2;
import de.welreren.lib.xml.encoding.EOGenericMessage;
import de.welreren.lib.xml.encoding.XMLDecoder;
import de.welreren.psc.client.PSCApplicationIdentifier;
import de.welreren.psc.client.PSCClientLicenseInfo;
import de.welreren.psc.client.communication.EXNotLoggedInOrConnectionBroken;
import de.welreren.psc.client.communication.IRequestJob;
import de.welreren.psc.client.communication.ISnoopRequestJob;
import de.welreren.psc.client.communication.PSCAuthenticator;
import de.welreren.psc.shared.message.EOClientRequest;
import de.welreren.psc.shared.message.EOLoginResponse;
import de.welreren.psc.shared.message.EONotificationPacket;
import de.welreren.psc.shared.message.EOServerResponse;
import de.welreren.psc.shared.message.PSCAbstractMessageDataFactory;

import java.io.IOException;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.util.LinkedList;

/** 
 * The ControlAndUpdateEnquiryThread is responsible to execute the following jobs:
 * 		- Control
 * 			- Login/Logout/Snoop
 * 		- Update, Regular or Triggered
 * 			- Modification will be reported to the Consumer
 * The Enquiries and the Fetches of the notifications are also initiated by this Thread.
 */
public final class ControlAndUpdateEnquiryThread implements Runnable {
	private static final ILogger logger = Logger.getLogger(ControlAndUpdateEnquiryThread.class);
	private static final String THREAD_NAME = "TransmissionProcessor - Control";
	
	/**
	 * Sentinel meaning "no timed wake-up": when the wait due date stays at this value, run() waits
	 * without a timeout until a step is queued.
	 */
	private static final long MaxDueDate = Long.MAX_VALUE;

	private final XMLDecoder xmlDecoder;

	private final String serverName;
	private URL serverURL;
	private CommunicationSession communicationSession; // null, if connectionState is DISCONNECTED

	private ConnectionState connectionState;
	
	private boolean sendEnquiries; // Permission to send notification EnquiryRequests
	/**
	 * Milliseconds, because run() adds it to a System.currentTimeMillis() timestamp. It is changed
	 * only through a queued step, so the new value is seen from the next loop iteration on.
	 */
	private long notificationEnquiryInterval;
	
	/**
	 * Highest notification serial reported by any finalized workload response of the current
	 * session. It only grows, and it is reset to 0 by a successful login phase 1.
	 */
	private long latestNotificationPacketSerial;
	/**
	 * Serial of the last notification packet actually fetched. Whenever
	 * latestNotificationPacketSerial is larger (for example 7 against 5), run() schedules a fetch
	 * at once without waiting for the interval.
	 */
	private long previouslyFetchedNotificationPacketSerial; 
	private StepLoginRequestJob loginRequestInProgress; // Active as long as the login procedure has NOT finished. Successful login also means connectionState==CONNECTIONOK.
	/**
	 * Delegated job that carries login phase 2. The finalize step matches it by identity, so any
	 * other job tagged LoginPhase2 is rejected with ERROR.
	 */
	private StepAbstractStandardRequestJob pendingLoginPhase2Job;			
	/**
	 * The single outstanding notification fetch. While it is non-null, run() schedules no further
	 * fetch, and it is cleared only when its own job is finalized.
	 */
	private StepAbstractStandardRequestJob pendingNotificationFetchJob; 	
	
	
	
	private final RequestTransmissionAndUpdateEnquiryProcessor requestTransmissionAndUpdateEnquiryProcessor;
	private final PSCAbstractMessageDataFactory messageFactory;
	private final RequestTransmissionAndUpdateEnquiryProcessor.INotificationEnquiryResponseConsumer notificationConsumer;
	
	/**
	 * FIFO of steps, read and written only while holding this object's monitor. Queued steps
	 * always take priority over scheduling an enquiry.
	 */
	private final LinkedList<IControlProcessorStep> processorStepQueue;	
	/**
	 * Set under the lock by stopProcessor(); from then on queueNewProcessorStep rejects every
	 * step.
	 */
	private boolean mainLoopStopInitiated;
	/**
	 * Set by stepStopProcessor on the loop thread. The while condition in run() reads it after
	 * that step returns, so the loop ends.
	 */
	private boolean mainLoopStopped;

	/**
	 * Every state change goes through here. Any state other than CONNECTIONOK revokes the
	 * memorized password authentication and disposes the segment-exchange pool of the current
	 * session. Only DISCONNECTED also drops the session, while ERROR keeps it, so
	 * getCommunicationURL still returns the session URL and finalize steps for that session still
	 * match it. The assertion requires the session to be set before CONNECTIONOK is entered.
	 */
	void updateConnectionStateAndRevokeAuthIfConnectionBroken(ConnectionState newState) {
		assert (newState != ConnectionState.CONNECTIONOK) || (communicationSession != null) : "sessionURLAndNegotiatedCompressionType must be set when (just before) entering ConnectionState.CONNECTIONOK";
		connectionState = newState;
		
		if (connectionState != ConnectionState.CONNECTIONOK) {
			PSCAuthenticator.revokePasswordAuthentication(this);
		}

		// Dispose Segment-Exchange when connection is no longer OK:
		if ((connectionState != ConnectionState.CONNECTIONOK) && (communicationSession != null)) {
			communicationSession.getSegmentExchangeProcessorPool().dispose();
		}
		
		if (connectionState == ConnectionState.DISCONNECTED) {
			communicationSession = null;
		}
	}

	/**
	 * Prefers the session URL, which carries the jsessionid suffix, over the base server URL. A
	 * login or snoop after ERROR therefore goes to the old session URL, and one after DISCONNECTED
	 * goes to serverURL.
	 */
	private URL getCommunicationURL() {
		return (communicationSession != null) ? communicationSession.getUrl() : serverURL;
	}
		
	/**
	 * A null session is logged with a stack trace for debugging, but it is still returned, so
	 * callers must handle null.
	 */
	private CommunicationSession getCommunicationSession() { // only for usage within requests that are processed while connected
		if (communicationSession==null) {
			logger.debug("CummunicationSession requested before it was established.", new Exception());
		}
		return communicationSession;
	}
	
	// The constructor basically only initializes the data structures and starts the main-thread:
	public ControlAndUpdateEnquiryThread(
			RequestTransmissionAndUpdateEnquiryProcessor requestTransmissionAndUpdateEnquiryProcessor, // used for delegation of request-jobs
			String serverName,
			URL serverURL, 
			long notificationEnquiryInterval, 
			PSCAbstractMessageDataFactory messageFactory,
			RequestTransmissionAndUpdateEnquiryProcessor.INotificationEnquiryResponseConsumer notificationConsumer){
		
		this.xmlDecoder = new XMLDecoder();
		this.serverName = serverName;
		this.serverURL = serverURL;
		this.communicationSession = null;
		this.connectionState = ConnectionState.DISCONNECTED;
		this.sendEnquiries = false;
		this.notificationEnquiryInterval = notificationEnquiryInterval;
		
		this.latestNotificationPacketSerial = 0;
		this.previouslyFetchedNotificationPacketSerial = 0;
		this.pendingNotificationFetchJob = null;

		this.requestTransmissionAndUpdateEnquiryProcessor = requestTransmissionAndUpdateEnquiryProcessor;
		this.messageFactory = messageFactory;
		this.notificationConsumer = notificationConsumer;
		this.processorStepQueue = new LinkedList<IControlProcessorStep>();
		this.mainLoopStopInitiated = false;
	    this.mainLoopStopped = false;
	    
	    // The thread starts from inside the constructor, so it can run before the constructor
	    // returns. Being a daemon, it does not keep the JVM alive.
	    Thread t = new Thread(this, THREAD_NAME + " -- " + serverName);
	    t.setDaemon(true);	    
	    t.start();
	}

	
	// Definition of control-steps to be queued:
	private final IControlProcessorStep stepNOP = new IDiscreteControlProcessorStep() {
		public void executeStep() {
		}		
	};

	/**
	 * stopProcessor() clears the queue before adding this step, so no step queued earlier runs
	 * after it.
	 */
	private final IControlProcessorStep stepStopProcessor = new IDiscreteControlProcessorStep() {
		public void executeStep() {
			mainLoopStopped = true;
		}		
	};
					
	/**
	 * The snoop runs synchronously on the loop thread against the session URL or, without a
	 * session, the server URL. Termination is signalled right afterwards.
	 */
	private class SnoopRequestJobStep extends AbstractSnoopRequestJobStep implements IDiscreteControlProcessorStep {
		public void executeStep() {
			final URL communicationURL= getCommunicationURL();
			do_snoop(communicationURL);
			requestProcessingHasTerminated();
		}
	}


	/**
	 * Login phase 1. It implements the triggering interface, so run() stamps the fetch send time
	 * before executing it, which postpones the first regular enquiry by a full interval. On
	 * success the job is not terminated here; it stays open until the phase-2 job is finalized.
	 */
	private class StepLoginRequestJob extends StepAbstractStandardRequestJob implements IControlProcessorStepTriggeringNotificationFetchRequest {
		private final PSCApplicationIdentifier applicationIdentifier;
		private final PSCClientLicenseInfo clientLicenseSetting;
		private final PasswordAuthentication passwordAuthentication;
		private final PSCAuthenticator.RequestorInfo requestorInfo;

		private final String username;
		private final String password2;
		
		public StepLoginRequestJob(
				PSCApplicationIdentifier applicationIdentifier,
				PSCClientLicenseInfo clientLicenseSetting, 
				PasswordAuthentication passwordAuthentication,
				PSCAuthenticator.RequestorInfo requestorInfo,
				String username,
				String password2) {
			this.applicationIdentifier = applicationIdentifier;
			this.clientLicenseSetting = clientLicenseSetting;
			this.passwordAuthentication = passwordAuthentication;
			this.requestorInfo = requestorInfo;
			this.username = username;
			this.password2 = password2;
		}

		public void executeStep() {
			if (requestorInfo != null) {
				// Only when requestorInfo is set the passwordAuthentication is memorized.
				PSCAuthenticator.memorizePasswordAuthentication(ControlAndUpdateEnquiryThread.this, requestorInfo, passwordAuthentication);
			}

			EOGenericMessage loginReq = new EOGenericMessage();
			loginReq.setMsgID("loginReq");
			loginReq.addAttribute("username", username);
			loginReq.addAttribute("password2", password2);
			
			// An empty or null server-facing version falls back to the plain client version.
			String clientVersionForServer = applicationIdentifier.getClientVersionForServer(); 
			if ((clientVersionForServer == null) || (clientVersionForServer.length()==0)) {
				clientVersionForServer = applicationIdentifier.getClientVersion();
			}
			loginReq.addAttribute("clientVersion", clientVersionForServer);
			loginReq.addAttribute("clientBuild", applicationIdentifier.getClientBuild());
			// Under a client license the required application ID is sent encoded as licensedAppl;
			// otherwise it is sent as is under requestedLicensedAppl.
			if ((clientLicenseSetting != null) && (clientLicenseSetting.isClientRunByClientLicense())) {
				loginReq.addAttribute("licensedAppl", PasswordEncoder2.encodePassword(clientLicenseSetting.getRequiredServerApplicationID()));
			} else {
				loginReq.addAttribute("requestedLicensedAppl", clientLicenseSetting.getRequiredServerApplicationID());
			}
		
			request = new EOClientRequest("User", "Login", loginReq);
			try{
				response = sendRequestAndParseResponse(getCommunicationURL(), request, xmlDecoder, messageFactory);
				// Only a ServerLoginException with id NeedReloginException triggers the single
				// resend. If the resend fails as well, the loginOk check below decides the
				// outcome.
				if ((response.getException() != null) && "ServerLoginException".equals(response.getException().getGroup()) && "NeedReloginException".equals(response.getException().getId())) {
					// Stale server session: the login is sent once more.
					logger.debug("Stale Server Session noticed during login to server (\""+getCommunicationURL().toString()+"\"). "
							+ "Was Client-Host in Standby before? "
							+ "Server-Message: "+ ((response.getException().getDescription() == null)?"<null>":response.getException().getDescription())
							);
					response = sendRequestAndParseResponse(getCommunicationURL(), request, xmlDecoder, messageFactory);
				} 
				// All four conditions must hold (a response, response data, status loginOk and a
				// valid segment-exchange session ID); anything else ends in DISCONNECTED.
				if ((response != null) && (response.getResponseData() != null) && "loginOk".equals(((EOLoginResponse)response.getResponseData()).getLoginStatus()) && CommunicationSession.isValidSegmentExchangeProtocolSessionID(((EOLoginResponse)response.getResponseData()).getSegmentExchangeProtocolSessionID())) {
					EOLoginResponse loginResponse = (EOLoginResponse)response.getResponseData();
					
					// Verbindung wurde erfolgreich geöffnet
					String sessionID = loginResponse.getSessionID();
					String segmentExchangeProtocolSessionID = loginResponse.getSegmentExchangeProtocolSessionID();
					// The session URL is the server URL's external form with ";jsessionid=" and
					// the session ID appended, for example <base>;jsessionid=<id>. A malformed
					// result throws MalformedURLException, which is an IOException and so leads to
					// ERROR.
					communicationSession = new CommunicationSession(segmentExchangeProtocolSessionID, new URL(serverURL.toExternalForm()+";jsessionid="+sessionID), serverName);
					// The serials and the pending fetch belong to the new session, so they start
					// from zero. This ensures a serial from an old session cannot block or trigger
					// fetches.
					latestNotificationPacketSerial = 0;
					previouslyFetchedNotificationPacketSerial = 0;			
					pendingNotificationFetchJob = null;
					updateConnectionStateAndRevokeAuthIfConnectionBroken(ConnectionState.CONNECTIONOK);
				} else {
					updateConnectionStateAndRevokeAuthIfConnectionBroken(ConnectionState.DISCONNECTED);
				}
				
			} catch (IOException e){
				// The failure is stored on the job for its caller, and ERROR revokes the memorized
				// authentication.
				ioException = e;
				updateConnectionStateAndRevokeAuthIfConnectionBroken(ConnectionState.ERROR);
			} catch (EXDecoderException e){
				exDecoderException = e;
				updateConnectionStateAndRevokeAuthIfConnectionBroken(ConnectionState.ERROR);
			}
			
			// The same request object is re-tagged LoginPhase2 and delegated.
			// loginRequestInProgress then blocks enquiries in run() until the finalize step for
			// pendingLoginPhase2Job ends both jobs.
			if (connectionState == ConnectionState.CONNECTIONOK) {
				// During this login procedure two requests are processed. The second is sent as soon as possible.
				request.setReqSubID("LoginPhase2");
				loginRequestInProgress = this;
				pendingLoginPhase2Job = requestTransmissionAndUpdateEnquiryProcessor.chargeControlProcessorDelegatedRequestJob(request);
								
			} else {
				// Any failed phase 1 ends the login job immediately; no phase 2 is started.
				requestProcessingHasTerminated();
			}
		}
	}



	/**
	 * Approval handshake: executeStep runs on the loop thread and triggers the Future, while the
	 * calling thread blocks in getApprovalResult until then. The returned session is the token the
	 * caller must hand back on finalization. This class does not implement a step interface; each
	 * subclass adds one, and that choice decides whether run() stamps the fetch send time.
	 */
	private abstract class StepApproveStartOfWorkloadRequest {
		private final Future future;
		private CommunicationSession approvalResult;
		
		public StepApproveStartOfWorkloadRequest() {
			future = new Future();
		}

		public void executeStep() {
			// Without CONNECTIONOK the approval is null, but waiting threads are still released.
			if (connectionState == ConnectionState.CONNECTIONOK) {
				approvalResult = getCommunicationSession();
			} else {
				approvalResult = null;
				// request will be reported to Consumer in stepFinalizeWorkloadRequestWithNotificationFetchRequestJob
			}
			future.triggerWaitingThreads();
		}
		
		public CommunicationSession getApprovalResult() {
			future.waitUntilTriggered();
			return approvalResult;
		}
	}

	/**
	 * Because this type implements the triggering interface, run() stamps
	 * lastNotificationFetchRequestSendTime when approving, so a workload request that carries a
	 * notification fetch postpones the periodic enquiry.
	 */
	private class StepApproveStartOfWorkloadRequestWithNotificationFetchRequestJob extends StepApproveStartOfWorkloadRequest implements IControlProcessorStepTriggeringNotificationFetchRequest {
		public StepApproveStartOfWorkloadRequestWithNotificationFetchRequestJob(StepAbstractStandardRequestJob requestJob) {
			super();
			assert(requestJob != null);
		}	
	}	
	
	/**
	 * Runs after a delegated request has finished. The job is processed only if it still belongs
	 * to the current session (by identity), has no not-connected marker and the state is
	 * CONNECTIONOK; otherwise it receives an EXNotLoggedInOrConnectionBroken. It then splits into
	 * login phase 2 and ordinary workload handling. The job is always terminated at the end.
	 */
	private class StepFinalizeWorkloadRequestWithNotificationFetchRequestJob implements IDiscreteControlProcessorStep {
		private final StepAbstractStandardRequestJob requestJob;
		private final CommunicationSession workloadCommunicationSession;

		public StepFinalizeWorkloadRequestWithNotificationFetchRequestJob(StepAbstractStandardRequestJob requestJob, CommunicationSession workloadCommunicationSession) {
			this.requestJob = requestJob;
			this.workloadCommunicationSession = workloadCommunicationSession;
		}

		public void executeStep() {
			// After a relogin the session object differs, and after a disconnect it is null, so
			// results from an older session fall through to the not-connected branch.
			if (workloadCommunicationSession == getCommunicationSession()) {
				if (requestJob.exNotConnected == null) {
					if (connectionState == ConnectionState.CONNECTIONOK) {
						if (requestJob.getRequest().getReqGroup().equals("User") && requestJob.getRequest().getReqSubID().equals("LoginPhase2")) {
							if (requestJob == pendingLoginPhase2Job) {
								// The phase-2 outcome is copied into the open login job, so the
								// caller holding the login job sees the phase-2 response and
								// errors.
								loginRequestInProgress.response = requestJob.response;
								loginRequestInProgress.exNotConnected = requestJob.exNotConnected;
								loginRequestInProgress.ioException = requestJob.ioException;
								loginRequestInProgress.exDecoderException = requestJob.exDecoderException;
								try {
									requestJob.requestProcessingHasTerminated();
									// Read after termination. The three exceptions it can raise
									// all map to ERROR, and only a loginOk phase-2 response keeps
									// CONNECTIONOK.
									EOServerResponse response = requestJob.getServerResponse();
									if ((response != null) && (response.getResponseData() != null) && "loginOk".equals(((EOLoginResponse)response.getResponseData()).getLoginStatus())) {
										updateConnectionStateAndRevokeAuthIfConnectionBroken(ConnectionState.CONNECTIONOK);
									} else {
										updateConnectionStateAndRevokeAuthIfConnectionBroken(ConnectionState.DISCONNECTED);
									}
								} catch (EXNotLoggedInOrConnectionBroken e) {
									updateConnectionStateAndRevokeAuthIfConnectionBroken(ConnectionState.ERROR);
								} catch (IOException e) {
									updateConnectionStateAndRevokeAuthIfConnectionBroken(ConnectionState.ERROR);
								} catch (EXDecoderException e) {
									updateConnectionStateAndRevokeAuthIfConnectionBroken(ConnectionState.ERROR);
								}
								
								// The login job is ended whatever the outcome. Clearing both
								// fields lets run() resume enquiries.
								loginRequestInProgress.requestProcessingHasTerminated();
								loginRequestInProgress = null;
								pendingLoginPhase2Job = null;
							} else {
								assert(false);
								logger.error("LoginPhase2Job must NOT be initiated by anyone else than the ControlAndUpdateEnquiryThread.");
								updateConnectionStateAndRevokeAuthIfConnectionBroken(ConnectionState.ERROR);
							}
						} else {
							// The response is examined only when neither an IOException nor a
							// decoder failure was recorded on the job.
							if ((requestJob.ioException == null) && (requestJob.exDecoderException == null)) {
								
								if (requestJob.isExNeedReloginOccured()) {
									// Received a NeedReloginException. It appears that the Client-Hosts was in Standby Mode, so the
								    // connection is set to DISCONNECTED.

									updateConnectionStateAndRevokeAuthIfConnectionBroken(ConnectionState.DISCONNECTED);
									
								} else {
									// Otherwise no exceptions have occured
									
									// Analyze the response and the corresponding request to see if the 
									// Enquiry must be triggered early and scheduled for execution
									
									if (requestJob.extractLatestNotificationPacketSerial() != null) {
										// Serials are raised, never lowered: with latest 10, an
										// extracted 8 leaves 10, while an extracted 12 sets 12. A
										// response without a serial puts the connection into
										// ERROR.
										final long extractedLatestNotificationPacketSerial = requestJob.extractLatestNotificationPacketSerial(); 
										if (extractedLatestNotificationPacketSerial > latestNotificationPacketSerial) {
											latestNotificationPacketSerial = extractedLatestNotificationPacketSerial; 
										}
									} else {
										assert(false);
										logger.error("WorkloadRequestWithNotificationFetchRequestJob terminated but its response did not contain the latestNotificationPacketSerial. This should not occur!");
										updateConnectionStateAndRevokeAuthIfConnectionBroken(ConnectionState.ERROR);
									}
									
									// The fetch response is accepted only from the job this thread
									// scheduled. The packet's serial becomes the fetched serial,
									// and the finished job goes to the consumer. For example,
									// latest 12 and packet 12 means no immediate refetch, while
									// packet 10 against latest 12 makes run() fetch again at once.
									if (requestJob.getRequest().getReqGroup().equals("Notification") && requestJob.getRequest().getReqSubID().equals("Fetch")) {
										if (requestJob == pendingNotificationFetchJob) {
											pendingNotificationFetchJob = null;
											if ((requestJob.response != null) && (requestJob.response.getResponseData() instanceof EONotificationPacket)) {
												EONotificationPacket notificationPacket = (EONotificationPacket)requestJob.response.getResponseData();
												previouslyFetchedNotificationPacketSerial = notificationPacket.getNotificationPacketSerial();
												requestJob.requestProcessingHasTerminated();
												notificationConsumer.processNotificationEnquiryResponse(requestJob);
											} else {
												assert(false);
												logger.error("Notification Fetch Request did not return a valid EONotificationPacket.");
												updateConnectionStateAndRevokeAuthIfConnectionBroken(ConnectionState.ERROR);
											}
										} else {
											assert(false);
											logger.error("Notifications must NOT be fetched by anyone else than the ControlAndUpdateEnquiryThread.");
											updateConnectionStateAndRevokeAuthIfConnectionBroken(ConnectionState.ERROR);
										}
									}
								}
								
							} else {
								// An IOException or a DecoderException occured: the pipe-line is broken.
								updateConnectionStateAndRevokeAuthIfConnectionBroken(ConnectionState.ERROR);
							}
						}
					
					} else {
						// An exception already on the job is kept, so the first reason stays
						// visible.
						if (requestJob.exNotConnected == null) {
							requestJob.exNotConnected = new EXNotLoggedInOrConnectionBroken();			
						}
					}
					
				} else {
					if (requestJob.exNotConnected == null) {
						requestJob.exNotConnected = new EXNotLoggedInOrConnectionBroken();			
					}
				}
			} else {
				if (requestJob.exNotConnected == null) {
					requestJob.exNotConnected = new EXNotLoggedInOrConnectionBroken();			
				}
			}
			// If the phase-2 job was rejected above, the waiting login job still ends, carrying
			// the same not-connected exception. On the accepted path both fields are already null,
			// so this block is skipped.
			if ((requestJob == pendingLoginPhase2Job) && (loginRequestInProgress != null)) {
				loginRequestInProgress.exNotConnected = requestJob.exNotConnected;
				loginRequestInProgress.requestProcessingHasTerminated();
				loginRequestInProgress = null;
				pendingLoginPhase2Job = null;
			}
			// Releases whoever waits on the job on every path.
			requestJob.requestProcessingHasTerminated();
		}
	}	

	
	
	
	/**
	 * Discrete approval: it never stamps the fetch send time.
	 */
	private class StepApproveStartOfDiscreteWorkloadRequestJob extends StepApproveStartOfWorkloadRequest implements IDiscreteControlProcessorStep {
	}	

	
	/**
	 * An error reported for the current session puts the connection into ERROR. Feedback for an
	 * older session, or without an error, changes nothing.
	 */
	private class StepConsiderDiscreteWorkloadRequestJobFeedback implements IDiscreteControlProcessorStep {
		private final CommunicationSession workloadCommunicationSession;
		private final boolean communicationErrorOccured;

		public StepConsiderDiscreteWorkloadRequestJobFeedback(CommunicationSession communicationSession, boolean communicationErrorOccured) {
			this.workloadCommunicationSession = communicationSession;
			this.communicationErrorOccured = communicationErrorOccured;
		}

		public void executeStep() {
			if (workloadCommunicationSession == getCommunicationSession()) {
				if (communicationErrorOccured) {
   					updateConnectionStateAndRevokeAuthIfConnectionBroken(ConnectionState.ERROR);
				}
			}
		}

	}

	
	/**
	 * Delegates a Notification/Fetch request, whose result comes back through a finalize step. As
	 * a discrete step, its own execution does not stamp lastNotificationFetchRequestSendTime.
	 */
	private final IControlProcessorStep stepScheduleEnquiryRequestJob = new IDiscreteControlProcessorStep() {
		public void executeStep() {
			EOClientRequest request = new EOClientRequest("Notification", "Fetch", null);
			assert(pendingNotificationFetchJob == null);
			pendingNotificationFetchJob = requestTransmissionAndUpdateEnquiryProcessor.chargeControlProcessorDelegatedRequestJob(request);
		}		
	};

	
	
	/**
	 * Logout is sent only while CONNECTIONOK; otherwise the job gets a not-connected exception. In
	 * both cases the state ends as DISCONNECTED, which drops the session and revokes
	 * authentication.
	 */
	class StepDisconnectRequestJob extends StepAbstractStandardRequestJob implements IDiscreteControlProcessorStep {
		public void executeStep() {
			if (connectionState == ConnectionState.CONNECTIONOK) {
				try{
					request = new EOClientRequest("User", "Logout", null);
					response = sendRequestAndParseResponse(getCommunicationSession().getUrl(), request, xmlDecoder, messageFactory);
				} catch (IOException e){
					ioException = e;
				} catch (EXDecoderException e){
					exDecoderException = e;
				}
			} else {
				exNotConnected = new EXNotLoggedInOrConnectionBroken();
			}
			
			updateConnectionStateAndRevokeAuthIfConnectionBroken(ConnectionState.DISCONNECTED);
			requestProcessingHasTerminated();
		}
	}			


	
	/**
	 * Picks one step per iteration while holding the lock: queued steps first, then a fetch when
	 * enquiries are allowed and either the interval has passed or a newer serial is known,
	 * otherwise it waits. wait() releases the monitor, so queueNewProcessorStep can add a step and
	 * notifyAll wakes the loop. Steps execute outside the lock so that network calls do not block
	 * callers that are enqueueing.
	 */
	public void run() {
		// Starting at 0, the interval check passes at the first opportunity unless a triggering
		// step (such as login) stamps the time first.
		long lastNotificationFetchRequestSendTime = 0;
		long currentTimeMillis = 0;
		while (!mainLoopStopped) {
			IControlProcessorStep nextStep = null;
			currentTimeMillis = System.currentTimeMillis();
			synchronized(this){

				// First execute a more urgent job, if one arrived, otherwise send a triggered Enquiry, or do the regular Enquiry:
				if (!processorStepQueue.isEmpty()) {
					nextStep = processorStepQueue.removeFirst();

				} else if (connectionState == ConnectionState.CONNECTIONOK
					&& loginRequestInProgress == null
					&& sendEnquiries
					&& pendingNotificationFetchJob == null
					&& ((lastNotificationFetchRequestSendTime + notificationEnquiryInterval < currentTimeMillis)
							|| (latestNotificationPacketSerial > previouslyFetchedNotificationPacketSerial))
				) {
						// Schedule notification fetch request
					nextStep = stepScheduleEnquiryRequestJob;
					
				} else {
					// A timed wait is used only while a periodic enquiry could be due; in every
					// other situation the loop waits until notified. Example: last send 100000,
					// interval 30000 and now 110000 give a 20000 ms wait.
					long waitDueDate = MaxDueDate;
					if (connectionState == ConnectionState.CONNECTIONOK
							&& sendEnquiries
							&& loginRequestInProgress == null
							&& pendingNotificationFetchJob == null) {
						// Wait until Notification-Enquiry must be sent
						long nextEnquiryTriggerDueTime = lastNotificationFetchRequestSendTime + notificationEnquiryInterval;
						if (waitDueDate > nextEnquiryTriggerDueTime) {
							waitDueDate = nextEnquiryTriggerDueTime;
						}
					}

					if (waitDueDate == MaxDueDate) {
						try {wait();} catch (InterruptedException e) {}
					} else {
						long durationToWait = waitDueDate - currentTimeMillis;
						// A duration of zero or less skips waiting, and the loop checks the
						// conditions again at once. Interrupts only end the wait early.
						if (durationToWait > 0) {
							try {wait(durationToWait);} catch (InterruptedException e) {}
						}
					}
					nextStep = stepNOP;
				}
				
			}

			try{
				// Triggering steps record the time read at the top of this iteration before they
				// run; this is the only place the fetch send time is updated.
				if (nextStep instanceof IControlProcessorStepTriggeringNotificationFetchRequest) {
					IControlProcessorStepTriggeringNotificationFetchRequest fetchStep = (IControlProcessorStepTriggeringNotificationFetchRequest)nextStep;
					lastNotificationFetchRequestSendTime = currentTimeMillis;
					fetchStep.executeStep();
				} else if (nextStep instanceof IDiscreteControlProcessorStep) {
					IDiscreteControlProcessorStep discreteStep = (IDiscreteControlProcessorStep)nextStep;
					discreteStep.executeStep();
				} else {
					assert(false) : "A ControlAndUpdateEnquiryThread-RequestJob is expected to be either a instanceof IControlProcessorStepTriggeringNotificationFetchRequest or a instanceof IDiscreteControlProcessorStep";
				}
			
			}
			catch(Throwable throwable) {
				logger.error(THREAD_NAME+": An Exception was encountered within the main-loop.", throwable);
			}
		}
	}

	/**
	 * Idempotent. Queued steps are discarded without running, and only the stop step remains.
	 */
	public synchronized void stopProcessor() {
		if (!mainLoopStopInitiated) {
			mainLoopStopInitiated = true;
		    processorStepQueue.clear();
		    processorStepQueue.add(stepStopProcessor);
			notifyAll();
		} 
	}
	
	/**
	 * After a stop has begun, new steps are logged with a stack trace and never executed.
	 */
	private synchronized void queueNewProcessorStep(IControlProcessorStep newStep) {
		if (mainLoopStopInitiated) {
			logger.warn("Attempt to enque new control processor Steps after the processor has been taken out of service.",new Exception());
		} else {
			processorStepQueue.add(newStep);
			notifyAll();
		}
	}
	
	
	
	
	// External interface methods of ControlAndUpdateEnquiryThread
	
	public ISnoopRequestJob chargeSnoopRequest() {
		// All public methods below only enqueue a step and return; the two approval methods are
		// the exception and block until the loop has run their step.
		final SnoopRequestJobStep newRequestJob = new SnoopRequestJobStep();
		queueNewProcessorStep(newRequestJob);			
		return newRequestJob;
	}	

	public IRequestJob chargeLoginRequest(
			final PSCApplicationIdentifier applicationIdentifier,
			final PSCClientLicenseInfo clientLicenseSetting,
			final PasswordAuthentication passwordAuthentication,
			final PSCAuthenticator.RequestorInfo requestorInfo,
			final String username,
			final String password2) {

		final StepLoginRequestJob newRequestJob = new StepLoginRequestJob(applicationIdentifier, clientLicenseSetting, passwordAuthentication, requestorInfo, username, password2); 
		queueNewProcessorStep(newRequestJob);
		return newRequestJob;
	}
	
	
	/**
	 * Blocks the caller until the loop runs the approval. The result is the current session, or
	 * null when not connected, and the caller must pass it back to
	 * finalizeWorkloadRequestWithNotificationFetch.
	 */
	public CommunicationSession approveStartOfWorkloadRequestWithNotificationFetch(StepAbstractStandardRequestJob requestJob) {
		StepApproveStartOfWorkloadRequestWithNotificationFetchRequestJob newStep = new StepApproveStartOfWorkloadRequestWithNotificationFetchRequestJob(requestJob);
		queueNewProcessorStep(newStep);			
		return newStep.getApprovalResult();
	}

	
	public void finalizeWorkloadRequestWithNotificationFetch(CommunicationSession workloadCommunicationSession, StepAbstractStandardRequestJob requestJob) {
		// Processed asynchronously; the caller learns the outcome when the job is terminated.
		StepFinalizeWorkloadRequestWithNotificationFetchRequestJob newStep = new StepFinalizeWorkloadRequestWithNotificationFetchRequestJob(requestJob, workloadCommunicationSession);
		queueNewProcessorStep(newStep);			
	}

	
	
	public CommunicationSession approveStartOfDiscreteWorkloadRequestJob() {
		// Blocks like the notification variant but leaves the fetch send time unchanged.
		StepApproveStartOfDiscreteWorkloadRequestJob newStep = new StepApproveStartOfDiscreteWorkloadRequestJob();
		queueNewProcessorStep(newStep);			
		return newStep.getApprovalResult();
	}

	
	public void considerDiscreteWorkloadRequestJobFeedback(CommunicationSession workloadCommunicationSession, boolean communicationErrorOccured) {
		// Pass the session obtained from approveStartOfDiscreteWorkloadRequestJob so that stale
		// feedback is ignored.
		StepConsiderDiscreteWorkloadRequestJobFeedback newStep = new StepConsiderDiscreteWorkloadRequestJobFeedback(workloadCommunicationSession, communicationErrorOccured);
		queueNewProcessorStep(newStep);			
	}

	public IRequestJob chargeDisconnectRequest() {
		// The returned job terminates after the loop has executed the logout.
		StepDisconnectRequestJob disconnectRequestJob = new StepDisconnectRequestJob();
		queueNewProcessorStep(disconnectRequestJob);			
		return disconnectRequestJob;
	}

	public void updateServerURL(final URL url) {
		// The new URL affects only requests made while no session exists, because the session URL
		// takes precedence.
		IDiscreteControlProcessorStep newStep = new IDiscreteControlProcessorStep() {			
			public void executeStep() {
				serverURL = url;
			}
		};
		queueNewProcessorStep(newStep);
	}

	public void updateNotificationEnquiryInterval(final long interval) {
		// Queued like any step, so earlier queued steps still run under the old interval.
		IDiscreteControlProcessorStep newStep = new IDiscreteControlProcessorStep() {			
			public void executeStep() {
				notificationEnquiryInterval = interval;
			}
		};
		queueNewProcessorStep(newStep);
	}
	
	public void stopNotificationEnquiry() {
		// Only blocks scheduling new fetches; a fetch already pending is still finalized.
		IDiscreteControlProcessorStep newStep = new IDiscreteControlProcessorStep() {			
			public void executeStep() {
				sendEnquiries = false;
			}
		};
		queueNewProcessorStep(newStep);
	}

	public void startNotificationEnquiry() {
		// sendEnquiries starts false, so no fetch is scheduled until this step has run.
		IDiscreteControlProcessorStep newStep = new IDiscreteControlProcessorStep() {			
			public void executeStep() {
				sendEnquiries = true;
			}
		};
		queueNewProcessorStep(newStep);
	}


}
