/*
 * Routes client requests to configured servers, keeps per-server login state, and feeds
 * notifications fetched from those servers to the client notification bus. Each server entry in
 * the configured server list becomes an HttpServerConnection, tracked in static maps by connection
 * and by server ID together with its connected flag, compatibility officer and notification
 * queues. Requests and logins go through awaitResponse, which marks a request as in progress,
 * halts notification delivery, waits on the job under a progress monitor and disconnects on
 * transmission failure or user cancel. Notification enquiry responses are queued per connection
 * and drained by a NotificationDeliveryAgent run through the UI executor, but only while no
 * request is in progress and delivery is not suspended. construct must run before any request or
 * delivery, because it supplies the message factory, exception decoder, UI executor and progress
 * monitor.
 */
package de.welreren.psc.client.communication;

import com.velrevia.lib.codec.EXDecoderException;
import com.velrevia.lib.concurrent.Future;
import com.velrevia.lib.eclipse.EclipseProductRetriever;
import com.velrevia.lib.logging.ILogger;
import com.velrevia.lib.logging.Logger;
import com.velrevia.psc.eclipse.client.configlogging.ClientSoftwareConfigLogger;
import com.velrevia.psc.eclipse.client.update.ClientCompatibilityOfficer;

import de.welreren.lib.util.Notification;
import de.welreren.lib.util.PasswordEncoder2;
import de.welreren.lib.xml.encoding.EncodableObjectBase;
import de.welreren.lib.xml.encoding.IEncodableObjectFactory;
import de.welreren.lib.xml.encoding.XMLContext;
import de.welreren.lib.xml.parameter.EOParameterSetList;
import de.welreren.lib.xml.parameter.XMLConfigParameterMgr;
import de.welreren.lib.xml.parameter.XMLParameterChangeListenerIF;
import de.welreren.lib.xml.primitiveTypes.EOString;
import de.welreren.psc.client.IExecUIOperations;
import de.welreren.psc.client.PSCAbstractClientFactory;
import de.welreren.psc.client.PSCApplicationIdentifier;
import de.welreren.psc.client.PSCClientLicenseInfo;
import de.welreren.psc.client.PSCClientNotificationBus;
import de.welreren.psc.client.PSCClientServiceFacade;
import de.welreren.psc.client.PSCEffectiveLicenseInfo;
import de.welreren.psc.client.dialogs.CtrlLogin;
import de.welreren.psc.shared.message.EOClientRequest;
import de.welreren.psc.shared.message.EOLicenseInfo;
import de.welreren.psc.shared.message.EOLoginResponse;
import de.welreren.psc.shared.message.EONotification;
import de.welreren.psc.shared.message.EONotificationPacket;
import de.welreren.psc.shared.message.EOServer;
import de.welreren.psc.shared.message.EOServerInfo;
import de.welreren.psc.shared.message.EOServerResponse;
import de.welreren.psc.shared.message.EOUserAndGroupAndPermissions;
import de.welreren.psc.shared.message.PSCAbstractMessageDataFactory;
import de.welreren.psc.shared.serverexceptions.EXNeedReloginException;
import de.welreren.psc.shared.serverexceptions.EXServerException;
import de.welreren.psc.shared.serverexceptions.PSCAbstractExceptionDecoder;

import java.io.File;
import java.io.IOException;
import java.net.PasswordAuthentication;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Serves as the object factory that the parameter manager uses to decode the server list and trust
 * settings, and as its change listener, so a parameter change reapplies the SSL system properties
 * through setupSSL.
 */
public class RequestForwarder implements IEncodableObjectFactory, XMLParameterChangeListenerIF {
	private static final ILogger logger = Logger.getLogger(RequestForwarder.class);

	// list of all configured servers
	protected EOParameterSetList serverList;

	/**
	 * Tag of the parameter set list that holds the EOServer entries; the constructor creates the
	 * list under this name, and createEncodableObject hands that same list back when the tag is
	 * decoded.
	 */
	public static final String SERVER_LIST_NAME = "serverList";

	// Contains the truststore location and password from the parameter
	// store
	protected EOTrustedParameter trustedParameter;

	// maps server IDs to their PermissionChangeListeners
	protected Map<String, PermissionChangeListener> permissionChangeListeners = new HashMap<String, PermissionChangeListener>();

	private PSCAbstractExceptionDecoder exceptionDecoder;
	private PSCAbstractMessageDataFactory messageFactory;
	private IExecUIOperations asyncUIOperationExecuter;
	/**
	 * Listeners told about server addition, modification, deletion, login and logoff; they are
	 * called only through informServerStatusListeners, which copes with listeners that add or
	 * remove entries here while being called.
	 */
	private final List<IServerStatusChangedListener> serverStatusListeners = new ArrayList<IServerStatusChangedListener>();
	private PSCApplicationIdentifier applicationIdentifier;
	/**
	 * Sent with every login request that login and handleLogin build; it stays null until
	 * setClientLicenseSetting is called.
	 */
	private PSCClientLicenseInfo clientLicenseSetting = null;

	/**
	 * Created in construct; every request, snoop and transfer job is run through it, and the
	 * timeout watcher in awaitResponse cancels it when a job overruns.
	 */
	private RequestJobProgressMonitor requestJobProgressMonitor;

	/**
	 * Upper bound in milliseconds for waiting on the disconnect request that disconnect sends
	 * after the connection has already been marked disconnected.
	 */
	private static final long DisconnectGraceTime = 500L;

	/**
	 * Per-connection state kept in two static maps, one keyed by the ServerConnection and one by
	 * its server ID, so the state is shared by every RequestForwarder instance in the JVM.
	 * addServerConnection and removeServerConnection keep both maps in step; delivery code
	 * iterates the by-connection map while request code looks up by ID.
	 */
	private static class RFConnectionRelatedData {
		public static HashMap<ServerConnection, RFConnectionRelatedData> connectionDataMap_Connection = new HashMap<ServerConnection, RequestForwarder.RFConnectionRelatedData>();
		public static HashMap<String, RFConnectionRelatedData> connectionDataMap_ConnectionID = new HashMap<String, RequestForwarder.RFConnectionRelatedData>();

		/**
		 * Replaces both maps with new empty ones instead of clearing them; connections that were
		 * in the old maps are neither disconnected nor shut down here.
		 */
		public static void clearConnectionsData() {
			connectionDataMap_Connection = new HashMap<ServerConnection, RequestForwarder.RFConnectionRelatedData>();
			connectionDataMap_ConnectionID = new HashMap<String, RequestForwarder.RFConnectionRelatedData>();
		}

		/**
		 * Creates the state record, which also builds a ClientCompatibilityOfficer for the
		 * connection, and registers it under both keys; callers check the server ID first, as
		 * RequestForwarder.addServerConnection does.
		 */
		public static void addServerConnection(
				RequestForwarder requestForwarder,
				ServerConnection serverConnection) {
			final RFConnectionRelatedData connData = new RequestForwarder.RFConnectionRelatedData(
					requestForwarder, serverConnection);
			RFConnectionRelatedData.connectionDataMap_Connection.put(
					serverConnection, connData);
			RFConnectionRelatedData.connectionDataMap_ConnectionID.put(
					serverConnection.getServerID(), connData);
		}

		/**
		 * Removes the entry from both maps; the record object itself is left as is, so callers
		 * still holding it can read its fields.
		 */
		public static void removeServerConnection(
				ServerConnection serverConnection) {
			RFConnectionRelatedData.connectionDataMap_Connection
					.remove(serverConnection);
			RFConnectionRelatedData.connectionDataMap_ConnectionID
					.remove(serverConnection.getServerID());
		}

		/**
		 * Returns null for an unknown server ID, so callers such as getUserData that dereference
		 * the result at once need a registered ID.
		 */
		public static ServerConnection getServerConnection(final String serverID) {
			final RFConnectionRelatedData connData = RFConnectionRelatedData.connectionDataMap_ConnectionID
					.get(serverID);
			if (connData != null) {
				return ((connData).serverConnection);
			} else {
				return null;
			}
		}

		public static RFConnectionRelatedData getConnectionData(
				final String serverID) {
			return RFConnectionRelatedData.connectionDataMap_ConnectionID
					.get(serverID);
		}

		public static RFConnectionRelatedData getConnectionData(
				final ServerConnection serverConnection) {
			return RFConnectionRelatedData.connectionDataMap_Connection
					.get(serverConnection);
		}

		/**
		 * A new record starts disconnected, with empty queues and packet serial 0;
		 * markServerConnectionToBeInConnectedState resets the same fields again on each successful
		 * login.
		 */
		private RFConnectionRelatedData(RequestForwarder requestForwarder,
				ServerConnection serverConnection) {
			this.connected = false;
			this.preventLogin = false;
			this.serverConnection = serverConnection;
			this.clientCompatibilityOfficer = new ClientCompatibilityOfficer(
					requestForwarder, this.serverConnection);
			this.unprocessedUpdateEnquiryRequestJobs = new LinkedList<IRequestJob>();
			this.undeliveredNotifications = new LinkedList<EONotification>();
			this.lastNotificationPacketSerial = 0;
			this.fetchedNotificationsExhaustedPending = false;
		}

		/**
		 * Set only by the mark methods; sendRequest, uploadFiles and downloadFiles refuse work
		 * while it is false, and the delivery agent skips disconnected connections.
		 */
		private boolean connected = false;
		/**
		 * True only while markServerConnectionToBeInDisconnectedState tears a connection down;
		 * handleLogin returns false at once while it is set, so a listener reacting to the logoff
		 * cannot start a new login mid-teardown.
		 */
		private boolean preventLogin = false;

		public ServerConnection serverConnection;
		public ClientCompatibilityOfficer clientCompatibilityOfficer;

		// The following fields are used for asynchronous delivery of
		// Notifications:
		public LinkedList<IRequestJob> unprocessedUpdateEnquiryRequestJobs;
		public LinkedList<EONotification> undeliveredNotifications;
		/**
		 * Serial of the last notification packet accepted since login; 0 means none yet, so the
		 * first packet expected after login is number 1.
		 */
		public long lastNotificationPacketSerial;
		/**
		 * Set when a notification is taken for delivery and cleared when the exhausted event is
		 * posted, so one exhausted event follows each run of delivered notifications.
		 */
		public boolean fetchedNotificationsExhaustedPending = false;
	};

	private boolean serverConnectionsAlreadyLoaded = false;

	/**
	 * Drains queued notification work on the UI thread. queueNotificationDelivery posts this
	 * Runnable to the UI executor at most once at a time, run processes work packages until none
	 * remain or delivery is cancelled, and each package is picked while holding locks and then
	 * finished with them released.
	 */
	private class NotificationDeliveryAgent implements Runnable {

		public NotificationDeliveryAgent() {
			this.isQueuedInEventLoop = false;
			this.isCanceled = false;
			this.notificationDeliveryThread = null;
		}

		/**
		 * Clears the cancel flag and, only when no run is already pending, flips
		 * isQueuedInEventLoop and posts this agent; a second call before run starts therefore
		 * posts nothing more.
		 */
		public void queueNotificationDelivery() {
			boolean newEnqueueNeeded = false;

			synchronized (this) {
				this.isCanceled = false;
				if (this.isQueuedInEventLoop == false) {
					newEnqueueNeeded = true;
					this.isQueuedInEventLoop = true;
				}
			}

			// The executor is called after the agent's monitor has been released; the flag set
			// inside the monitor is what limits this to one pending post.
			if (newEnqueueNeeded) {
				RequestForwarder.this.asyncUIOperationExecuter
						.asyncExecUIOperation(this);
			}
		}

		/**
		 * Only sets the flag; run checks it before picking each package, so a package already
		 * picked still completes, and the next queueNotificationDelivery clears it again.
		 */
		public synchronized void cancelNotificationDelivery() {
			this.isCanceled = true;
		}

		/**
		 * True from the moment run is posted until run leaves its loop, including when an Error
		 * ends it, so queueNotificationDelivery can post again afterwards.
		 */
		private boolean isQueuedInEventLoop;
		private boolean isCanceled;
		/**
		 * Thread that last executed run; null until the first run, which lets
		 * maybeNotificationDeliveryThread accept any caller before then.
		 */
		private Thread notificationDeliveryThread = null;

		/**
		 * Runs the same pick-and-process loop as run, limited to one server ID and without
		 * checking the cancel flag, so it drains that server's queue right away on the calling
		 * thread.
		 */
		public void deliverAsynchronousUpdatesNow(final String serverID) {
			// Calling from another thread is only logged with a stack trace; the delivery still
			// takes place.
			if (maybeNotificationDeliveryThread(Thread.currentThread()) == false) {
				RequestForwarder.logger
						.error("calling deliverAsynchronousUpdatesNow() from other threads than the UI/NotificationDeliveryThread is illegal.",
								new Exception());
			}

			// Each pass handles one work package; the loop ends only when
			// pickWorkAndDoInitalSynchronizedProcessing finds nothing or an Error is rethrown.
			for (;;) {
				Throwable causeForNotificationDeliveryAbort = null;
				try {
					final WorkPackage workPackage;
					// Picking happens under the agent's monitor, the same one request code takes
					// before counting a request in progress, so picking cannot interleave with
					// that step.
					synchronized (this) {
						workPackage = pickWorkAndDoInitalSynchronizedProcessing(serverID);

						if (workPackage == null) {
							break;
						}
					}
					// Postprocessing runs without the agent, class or store locks, so notification
					// subscribers and error dialogs run without holding them.
					workPackage.doUnsynchronizedWorkPostprocessing();
				} catch (Throwable t) {
					// Delivery of notifications is to be aborted, all
					// further pending
					// Notifications are to be discarded.
					causeForNotificationDeliveryAbort = t;
				} finally {
					// A throwable other than an Error is only logged and the loop moves on to the
					// next package; an Error is logged and then rethrown to the caller.
					final Throwable t = causeForNotificationDeliveryAbort;
					causeForNotificationDeliveryAbort = null;
					if (t != null) {
						RequestForwarder.logger
								.error("An unexpected Exception was thrown during synchronous delivery of Notifications.",
										t);

						if (t instanceof Error) {
							throw (Error) t;
						}
					}
				}
			}
		}

		/**
		 * A picked unit of work whose user-visible part (showing an error, posting a notification
		 * or the exhausted event) runs after the locks are released.
		 */
		private abstract class WorkPackage {
			public abstract void doUnsynchronizedWorkPostprocessing();
		}

		/**
		 * Picks at most one work package, taking the first connection that has work. For each
		 * connected connection, in order: an unprocessed enquiry job is unpacked into the
		 * notification queue; else, when the queue is empty and the exhausted flag is set, the
		 * exhausted event is chosen; else the head notification is taken. Example: a job bringing
		 * two notifications gives five calls: unpack, deliver the first, deliver the second, post
		 * exhausted, then null.
		 */
		private WorkPackage pickWorkAndDoInitalSynchronizedProcessing(
				final String serverID) {
			WorkPackage workPackage = null;

			// Lock order is the NotificationDlvrySyncData class, then the store mutex, always
			// taken after the agent's monitor; processNotificationEnquiryResponse uses the same
			// order when it appends jobs.
			synchronized (RequestForwarder.NotificationDlvrySyncData.class) {
				synchronized (RequestForwarder.NotificationDlvrySyncData.notificationStoreAccessMutex) {

					// Iteration order over the HashMap values is not fixed, so which server's work
					// is picked first is not defined when several have work.
					final Iterator<RFConnectionRelatedData> i = RFConnectionRelatedData.connectionDataMap_Connection
							.values().iterator();
					while (i.hasNext() && (workPackage == null)) {
						final RFConnectionRelatedData connectionData = i
								.next();
						if ((serverID == null)
								|| serverID.equals(connectionData.serverConnection
										.getServerID())) {

							IRequestJob pickedRequestJob = null;
							// Jobs of a disconnected connection stay in its queue; the disconnect
							// path replaces the queue with a new empty list anyway.
							if (connectionData.connected
									&& (connectionData.unprocessedUpdateEnquiryRequestJobs
											.isEmpty() == false)) {
								pickedRequestJob = connectionData.unprocessedUpdateEnquiryRequestJobs
										.removeFirst();
							}

							if (pickedRequestJob != null) {
								Exception catchedRequestJobResponseException = null;

								// Unpacking happens while the locks are held, so the notification
								// queue and packet serial change atomically with the job's
								// removal; any exception is kept for the postprocessing step.
								try {
									RequestForwarder.this
											.extractNotificationsAndThrowExceptions(
													connectionData,
													pickedRequestJob);
								} catch (Exception e) {
									catchedRequestJobResponseException = e;
								}

								final RFConnectionRelatedData fConnectionDataOfPickedRequestJob = connectionData;
								final Exception fCatchedRequestJobResponseException = catchedRequestJobResponseException;

								// This package is returned even when unpacking succeeded, in which
								// case its postprocessing does nothing and the next pass delivers
								// the new notifications; on failure it shows the exception for
								// that server and marks the connection disconnected.
								workPackage = new WorkPackage() {
									@Override
									public void doUnsynchronizedWorkPostprocessing() {
										if (fCatchedRequestJobResponseException != null) {
											PSCClientServiceFacade
													.getFacade()
													.showException(
															fCatchedRequestJobResponseException,
															fConnectionDataOfPickedRequestJob.serverConnection
																	.getServerID());
											markServerConnectionToBeInDisconnectedState(fConnectionDataOfPickedRequestJob);
										}
									}
								};
							}

							// Chosen only after every queued notification of this connection has
							// been delivered, so subscribers learn that the fetched batch is
							// finished.
							if ((workPackage == null)
									&& connectionData.connected
									&& connectionData.undeliveredNotifications
											.isEmpty()
									&& connectionData.fetchedNotificationsExhaustedPending) {

								connectionData.fetchedNotificationsExhaustedPending = false;
								final String fFetchedNotificationsExhaustedServerID = connectionData.serverConnection
										.getServerID();

								workPackage = new WorkPackage() {
									@Override
									public void doUnsynchronizedWorkPostprocessing() {
										PSCClientNotificationBus clientNotificationBus = PSCClientServiceFacade
												.getFacade().getNotificationBus();
										clientNotificationBus
												.postFetchedNotificationsExhausted(fFetchedNotificationsExhaustedServerID);
									}
								};

							}

							// Removes the notification while locked and converts it with this
							// connection's server ID, so the bus receives a Notification tied to
							// its server.
							if ((workPackage == null)
									&& connectionData.connected
									&& (connectionData.undeliveredNotifications
											.isEmpty() == false)) {

								final EONotification pickedServerNotification;

								pickedServerNotification = connectionData.undeliveredNotifications
										.removeFirst();
								// Setting the flag here guarantees an exhausted event once the
								// queue becomes empty again.
								connectionData.fetchedNotificationsExhaustedPending = true;

								// We have a Notification that is to be
								// delivered
								// to the Notification Subscribers.

								final Notification fPickedClientNotification = pickedServerNotification
										.convertIntoNotification(connectionData.serverConnection
												.getServerID());

								// Posting is wrapped in a counter increment and a decrement in
								// finally; awaitResponse reads that counter to log requests issued
								// from inside a notification handler.
								workPackage = new WorkPackage() {
									@Override
									public void doUnsynchronizedWorkPostprocessing() {
										try {
											synchronized (RequestForwarder.NotificationDlvrySyncData.class) {
												// A non-zero counter at this point means another
												// posting is still running, which is logged with the
												// thread name and the current depth.
												if (RequestForwarder.NotificationDlvrySyncData.notificationEventInProcessOfBeingPosted != RequestForwarder.NotificationDlvrySyncData.NotificationEventInProcessOfBeingPostedFloor) {
													RequestForwarder.logger
															.error(new StringBuilder(
																	"Concurrent Delivery of Notifications in progress. (Threadname=")
																	.append(Thread
																			.currentThread()
																			.getName())
																	.append(") ")
																	.append("(Concurrency-level=")
																	.append(RequestForwarder.NotificationDlvrySyncData.notificationEventInProcessOfBeingPosted)
																	.append(")\n")
																	.toString(),
																	new Exception());
												}
												RequestForwarder.NotificationDlvrySyncData.notificationEventInProcessOfBeingPosted++;
											}
											PSCClientServiceFacade
													.getFacade()
													.getNotificationBus()
													.postNotification(
															fPickedClientNotification);

										} finally {
											synchronized (RequestForwarder.NotificationDlvrySyncData.class) {
												RequestForwarder.NotificationDlvrySyncData.notificationEventInProcessOfBeingPosted--;
											}
										}
									}
								};
							}
						}
					}
				}
			}
			return workPackage;
		}

		/**
		 * Runs on the UI thread via asyncExecUIOperation; it keeps picking packages for all
		 * servers until none remain or the cancel flag is seen, and always clears
		 * isQueuedInEventLoop before leaving.
		 */
		@Override
		public void run() {
			// Records the executing thread so later calls to deliverAsynchronousUpdatesNow can be
			// checked against it.
			rememberNotificationDeliveryThread(Thread.currentThread());

			for (;;) {
				Throwable causeForNotificationDeliveryAbort = null;
				try {
					final WorkPackage workPackage;
					synchronized (this) {
						// The cancel flag is checked under the same monitor that awaitResponse
						// takes before cancelling, so a request that has just started stops
						// delivery before the next package.
						if (this.isCanceled == false) {
							workPackage = pickWorkAndDoInitalSynchronizedProcessing(null);

							if (workPackage == null) {
								// Clearing the flag while still holding the monitor lets the next
								// queueNotificationDelivery post a fresh run.
								this.isQueuedInEventLoop = false;
								break;
							}
						} else {
							this.isQueuedInEventLoop = false;
							break;
						}
					}
					workPackage.doUnsynchronizedWorkPostprocessing();
				} catch (Throwable t) {
					// Delivery of notifications is to be aborted, all
					// further pending
					// Notifications are to be discarded.
					causeForNotificationDeliveryAbort = t;
				} finally {
					final Throwable t = causeForNotificationDeliveryAbort;
					causeForNotificationDeliveryAbort = null;
					if (t != null) {
						RequestForwarder.logger
								.error("An unexpected Exception was thrown during delivery of Notifications.",
										t);

						// The flag is cleared before rethrowing an Error so later triggers can
						// still post a new run.
						if (t instanceof Error) {
							synchronized (this) {
								this.isQueuedInEventLoop = false;
							}
							throw (Error) t;
						}
					}
				}
			}
		}

		/**
		 * A change of thread is only logged; the new thread becomes the remembered one.
		 */
		private void rememberNotificationDeliveryThread(final Thread thread) {
			if ((this.notificationDeliveryThread != null)
					&& (this.notificationDeliveryThread != thread)) {
				RequestForwarder.logger
						.error("NotificationDeliveryAgent - UI Thread has changed.");
			}
			this.notificationDeliveryThread = thread;
		}

		/**
		 * True when no run has executed yet or when the given thread is the remembered one.
		 */
		public boolean maybeNotificationDeliveryThread(final Thread thread) {
			if ((this.notificationDeliveryThread == null)
					|| (this.notificationDeliveryThread == thread)) {
				return true;
			} else {
				return false;
			}
		}
	};

	/**
	 * Process-wide counters and locks coordinating request processing with notification delivery;
	 * the class object itself serves as the lock for the counters.
	 */
	private static class NotificationDlvrySyncData {
		/**
		 * Guards the per-connection job and notification queues; taken inside the class lock both
		 * when picking work and when appending enquiry jobs.
		 */
		public static Object notificationStoreAccessMutex = new Object();

		public final static int NotificationEventInProcessOfBeingPostedFloor = 0;
		/**
		 * Number of notification postings currently running; 0 when idle.
		 */
		public static int notificationEventInProcessOfBeingPosted = NotificationDlvrySyncData.NotificationEventInProcessOfBeingPostedFloor;

		public final static int ProcessingOfRequestIsInProgressFloor = 0;
		/**
		 * Number of requests currently inside awaitResponse or awaitTransferResponse; delivery is
		 * only queued while it is 0.
		 */
		public static int processingOfRequestIsInProgress = NotificationDlvrySyncData.ProcessingOfRequestIsInProgressFloor;

		/**
		 * Held across the whole wait for a request or transfer, so at most one such wait runs at a
		 * time across all instances.
		 */
		public static Object requestProcessingMutex = new Object();

		private final static long DELIVERY_COUNTER_FLOOR_VALUE = 0;

		/**
		 * Suspension depth set by suspendAsynchronousUpdateEnquiryUntilNextServerRequest and
		 * lowered by resumeAsynchronousUpdateEnquiry; delivery is only triggered while it is 0,
		 * and the next request resets it to 0.
		 */
		private static long notificationDeliveryEnabledCounter = NotificationDlvrySyncData.DELIVERY_COUNTER_FLOOR_VALUE;

	}

	/**
	 * One agent per forwarder; its monitor is the outermost lock in all delivery and request
	 * bookkeeping.
	 */
	private final NotificationDeliveryAgent notificationDeliveryAgent = new NotificationDeliveryAgent();

	/**
	 * Constructor for RequestForwarder.
	 */
	public RequestForwarder() {
		// Both parameter objects exist before registerParameterSets, so createEncodableObject can
		// return them and the parameter manager decodes into these instances.
		this.serverList = new EOParameterSetList(
				RequestForwarder.SERVER_LIST_NAME);
		this.trustedParameter = new EOTrustedParameter();
	}

	/**
	 * Must be called before sending requests or queuing delivery: awaitResponse needs the progress
	 * monitor, queueNotificationDelivery the UI executor, and throwExceptionsOrReturnResponse the
	 * exception decoder.
	 */
	public void construct(PSCAbstractMessageDataFactory p_messageFactory,
			PSCAbstractExceptionDecoder p_exceptionDecoder,
			IExecUIOperations p_asyncUIOperationExecuter,
			PSCApplicationIdentifier p_applicationIdentifier) {
		this.messageFactory = p_messageFactory;
		this.exceptionDecoder = p_exceptionDecoder;
		this.asyncUIOperationExecuter = p_asyncUIOperationExecuter;
		this.applicationIdentifier = p_applicationIdentifier;
		this.requestJobProgressMonitor = new RequestJobProgressMonitor();

		// Applies any trust store settings that are already loaded; parametersChanged calls this
		// again after the parameters change.
		setupSSL();
	}

	/**
	 * Sets the JSSE trust store system properties only when both location and password are
	 * present; otherwise the existing properties stay and a debug message names the current trust
	 * store with the password masked.
	 */
	private void setupSSL() {
		if (trustedParameter.getTrustStore() != null
				&& trustedParameter.getTrustStorePassword() != null) {
			System.setProperty("javax.net.ssl.trustStore",
					trustedParameter.getTrustStore());
			System.setProperty("javax.net.ssl.trustStorePassword",
					trustedParameter.getTrustStorePassword());
		} else {
			final String msg = "TrustStore information not found."
					+ " Client SSL communication will use trust store \""
					+ System.getProperty("javax.net.ssl.trustStore")
					+ "\" with password \""
					+ "***"
					+ "\"";
			logger.debug(msg);
		}
	}

	public void setClientLicenseSetting(
			final PSCClientLicenseInfo licenseSetting) {
		this.clientLicenseSetting = licenseSetting;
	}

	public PSCClientLicenseInfo getClientLicenseSetting() {
		return this.clientLicenseSetting;
	}

	/**
	 * Registers the server list and trust parameters as subtree roots with this forwarder as their
	 * factory, also for EOServer elements, and subscribes to parameter changes.
	 */
	public void registerParameterSets(XMLConfigParameterMgr parameterMgr) {
		parameterMgr.addSubtreeRootElement(this.serverList);
		parameterMgr.registerEncodableObjectFactory(this.serverList.getTag(),
				this);
		parameterMgr
				.registerEncodableObjectFactory(EOServer.XML_NAME, this);

		parameterMgr.addSubtreeRootElement(this.trustedParameter);
		parameterMgr.registerEncodableObjectFactory(
				this.trustedParameter.getTag(), this);

		parameterMgr.addParameterChangedListener(this);
	}

	/**
	 * Returns the existing list and trust parameter objects for their tags so decoded content
	 * fills them, a new EOServer for each server element, and null for any other element name.
	 */
	@Override
	public EncodableObjectBase createEncodableObject(String elementName,
			XMLContext context) throws EXDecoderException {
		EncodableObjectBase obj = null;

		if (this.serverList.getTag().equals(elementName)) {
			obj = this.serverList;
		} else if (EOServer.XML_NAME.equals(elementName)) {
			obj = new EOServer(context);
		} else if (this.trustedParameter.getTag().equals(elementName)) {
			obj = this.trustedParameter;
		}

		return obj;
	}

	/**
	 * Linear search of the configured server list; returns null when no entry has the given ID.
	 */
	public EOServer getServerConfigurationParameters(String serverID) {
		ArrayList<EOServer> servers = this.serverList.getArrayList();

		Iterator iterator = servers.iterator();
		while (iterator.hasNext()) {
			EOServer server = (EOServer) iterator.next();
			if (server.getServerID().equals(serverID)) {
				return server;
			}
		}

		return null;
	}

	/**
	 * Sends the given request to the server with the given ID and returns the response.
	 * 
	 * @param serverID
	 *            ID of the server to send the request to
	 * @param request
	 *            the request to send
	 * @return the response to the request parameter
	 * @throws ServerNotAvailableException
	 * @throws EXServerException
	 * @throws LoginCanceledException
	 */
	public synchronized EOServerResponse sendRequest(final String serverID,
			final EOClientRequest request) throws ServerNotAvailableException,
			EXServerException, LoginCanceledException, UnknownServerException {
		// A timeout of 0 means no timeout watcher is started, so the call waits until the job is
		// processed.
		return this.sendRequest(serverID, request, 0);
	}

	/**
	 * Does not log in: an unregistered ID throws UnknownServerException and a disconnected server
	 * throws ServerNotAvailableException, leaving the login to callers.
	 */
	public synchronized EOServerResponse sendRequest(final String serverID,
			final EOClientRequest request, int timeOutInSeconds)
			throws ServerNotAvailableException, EXServerException,
			LoginCanceledException, UnknownServerException {
		assert serverID != null : "Server ID is missing";
		assert request != null : "Request is missing";

		EOServerResponse response = null;
		final RFConnectionRelatedData connectionData = RFConnectionRelatedData
				.getConnectionData(serverID);

		if (connectionData == null) {
			throw new UnknownServerException(serverID);
		}

		if (connectionData.connected == false) {
			throw new ServerNotAvailableException(
					connectionData.serverConnection.getServerID(), request);
		}

		response = this.sendRequest(connectionData.serverConnection, request,
				timeOutInSeconds);
		return response;
	}

	/**
	 * Waits without a timeout; used by both login paths.
	 */
	private EOServerResponse awaitResponse(
			final RFConnectionRelatedData connectionData,
			final IRequestJobCharger<IRequestJob> requestJobCharger)
			throws ServerNotAvailableException, EXServerException {
		return this.awaitResponse(connectionData, requestJobCharger, 0);
	}

	/**
	 * Runs one job under the request bookkeeping: misuse is logged, the in-progress counter is
	 * raised and delivery cancelled, the job is created by the charger, run through the progress
	 * monitor and awaited, and its response or server exception is returned. Transmission failure
	 * and user cancel disconnect the connection; the finally block lowers the counter and triggers
	 * delivery again.
	 */
	private synchronized EOServerResponse awaitResponse(
			final RFConnectionRelatedData connectionData,
			final IRequestJobCharger<IRequestJob> requestJobCharger,
			int timeOutInSeconds) throws ServerNotAvailableException,
			EXServerException {
		assert requestJobCharger != null : "RequestJobCharger is missing";

		// take some precautions to ease detection
		// of misuse
		synchronized (RequestForwarder.NotificationDlvrySyncData.class) {
			if (RequestForwarder.NotificationDlvrySyncData.notificationDeliveryEnabledCounter != 0) {
				RequestForwarder.logger
						.error("Sending requests while notification delivery is disabled. Re-enabling notification delivery.",
								new Exception());
				RequestForwarder.NotificationDlvrySyncData.notificationDeliveryEnabledCounter = 0;
			}
		}

		final ServerConnection serverConnection = connectionData.serverConnection;

		// Cancelled once before the misuse checks and again after the counter is raised, so a
		// delivery run cannot pick new work while the job is being charged.
		this.notificationDeliveryAgent.cancelNotificationDelivery();

		synchronized (RequestForwarder.NotificationDlvrySyncData.class) {
			// take some precautions to ease detection
			// of misuse
			if (RequestForwarder.NotificationDlvrySyncData.notificationEventInProcessOfBeingPosted != RequestForwarder.NotificationDlvrySyncData.NotificationEventInProcessOfBeingPostedFloor) {
				RequestForwarder.logger
						.error("A Request was issued during Notification delivery. ",
								new Exception());
			}

			// take some precautions to ease detection
			// of misuse
			if (RequestForwarder.NotificationDlvrySyncData.processingOfRequestIsInProgress != RequestForwarder.NotificationDlvrySyncData.ProcessingOfRequestIsInProgressFloor) {
				RequestForwarder.logger
						.error(new StringBuilder(
								"A further Request was issued while another Request was being processed (new request depth=")
								.append(RequestForwarder.NotificationDlvrySyncData.processingOfRequestIsInProgress + 1)
								.append(").").toString(),
								new Exception());
			}
		}

		EOServerResponse response = null;

		// The request mutex is taken after the misuse checks, so a nested request is logged before
		// it blocks or, on the same thread, re-enters the mutex.
		synchronized (RequestForwarder.NotificationDlvrySyncData.requestProcessingMutex) {
			IRequestJob job = null;
			// The counter is raised while holding the agent's monitor and the class lock, the
			// locks run and triggerNotificationDelivery also take, so delivery sees the request
			// before the job is created.
			synchronized (this.notificationDeliveryAgent) {
				synchronized (RequestForwarder.NotificationDlvrySyncData.class) {
					RequestForwarder.NotificationDlvrySyncData.processingOfRequestIsInProgress++;
					this.notificationDeliveryAgent.cancelNotificationDelivery();
				}
			}

			try {

				// Charging happens inside the counted section; a charger that throws still passes
				// through the finally block.
				job = requestJobCharger.chargeRequest();

				// Only cancelable jobs get the watcher; for example a timeout of 30 seconds waits
				// up to 30000 ms in a separate thread and cancels the progress monitor if the job
				// reports a Timeout unblock reason.
				if ((timeOutInSeconds > 0)
						&& (job instanceof ICancelableRequestJob)) {
					final IRequestJob jobFinal = job;
					new Thread("Timeout watcher") {
						@Override
						public void run() {
							long timeOutInMilliseconds = 1000L * timeOutInSeconds;
							Future.UnblockReason unblockReason = jobFinal
									.waitUntilRequestIsProcessed(timeOutInMilliseconds);

							if (unblockReason == Future.UnblockReason.Timeout) {
								RequestForwarder.this.requestJobProgressMonitor
										.cancel();
							}
						}
					}.start();
				}

				// The progress monitor runs the job; a user cancel is caught below and turned into
				// a disconnect.
				this.requestJobProgressMonitor.run(job,
						serverConnection.getServerName());
				// Waits without a time limit until the job is processed before its response is
				// read.
				job.waitUntilRequestIsProcessed(0);
				response = this.throwExceptionsOrReturnResponse(connectionData,
						job);
			} catch (EXNeedReloginException e1) {
				this.markServerConnectionToBeInDisconnectedState(connectionData);
				throw e1;
			} catch (ServerNotAvailableException e2) {
				this.disconnect(connectionData);
				throw e2;
			} catch (RequestJobProgressMonitor.ExJobCancelledByUser e) {
				this.disconnect(connectionData);
				throw new ServerNotAvailableException(
						connectionData.serverConnection.getServerID(),
						job.getRequest());
			} finally {
				synchronized (RequestForwarder.NotificationDlvrySyncData.class) {
					RequestForwarder.NotificationDlvrySyncData.processingOfRequestIsInProgress--;
				}

				this.triggerNotificationDelivery();
			}
		}

		return response;
	}

	/**
	 * Rejects requests on a disconnected connection and, when the compatibility officer forbids
	 * the request, throws ServerAccessRestrictedToUpdatesException; otherwise the request is
	 * charged on this connection inside awaitResponse.
	 */
	private synchronized EOServerResponse sendRequest(
			final ServerConnection c, final EOClientRequest request,
			int timeOutInSeconds) throws ServerNotAvailableException,
			EXServerException {
		final RFConnectionRelatedData connectionData = RFConnectionRelatedData
				.getConnectionData(c);

		assert (connectionData != null) : "Connection agent is missing";
		assert (request != null) : "Request is missing";

		if (!connectionData.connected) {
			throw new ServerNotAvailableException(c.getServerID(), request);
		} else {
			if (connectionData.clientCompatibilityOfficer
					.mayClientSendThisRequest(request) == false) {
				throw new ServerAccessRestrictedToUpdatesException(
						connectionData.serverConnection.getServerID(), request);
			} else {
				// The charger defers c.chargeRequest until awaitResponse has raised the
				// in-progress counter and cancelled delivery.
				final IRequestJobCharger requestJobCharger = new IRequestJobCharger() {
					private ICancelableRequestJob step = null;

					@Override
					public IRequestJob chargeRequest() {
						return c.chargeRequest(request);
					}
				};

				return this.awaitResponse(connectionData, requestJobCharger,
						timeOutInSeconds);
			}
		}
	}

	/**
	 * Logs in without showing a dialog. A snoop request first finds out how the server
	 * authenticates: a container-authenticated user name is used as is; otherwise the given
	 * credentials are sent, with the password encoded unless cleartext is configured, it is
	 * already encoded, or it is empty. Returns true when the server refused the login; false both
	 * for success and when the server returned no response.
	 */
	public boolean login(final ServerConnection serverConnection,
			final String username, final String password)
			throws ServerNotAvailableException, EXServerException {

		boolean errorOccuredDuringLogin = true;
		final RFConnectionRelatedData connectionData = RFConnectionRelatedData
				.getConnectionData(serverConnection);
		String typedUsername = null;
		String pscPassword = null;
		String pscPassword2 = null;
		final PasswordAuthentication passwordAuthentication;
		final PSCAuthenticator.RequestorInfo requestorInfo;

		// A connected connection is disconnected first, so the login starts from a fresh
		// disconnected state.
		if (connectionData.connected) {
			// a login while still connected is unexpected, so the
			// connection is dropped first
			RequestForwarder.logger.error(
					"Login requested while being logged in"
					, new Exception()
			);

			this.disconnect(connectionData);
		}

		// The snoop job is charged and awaited directly, outside awaitResponse's request
		// bookkeeping.
		final ISnoopRequestJob snoopJob = serverConnection
				.chargeSnoopRequest();

		snoopJob.waitUntilRequestIsProcessed(0);

		// remember a transmission problem of the snoop request
		IOException ioException = null;
		// A transmission failure is kept rather than thrown, because an authenticated user name or
		// requestor on the snoop job still allows the login to go ahead.
		try {
			snoopJob.throwTransmissionExceptions();
		} catch (IOException t) {
			ioException = t;
		}

		// Container authentication: the user name comes from the snoop job and pscPassword2 is set
		// to a fixed literal.
		if (snoopJob.getAuthenticatedUsersName() != null) {
			typedUsername = snoopJob.getAuthenticatedUsersName();
			pscPassword = "<dummy>";
			pscPassword2 = "<dummy>";
			passwordAuthentication = null;
			requestorInfo = null;
		} else {
			// This branch sends the user name and password as a PasswordAuthentication; the assert
			// fails here when assertions are enabled.
			if (snoopJob.getAuthenticationRequestor() != null) {
				assert (false) : "PSCAuthenticator is not expected to be active => snoopJob.getAuthenticationRequestor() will allways return null.";

				requestorInfo = snoopJob.getAuthenticationRequestor();
				typedUsername = username;
				pscPassword = "<dummy>";
				pscPassword2 = "<dummy>";
				passwordAuthentication = new PasswordAuthentication(
						username, password.toCharArray());
			} else {

				// The snoop request could not be transmitted, so we
				// translate the Transmission Exception.
				if (ioException != null) {
					throw serverConnection.translateTransmissionException(
							null, ioException, false);
				}

				final String encodedPassword2;

				// An empty password stays empty instead of being encoded; for example "" is sent
				// as "", while a non-empty plain password goes through
				// PasswordEncoder2.encodePassword.
				if (ServerConnection.transmitPasswordsAsCleartext()
						|| PasswordEncoder2.isEncoded(password)) {
					encodedPassword2 = password;
				} else {
					if (password.equals("")) {
						encodedPassword2 = "";
					} else {
						encodedPassword2 = PasswordEncoder2
								.encodePassword(password);
					}
				}

				typedUsername = username;
				pscPassword2 = encodedPassword2;
				passwordAuthentication = null;
				requestorInfo = null;
			}
		}

		final PasswordAuthentication f_passwordAuthentication = passwordAuthentication;
		final PSCAuthenticator.RequestorInfo f_requestorInfo = requestorInfo;
		final String f_typedUsername = typedUsername;
		final String f_pscPassword2 = pscPassword2;

		// The charger captures the chosen credentials in final copies, since the job is only
		// created inside awaitResponse.
		final IRequestJobCharger<IRequestJob> loginJobCharger = new IRequestJobCharger<IRequestJob>() {
			@Override
			public IRequestJob chargeRequest() {
				return serverConnection.chargeLoginRequest(
						RequestForwarder.this.applicationIdentifier,
						RequestForwarder.this.clientLicenseSetting,
						f_passwordAuthentication, f_requestorInfo,
						f_typedUsername, f_pscPassword2);
			}
		};

		final EOServerResponse res = this.awaitResponse(connectionData,
				loginJobCharger);
		// A null response is logged at debug level and counted as no error.
		if (res == null) {
			if (logger.isDebugEnabled()) {
				logger
						.debug("handleLogin() - Server did not return a response on the login request "
								+ username);
			}
			errorOccuredDuringLogin = false;
		} else {
			EOLoginResponse loginRes = (EOLoginResponse) res
					.getResponseData();

			// Only the status "loginOk" marks the connection connected; every other status is
			// logged and mapped to a message that this method discards.
			if (loginRes.getLoginStatus().equals("loginOk")) {
				this.markServerConnectionToBeInConnectedStateAndCheckComaptibiltyConstraints(
						connectionData, loginRes);
				errorOccuredDuringLogin = false;
			} else {
				this.logFailedLoginAndCalculateLocalizedMessage(
						serverConnection, loginRes);
			}
		}
		return errorOccuredDuringLogin;
	}

	/**
	 * Checks if the user is already logged in on the given server and if not tries to log the user in.
	 * 
	 * @param connectionData
	 *            the server to log in
	 * @return true if the user is logged in after the request, false otherwise.
	 * @throws ServerNotAvailableException
	 * @throws EXServerException
	 * @throws LoginCanceledException
	 */
	private boolean handleLogin(RFConnectionRelatedData connectionData)
			throws ServerNotAvailableException, EXServerException,
			LoginCanceledException {
		// Records which authentication path the current attempt took, which decides below whether
		// a failed attempt loops back to the dialog or asks the user about retrying.
		final long AUTH_TYPE_CONTAINER_TRANSPARENT = 1;
		final long AUTH_TYPE_CONTAINER_PASSWORD = 2;
		final long AUTH_TYPE_PSC = 3;
		final long AUTH_TYPE_INVALID = 4;

		assert (connectionData != null) : "Connection agent is missing";

		boolean succesfullyLoggedIn = true;
		String errorMsg = null;

		// While a connection is being torn down no login is attempted and false is returned at
		// once.
		if (connectionData.preventLogin) {
			// logins are suppressed while the connection is being marked
			// as disconnected
			succesfullyLoggedIn = false;
		} else {
			long auth_type = AUTH_TYPE_INVALID;
			ServerConnection serverConnection = connectionData.serverConnection;
			// The same login dialog serves every attempt; errorMsg from the previous attempt is
			// passed to the next doLogin call.
			CtrlLogin logInDialog = PSCAbstractClientFactory
					.getClientFactory().getLoginDialog();

			// Repeats until a login succeeds, the server returns no response, or the user cancels;
			// cancelling throws LoginCanceledException instead of returning.
			while (true) {
				String typedUsername = null;
				String pscPassword2 = null;
				final PasswordAuthentication passwordAuthentication;
				final PSCAuthenticator.RequestorInfo requestorInfo;

				if (connectionData.connected) {
					// a login while still connected is unexpected, so the
					// connection is dropped first
					RequestForwarder.logger.error(
							"Login requested while being logged in"
							, new Exception()
					);

					this.disconnect(connectionData);
				}

				// Unlike login, the snoop job is run through the progress monitor, so the user can
				// cancel while the server is contacted.
				final ISnoopRequestJob snoopJob = serverConnection
						.chargeSnoopRequest();
				try {
					this.requestJobProgressMonitor.run(snoopJob,
							serverConnection.getServerName());
				} catch (RequestJobProgressMonitor.ExJobCancelledByUser e) {
					if (logger.isDebugEnabled()) {
						logger
								.debug("handleLogin() - User canceled log in to server "
										+ this
												.calculateServerIdentificationForLogMessage(connectionData.serverConnection));
					}
					throw new LoginCanceledException(serverConnection
							.getServerID());
				}
				snoopJob.waitUntilRequestIsProcessed(0);

				// remember a transmission problem of the snoop request
				IOException ioException = null;
				try {
					snoopJob.throwTransmissionExceptions();
				} catch (IOException t) {
					ioException = t;
				}

				// Container authentication needs no dialog; the user name comes from the snoop
				// job.
				if (snoopJob.getAuthenticatedUsersName() != null) {
					auth_type = AUTH_TYPE_CONTAINER_TRANSPARENT;
					typedUsername = snoopJob.getAuthenticatedUsersName();
					pscPassword2 = "<dummy>";
					passwordAuthentication = null;
					requestorInfo = null;
				} else {
					// The dialog receives the requestor information and the typed password is sent
					// as a PasswordAuthentication; the assert fails here when assertions are
					// enabled.
					if (snoopJob.getAuthenticationRequestor() != null) {
						assert (false) : "PSCAuthenticator is not expected to be active => snoopJob.getAuthenticationRequestor() will allways return null.";

						auth_type = AUTH_TYPE_CONTAINER_PASSWORD;
						requestorInfo = snoopJob
								.getAuthenticationRequestor();

						CtrlLogin.LoginAdvice loginAdvice = logInDialog
								.doLogin(serverConnection.getServerID(),
										serverConnection.getServerName(),
										requestorInfo, false, errorMsg);

						if (loginAdvice.loginAborted) {
							if (logger.isDebugEnabled()) {
								logger
										.debug("handleLogin() - User canceled log in to server "
												+ this
														.calculateServerIdentificationForLogMessage(connectionData.serverConnection));
							}
							throw new LoginCanceledException(serverConnection
									.getServerID());
						}

						typedUsername = loginAdvice.username;
						pscPassword2 = "<dummy>";
						passwordAuthentication = new PasswordAuthentication(
								loginAdvice.username,
								loginAdvice.password2.toCharArray());
					} else {

						// The snoop request could not be transmitted, so we
						// translate the Transmission Exception.
						if (ioException != null) {
							throw serverConnection
									.translateTransmissionException(null,
											ioException, false);
						}

						// Password login against the server: the dialog receives the server URL
						// and whether the password will be encoded, which is the case unless
						// cleartext transmission is configured.
						auth_type = AUTH_TYPE_PSC;
						CtrlLogin.LoginAdvice loginAdvice = logInDialog
								.doLogin(
										serverConnection.getServerID(),
										serverConnection.getServerName(),
										serverConnection.getURL(),
										!ServerConnection.transmitPasswordsAsCleartext(),
										errorMsg);

						if (loginAdvice.loginAborted) {
							if (logger.isDebugEnabled()) {
								logger
										.debug("handleLogin() - User canceled log in to server "
												+ this
														.calculateServerIdentificationForLogMessage(connectionData.serverConnection));
							}
							throw new LoginCanceledException(serverConnection
									.getServerID());
						}

						final String encodedPassword2;

						// Same encoding rule as in login: cleartext configuration, an already
						// encoded password or an empty password is sent unchanged.
						if (ServerConnection.transmitPasswordsAsCleartext()
								|| PasswordEncoder2
										.isEncoded(loginAdvice.password2)) {
							encodedPassword2 = loginAdvice.password2;
						} else {
							if (loginAdvice.password2.equals("")) {
								encodedPassword2 = "";
							} else {
								encodedPassword2 = PasswordEncoder2
										.encodePassword(loginAdvice.password2);
							}
						}

						typedUsername = loginAdvice.username;
						pscPassword2 = encodedPassword2;
						passwordAuthentication = null;
						requestorInfo = null;
					}
				}

				final PasswordAuthentication f_passwordAuthentication = passwordAuthentication;
				final PSCAuthenticator.RequestorInfo f_requestorInfo = requestorInfo;
				final String f_typedUsername = typedUsername;
				final String f_pscPassword2 = pscPassword2;

				final IRequestJobCharger<IRequestJob> loginJobCharger = new IRequestJobCharger<IRequestJob>() {
					@Override
					public IRequestJob chargeRequest() {
						return serverConnection.chargeLoginRequest(
								RequestForwarder.this.applicationIdentifier,
								RequestForwarder.this.clientLicenseSetting,
								f_passwordAuthentication, f_requestorInfo,
								f_typedUsername, f_pscPassword2);
					}
				};

				// The login request passes through awaitResponse, so it is counted and can mark
				// the connection disconnected like any other request.
				final EOServerResponse res = this.awaitResponse(
						connectionData, loginJobCharger);
				if (res == null) {
					if (logger.isDebugEnabled()) {
						logger
								.debug("handleLogin() - Server did not return a response on the login request "
										+ this
												.calculateServerIdentificationForLogMessage(connectionData.serverConnection));
					}
					succesfullyLoggedIn = false;
					break;
				}

				EOLoginResponse loginRes = (EOLoginResponse) (res
						.getResponseData());

				// On success the connection is marked connected and compatibility is checked, then
				// announcements are shown; failures while showing them are only logged and the
				// login still counts as successful.
				if (loginRes.getLoginStatus().equals("loginOk")) {
					this.markServerConnectionToBeInConnectedStateAndCheckComaptibiltyConstraints(
							connectionData, loginRes);
					succesfullyLoggedIn = true;
					try {
						connectionData.clientCompatibilityOfficer
								.displayAvailableAnnouncement();
					} catch (IOException e) {
						logger.error("unhandled catch block", e);
					} catch (UnknownServerException e) {
						logger.error("unhandled catch block", e);
					} catch (EclipseProductRetriever.UnableToRetrieveEclipseProduct e) {
						logger.error("unhandled catch block", e);
					}

					break;
				} else {
					// The mapped message is kept so the next dialog shows it.
					errorMsg = this
							.logFailedLoginAndCalculateLocalizedMessage(
									serverConnection, loginRes);

					// the login dialogs of the password based types show the
					// error message on the next attempt
					if ((auth_type != AUTH_TYPE_CONTAINER_PASSWORD)
							&& (auth_type != AUTH_TYPE_PSC)) {
						boolean retry = logInDialog
								.displayLoginFailedNotice(
										serverConnection.getServerName(),
										errorMsg);
						if (auth_type == AUTH_TYPE_INVALID) {
							logger
									.info("handleLogin(AUTH_TYPE_INVALID) - Login to Server "
											+ this
													.calculateServerIdentificationForLogMessage(connectionData.serverConnection)
											+ " failed.");
						}

						if (retry == false) {
							throw new LoginCanceledException(
									serverConnection.getServerID());
						}
					}

				}
			}
		}

		return succesfullyLoggedIn;
	}

	/**
	 * Maps a refused login status to a localized message and debug log; for example
	 * "noLicenseAvailable" yields the no-license message, and any status not listed yields the
	 * generic refusal message. Returns null for "loginOk".
	 */
	private String logFailedLoginAndCalculateLocalizedMessage(
			final ServerConnection serverConnection,
			final EOLoginResponse loginRes) {
		String errorMsg = null;
		if (!loginRes.getLoginStatus().equals("loginOk")) {
			if (loginRes.getLoginStatus().equals("invalidUserNameOrPassword")) {
				errorMsg = Messages
						.getString("RequestForwarder.Invalid_username_or_password._14");

				if (logger.isDebugEnabled()) {
					logger
							.debug("handleLogin() - User entered invalid username or password (User: "
									+ serverConnection.getUserName()
									+ " Server: "
									+ this
											.calculateServerIdentificationForLogMessage(serverConnection)
									+ ")");
				}
			} else if (loginRes.getLoginStatus().equals("noLicenseAvailable")) {
				errorMsg = Messages
						.getString("RequestForwarder.No_license_available._18");

				if (logger.isDebugEnabled()) {
					logger
							.debug("handleLogin() - No free license available (User: "
									+ serverConnection.getUserName()
									+ " Server: "
									+ this
											.calculateServerIdentificationForLogMessage(serverConnection)
									+ ")");
				}
			} else if (loginRes.getLoginStatus().equals("incompatibleClient")) {
				errorMsg = Messages
						.getString("RequestForwarder.Incompatible_client._19");

				if (logger.isDebugEnabled()) {
					logger
							.debug("handleLogin() - Incompatible Client Version (User: "
									+ serverConnection.getUserName()
									+ " Server "
									+ this
											.calculateServerIdentificationForLogMessage(serverConnection)
									+ ")");
				}
			} else {
				errorMsg = Messages
						.getString("RequestForwarder.Login_refused._20");

				if (logger.isDebugEnabled()) {
					logger
							.debug("handleLogin() - Login refused - reason unknown (User: "
									+ serverConnection.getUserName()
									+ " Server: "
									+ this
											.calculateServerIdentificationForLogMessage(serverConnection)
									+ " Returned login status: "
									+ loginRes.getLoginStatus()
									+ ")");
				}
			}
		}

		return errorMsg;
	}

	/*
	 * @deprecated This functionality should not be used anymore since
	 * Notification updates will resume automatically when the next request is
	 * delivered.
	 */
	@Deprecated
	public void suspendAsynchronousUpdateEnquiryUntilNextServerRequest() {
		// Raises the suspension depth; going from 0 to 1 also cancels a pending delivery run. The
		// next request resets the depth to 0 regardless.
		synchronized (RequestForwarder.NotificationDlvrySyncData.class) {
			if (RequestForwarder.NotificationDlvrySyncData.notificationDeliveryEnabledCounter == 0) {
				this.notificationDeliveryAgent.cancelNotificationDelivery();
			} else if (RequestForwarder.NotificationDlvrySyncData.notificationDeliveryEnabledCounter <= 0) {
				if (RequestForwarder.NotificationDlvrySyncData.notificationDeliveryEnabledCounter == Long.MAX_VALUE) {
					RequestForwarder.NotificationDlvrySyncData.notificationDeliveryEnabledCounter--;
					RequestForwarder.logger
							.fatal("suspendAsynchronousUpdateEnquiryUntilNextServerRequest() notificationDeliveryEnabledCounter overflow.",
									new Exception());
				}
			}

			RequestForwarder.NotificationDlvrySyncData.notificationDeliveryEnabledCounter++;
		}
	}

	/**
	 * Lowers the suspension depth; reaching 0 triggers delivery, and a result below 0 is logged
	 * and clamped to 0. Example: two suspends give depth 2, the first resume gives 1 with no
	 * trigger, and the second gives 0 and triggers.
	 */
	public void resumeAsynchronousUpdateEnquiry() {
		synchronized (this.notificationDeliveryAgent) {
			synchronized (RequestForwarder.NotificationDlvrySyncData.class) {
				RequestForwarder.NotificationDlvrySyncData.notificationDeliveryEnabledCounter--;
				if (RequestForwarder.NotificationDlvrySyncData.notificationDeliveryEnabledCounter == 0) {
					this.triggerNotificationDelivery();
				} else {
					if (RequestForwarder.NotificationDlvrySyncData.notificationDeliveryEnabledCounter <= 0) {
						RequestForwarder.logger
								.error("resumeAsynchronousUpdateEnquiry() was called too often ",
										new Exception());
						RequestForwarder.NotificationDlvrySyncData.notificationDeliveryEnabledCounter = 0;
					}
				}
			}
		}
	}

	/**
	 * Handles the response of a notification enquiry request.
	 * 
	 * @param connection
	 * @param job
	 */
	public void processNotificationEnquiryResponse(
			final ServerConnection connection, final IRequestJob job) {
		// Called with an enquiry job whose response holds a notification packet; jobs for
		// connected servers are queued and delivery triggered, while jobs for disconnected or
		// unknown connections are only logged and dropped.
		synchronized (this.notificationDeliveryAgent) {
			synchronized (RequestForwarder.NotificationDlvrySyncData.class) {
				final RFConnectionRelatedData connectionData = RFConnectionRelatedData
						.getConnectionData(connection);
				if (connectionData != null) {
					if (connectionData.connected == true) {
						// Appending under the store mutex keeps the queue consistent with the
						// delivery agent, which removes jobs under the same mutex.
						synchronized (RequestForwarder.NotificationDlvrySyncData.notificationStoreAccessMutex) {
							connectionData.unprocessedUpdateEnquiryRequestJobs
									.add(job);
						}

						// Delivery may not start yet: the trigger does nothing while a request is
						// in progress or delivery is suspended, and the job then waits for the
						// next trigger.
						this.triggerNotificationDelivery();
					} else {
						RequestForwarder.logger
								.debug(new StringBuilder(
										"Received notification enquiry response from disconnected server: ")
										.append(
												connectionData.serverConnection != null ? this
														.calculateServerIdentificationForLogMessage(connectionData.serverConnection)
														+ " \n"
														: "?\n").toString());
					}
				} else {
					RequestForwarder.logger
							.debug(new StringBuilder(
									"Received notification enquiry response for unknown server connection from tread with the name: ")
									.append(Thread.currentThread().getName())
									.toString());
				}
			}
		}
	}

	/**
	 * Queues a delivery run only when the suspension depth and the in-progress count are both 0;
	 * otherwise the finally block of the running request or the final resume triggers it later.
	 */
	private void triggerNotificationDelivery() {
		synchronized (this.notificationDeliveryAgent) {
			synchronized (RequestForwarder.NotificationDlvrySyncData.class) {
				if ((RequestForwarder.NotificationDlvrySyncData.notificationDeliveryEnabledCounter == 0)
						&& (RequestForwarder.NotificationDlvrySyncData.processingOfRequestIsInProgress == 0)) {
					this.notificationDeliveryAgent
							.queueNotificationDelivery();
				}
			}
		}
	}

	/**
	 * Forces immediate delivery of asynchronous updates from the server with the given ID.
	 * 
	 * @param serverID
	 */
	public void deliverAsynchronousUpdatesNow(final String serverID) {
		// This operation should only be called from the UI thread
		this.notificationDeliveryAgent.deliverAsynchronousUpdatesNow(serverID);
	}

	/**
	 * After marking connected, the client software configuration is sent to the server, where any
	 * failure is logged at info level only, and the compatibility officer assesses the
	 * compatibility level, where failures are logged as errors.
	 */
	public void markServerConnectionToBeInConnectedStateAndCheckComaptibiltyConstraints(
			final RFConnectionRelatedData connectionData,
			EOLoginResponse loginRes) throws ServerNotAvailableException,
			EXServerException {
		this.markServerConnectionToBeInConnectedState(connectionData, loginRes);
		try {
			ClientSoftwareConfigLogger.sendClientSoftwareConfigInfoToServer(
					this, connectionData.serverConnection.getServerID());
		} catch (final Exception e) {
			RequestForwarder.logger
					.info("Unable to add this clients software configuration info to the servers archive."
							, e
					);
		}

		try {
			connectionData.clientCompatibilityOfficer.assessCompatibilityLevel();
		} catch (UnknownServerException e) {
			logger.error("unhandled catch block", e);
		} catch (IOException e) {
			logger.error("unhandled catch block", e);
		} catch (LoginCanceledException e) {
			logger.error("unhandled catch block", e);
		} catch (EclipseProductRetriever.UnableToRetrieveEclipseProduct e) {
			logger.error("unhandled catch block", e);
		}
	}

	/**
	 * Resets the notification state, so the first packet expected is number 1, stores server info,
	 * user data and translated license info, sets connected, starts notification enquiry,
	 * subscribes a permission listener and informs login listeners.
	 */
	private void markServerConnectionToBeInConnectedState(
			final RFConnectionRelatedData connectionData,
			EOLoginResponse loginRes) {
		assert (loginRes.getLoginStatus().equals("loginOk") == true);

		connectionData.preventLogin = false;
		connectionData.unprocessedUpdateEnquiryRequestJobs = new LinkedList<IRequestJob>();
		connectionData.undeliveredNotifications = new LinkedList<EONotification>();
		connectionData.lastNotificationPacketSerial = 0;
		connectionData.fetchedNotificationsExhaustedPending = false;
		connectionData.serverConnection
				.setServerInfo(loginRes.getServerInfo());
		connectionData.serverConnection.setUserData(loginRes.getUser());
		final PSCEffectiveLicenseInfo licenseInfo = this
				.translateLicenseResponse(loginRes.getLicenseInfo());
		connectionData.serverConnection.setLicenseInfo(licenseInfo);

		// The flag is set before enquiry starts because processNotificationEnquiryResponse drops
		// responses for connections that are not connected.
		connectionData.connected = true;
		connectionData.serverConnection.startNotificationEnquiry();

		// Replaces any listener already stored for this server ID.
		this.subscribeForPermissionChangeNotifications(connectionData.serverConnection);

		if (logger.isDebugEnabled()) {
			logger.debug("handleLogin() - Succesfully logged in user "
					+ connectionData.serverConnection.getUserName()
					+ " on server "
					+ this
							.calculateServerIdentificationForLogMessage(connectionData.serverConnection));
		}

		this.informListenersAboutLogin(connectionData);

	}

	/**
	 * Maps the server's license answer to PSCEffectiveLicenseInfo: code 3 with no handle when no
	 * license is available, code 2 when a non-empty handle is present, and code 1 otherwise, with
	 * the handle passed as received.
	 */
	private PSCEffectiveLicenseInfo translateLicenseResponse(
			final EOLicenseInfo licenseResponse) {
		final PSCEffectiveLicenseInfo effectiveLicenseInfo;

		if (licenseResponse.isLicenseAvailable() == false) {
			effectiveLicenseInfo = new PSCEffectiveLicenseInfo(
					3, null);
		} else {
			if ((licenseResponse.getHandle() != null)
					&& (licenseResponse.getHandle().length() > 0)) {
				effectiveLicenseInfo = new PSCEffectiveLicenseInfo(
						2,
						licenseResponse.getHandle());
			} else {
				effectiveLicenseInfo = new PSCEffectiveLicenseInfo(
						1,
						licenseResponse.getHandle());
			}
		}
		return effectiveLicenseInfo;
	}

	/**
	 * Does nothing for an already disconnected connection. Otherwise it clears connected, replaces
	 * the compatibility officer and notification state, unsubscribes and removes the permission
	 * listener, informs logoff listeners and stops notification enquiry; no disconnect request is
	 * sent.
	 */
	private void markServerConnectionToBeInDisconnectedState(
			final RFConnectionRelatedData connectionData) {
		if (connectionData.connected == true) {
			// preventLogin stays true for the whole teardown, including the logoff listener calls,
			// and the finally block resets it even if a step throws.
			connectionData.preventLogin = true;

			try {
				connectionData.connected = false;
				// A fresh officer drops whatever compatibility state the previous session had
				// assessed.
				connectionData.clientCompatibilityOfficer = new ClientCompatibilityOfficer(
						this, connectionData.serverConnection);
				connectionData.unprocessedUpdateEnquiryRequestJobs = new LinkedList<IRequestJob>();
				connectionData.undeliveredNotifications = new LinkedList<EONotification>();
				connectionData.lastNotificationPacketSerial = 0;
				connectionData.fetchedNotificationsExhaustedPending = false;

				final PermissionChangeListener listener = this.permissionChangeListeners
						.get(connectionData.serverConnection.getServerID());
				if (listener != null) {
					listener.unsubscribeAllEventsAtServerDisconnect();
				}
				this.permissionChangeListeners
						.remove(connectionData.serverConnection.getServerID());
				this.informListenersAboutLogoff(connectionData);
				connectionData.serverConnection.stopNotificationEnquiry();
			} finally {
				connectionData.preventLogin = false;
			}
		}
	}

	/**
	 * Checks the job's response for errors and, while the connection is still connected, appends
	 * the packet's notifications to the undelivered queue after checking the packet serial; a
	 * response for a connection disconnected meanwhile adds nothing.
	 */
	private void extractNotificationsAndThrowExceptions(
			final RFConnectionRelatedData connectionData,
			final IRequestJob requestJob) throws ServerNotAvailableException,
			EXServerException {

		// Transmission errors disconnect and throw, and server exception messages are rethrown,
		// before any notification is read.
		final EOServerResponse response = this
				.throwExceptionsOrReturnResponse(connectionData, requestJob);

		if (connectionData.connected == true) {
			assert (response != null);
			assert (requestJob.getRequest().getReqGroup()
					.equals("Notification") == true)
					&& (requestJob.getRequest().getReqSubID().equals("Fetch") == true);
			assert (response.getResponseData() instanceof EONotificationPacket);

			final List<EONotification> notifications;

			final EONotificationPacket notificationPacket = (EONotificationPacket) response
					.getResponseData();

			final long notificationPacketSerial = notificationPacket
					.getNotificationPacketSerial();

			notifications = notificationPacket.getNotifications();

			final String serverID = connectionData.serverConnection
					.getServerID();

			if (notifications.size() > 0) {
				if (logger.isDebugEnabled()) {
					logger
							.debug(new StringBuilder(
									"handleNotifications() - Received Notification Packet #")
									.append(notificationPacketSerial).append(
											" from server ").append(serverID)
									.append(" containing ").append(
											notifications.size()).append(
											" Notification(s).").toString());
				}
			}

			// Packets must arrive in order: after packet 4, packet 5 is expected. A gap or
			// reordering is logged as an error, and the assert fails when assertions are enabled.
			if (notificationPacketSerial != connectionData.lastNotificationPacketSerial + 1) {
				logger
						.error(new StringBuilder(
								"handleNotifications() - Error: Notification Packets do not arrive or do not arrive in proper Sequence.")
								.append(
										" Received Notification Packet #")
								.append(notificationPacketSerial).append(
										" from server ").append(serverID)
								.append(" containing ").append(
										notifications.size()).append(
										" Notification(s). ")
								.append(
										"The expected Notification Packet number was #")
								.append(
										connectionData.lastNotificationPacketSerial + 1)
								.append(".").toString());
				assert (false);
			}
			// The received serial is adopted whether or not it matched, so the next expectation
			// follows the packet just received.
			connectionData.lastNotificationPacketSerial = notificationPacketSerial;

			connectionData.undeliveredNotifications.addAll(notifications);
		}
	}

	/**
	 * Fetches the job's response; any failure to get it is translated by the connection, passing
	 * whether the connection was connected, then the connection is disconnected before the
	 * translated exception is thrown. A response carrying an exception message is turned into a
	 * thrown server exception by the exception decoder; null is returned as is.
	 */
	private EOServerResponse throwExceptionsOrReturnResponse(
			final RFConnectionRelatedData connectionData,
			final IRequestJob requestJob) throws ServerNotAvailableException,
			EXServerException {
		EOServerResponse response = null;

		try {
			response = requestJob.getServerResponse();
		} catch (Exception e) {
			final ServerNotAvailableException translatedException = connectionData.serverConnection
					.translateTransmissionException(requestJob.getRequest(), e,
							connectionData.connected);

			this.disconnect(connectionData);

			throw translatedException;
		}

		// If the server responded with an Exception Message, the equivalent
		// exception is thrown on the client side.
		if ((response != null)
				&& (response.isExceptionMsg() == true)) {

			this.exceptionDecoder.throwServerException(response
					.getException());
		}

		return response;
	}

	/**
	 * Creates a listener for this connection and stores it under the server ID;
	 * markServerConnectionToBeInDisconnectedState removes it again.
	 */
	protected void subscribeForPermissionChangeNotifications(
			final ServerConnection serverConnection) {
		final PermissionChangeListener listener = new PermissionChangeListener(
				serverConnection);
		this.permissionChangeListeners.put(serverConnection.getServerID(),
				listener);
	}

	/**
	 * An unknown server ID is ignored.
	 */
	public void disconnect(String serverID) {
		final RFConnectionRelatedData connectionData = RFConnectionRelatedData
				.getConnectionData(serverID);
		if (connectionData != null) {
			if (logger.isDebugEnabled()) {
				logger
						.debug("disconnect() - Disconnetced from server "
								+ this
										.calculateServerIdentificationForLogMessage(connectionData.serverConnection));
			}

			this.disconnect(connectionData);
		}

	}

	/**
	 * Iterates the static by-connection map, so it disconnects every registered connection
	 * regardless of which instance registered it.
	 */
	public void disconnectAll() {
		for (final Object element : RFConnectionRelatedData.connectionDataMap_Connection
				.values()) {
			final RequestForwarder.RFConnectionRelatedData connectionData = (RFConnectionRelatedData) element;
			this.disconnect(connectionData);
		}
	}

	/**
	 * Only a connected connection is handled: it is marked disconnected first, then a disconnect
	 * request is charged directly, without awaitResponse, and waited on for at most
	 * DisconnectGraceTime, because waitForDisconnectResponse is false.
	 */
	private void disconnect(final RFConnectionRelatedData connectionData) {

		final ServerConnection serverConnection = (connectionData).serverConnection;
		final boolean waitForDisconnectResponse = false;

		if (connectionData.connected == true) {
			this.markServerConnectionToBeInDisconnectedState(connectionData);

			final IRequestJobCharger<IRequestJob> disconnectJobCharger = new IRequestJobCharger<IRequestJob>() {
				@Override
				public IRequestJob chargeRequest() {
					return serverConnection.chargeDisconnectRequest();
				}
			};
			if (waitForDisconnectResponse) {
				try {
					this.awaitResponse(connectionData, disconnectJobCharger);
				} catch (EXServerException e) {
					logger.error(new StringBuilder(
							"disconnect() - Disconnect from server ").append(
							this
									.calculateServerIdentificationForLogMessage(serverConnection))
							.append(" failed").toString(), e);
				} catch (ServerNotAvailableException e) {
					logger.error(new StringBuilder(
							"disconnect() - Disconnect from server ").append(
							this
									.calculateServerIdentificationForLogMessage(serverConnection)).append(
							": Server not available.").toString(), e);
				}
			} else {
				final IRequestJob disconnectJob = disconnectJobCharger
						.chargeRequest();
				disconnectJob.waitUntilRequestIsProcessed(DisconnectGraceTime);
			}
		}
	}

	/**
	 * Creates and registers an HttpServerConnection for a new server ID and informs listeners; an
	 * ID that is already registered is logged as a warning and handled as a modification.
	 */
	public void addServerConnection(final EOServer server) {

		RFConnectionRelatedData connectionData = RFConnectionRelatedData
				.getConnectionData(server.getServerID());
		if (connectionData == null) {
			final ServerConnection sc = new HttpServerConnection(server,
					this.messageFactory, this);
			RFConnectionRelatedData.addServerConnection(this, sc);
			this.informListenersAboutServerAddition(RFConnectionRelatedData
					.getConnectionData(sc));
		} else {
			logger
					.warn("Attempt to modify existing connection while adding a new one was requested"
							, new Exception()
					);

			this.modifyServerConnection(server);
		}
	}

	/**
	 * A changed URL disconnects a connected server before the URL is set, so the next login uses
	 * the new address; name and timer interval are always copied and modification listeners
	 * informed. Unknown IDs are ignored.
	 */
	public void modifyServerConnection(final EOServer server) {

		RFConnectionRelatedData connectionData = RFConnectionRelatedData
				.getConnectionData(server.getServerID());
		if (connectionData != null) {
			if (!(connectionData.serverConnection.getURL()
					.equals(server.getServerURL()))) {
				if (connectionData.connected) {
					this.disconnect(connectionData);
				}
				connectionData.serverConnection.setURL(server.getServerURL());
			}
			connectionData.serverConnection
					.setServerName(server.getServerName());
			connectionData.serverConnection.setTimerInterval(server
					.getTimerInterval());
			this.informListenersAboutServerModification(connectionData);
		}
	}

	/**
	 * Any listener can veto removal, and then false is returned with the connection untouched.
	 * Otherwise the server is disconnected, removed from both maps, deletion listeners are
	 * informed, and finally its resources are released.
	 */
	public boolean removeServerConnection(final EOServer server) {
		RFConnectionRelatedData connectionData = RFConnectionRelatedData
				.getConnectionData(server.getServerID());
		assert (connectionData != null) : "trying to remove non existing server connection";

		if (this.informListenersAboutComingServerDeletion(connectionData) == true) {
			if (connectionData.connected == true) {
				this.disconnect(connectionData);
			}

			RFConnectionRelatedData.removeServerConnection(connectionData.serverConnection);

			this.informListenersAboutServerDeletion(connectionData);

			connectionData.serverConnection.shutdownAndFreeResources();

			return true;
		} else {
			return false;
		}
	}

	/**
	 * On the first call the static maps are rebuilt from the configured server list; the result is
	 * a new list holding the connections registered at the time of the call.
	 */
	public List<ServerConnection> getServerConnections() {
		final List<ServerConnection> connectionList = new ArrayList<ServerConnection>();

		if (!this.serverConnectionsAlreadyLoaded) {
			this.loadServerConnections();
			this.serverConnectionsAlreadyLoaded = true;
		}
		connectionList
				.addAll(RFConnectionRelatedData.connectionDataMap_Connection
						.keySet());
		return connectionList;
	}

	private void loadServerConnections() {

		// Clearing first makes every configured server pass through addServerConnection as a new
		// entry.
		RFConnectionRelatedData.clearConnectionsData();
		final ArrayList<EOServer> servers = this.serverList.getArrayList();
		for (EOServer server : servers) {
			this.addServerConnection(server);
		}
	}

	/**
	 * Collects the connections whose state is connected, in map iteration order.
	 */
	public List<ServerConnection> getOpenServerConnections() {
		List<ServerConnection> openConnections = new ArrayList<ServerConnection>();

		for (final Object element : RFConnectionRelatedData.connectionDataMap_Connection
				.values()) {
			final RFConnectionRelatedData connectionData = (RFConnectionRelatedData) element;
			if (connectionData.connected == true) {
				openConnections.add(connectionData.serverConnection);
			}
		}
		return openConnections;
	}

	/**
	 * Linear search over the configured list, not the registered connections; null when no entry
	 * matches.
	 */
	public String getServerName(final String serverID) {
		final ArrayList<EOServer> servers = this.serverList.getArrayList();
		for (int i = 0; i < servers.size(); i++) {
			EOServer server = servers.get(i);
			if (server.getServerID().equals(serverID)) {
				return server.getServerName();
			}
		}

		return null;
	}

	public ServerConnection getServerConnection(final String serverID) {
		return RFConnectionRelatedData.getServerConnection(serverID);
	}

	/**
	 * Requires a registered ID, since the connection lookup result is dereferenced without a
	 * check.
	 */
	public EOUserAndGroupAndPermissions getUserData(String clusterID) {
		return RFConnectionRelatedData.getServerConnection(clusterID)
				.getUserData();
	}

	/**
	 * Starts an interactive login only when the server is not connected and forceLogin is true;
	 * the login result is not checked, so the user data returned is whatever the connection holds
	 * afterwards.
	 */
	public EOUserAndGroupAndPermissions getUserData(final String serverID,
			final boolean forceLogin) throws ServerNotAvailableException,
			EXServerException, LoginCanceledException {

		final RFConnectionRelatedData connectionData = RFConnectionRelatedData
				.getConnectionData(serverID);

		if ((connectionData.connected == false) && (forceLogin)) {
			this.handleLogin(connectionData);
		}

		return RFConnectionRelatedData.getServerConnection(serverID)
				.getUserData();
	}

	/**
	 * Both asserts only take effect when assertions are enabled; otherwise the stored server info
	 * is returned as is.
	 */
	public EOServerInfo getServerInfo(String clusterID) {
		final ServerConnection c = RFConnectionRelatedData
				.getServerConnection(clusterID);
		assert (c != null);
		assert (c.isConnected());

		return c.getServerInfo();
	}

	/**
	 * Each parameter change reapplies the SSL properties, so an updated trust store is used for
	 * connections opened afterwards.
	 */
	public void parametersChanged() {
		this.setupSSL();
	}

	/**
	 * Returns false both for a disconnected connection and for one that is not registered.
	 */
	public boolean isConnected(ServerConnection serverConnection) {
		RFConnectionRelatedData connectionData = RFConnectionRelatedData
				.getConnectionData(serverConnection);
		if (connectionData != null) {
			return connectionData.connected;
		} else {
			return false;
		}
	}

	/**
	 * Duplicates are allowed in the list, but informServerStatusListeners calls each distinct
	 * listener at most once per event.
	 */
	public void addServerStatusChangedListener(
			IServerStatusChangedListener listener) {
		this.serverStatusListeners.add(listener);
	}

	public void removeServerStatusChangedListener(
			IServerStatusChangedListener listener) {
		this.serverStatusListeners.remove(listener);
	}

	/**
	 * Strategy for one kind of event; a true return stops informing further listeners.
	 */
	private interface IServerStatusListenerInformer {
		public boolean informListener(final ServerConnection connection,
				final IServerStatusChangedListener listener);
	}

	/**
	 * Addition, modification, deletion, login and logoff informers always return false, so every
	 * listener is informed of those events.
	 */
	private final IServerStatusListenerInformer serverAdditionInformer = new IServerStatusListenerInformer() {
		@Override
		public boolean informListener(ServerConnection connection,
				IServerStatusChangedListener listener) {
			listener.addedServer(connection);
			return false;
		}
	};

	private void informListenersAboutServerAddition(
			final RFConnectionRelatedData connectionData) {
		this.informServerStatusListeners(connectionData.serverConnection,
				this.serverAdditionInformer);
	}

	private final IServerStatusListenerInformer serverModificationInformer = new IServerStatusListenerInformer() {
		@Override
		public boolean informListener(ServerConnection connection,
				IServerStatusChangedListener listener) {
			listener.modifiedServer(connection);
			return false;
		}
	};

	private void informListenersAboutServerModification(
			final RFConnectionRelatedData connection) {
		this.informServerStatusListeners(connection.serverConnection,
				this.serverModificationInformer);
	}

	/**
	 * A listener that answers false to serverAboutToBeDeleted vetoes the deletion; the true return
	 * stops further listeners from being asked.
	 */
	private final IServerStatusListenerInformer serverAboutToDeleteInformer = new IServerStatusListenerInformer() {
		@Override
		public boolean informListener(ServerConnection connection,
				IServerStatusChangedListener listener) {
			return !listener.serverAboutToBeDeleted(connection);
		}
	};

	/**
	 * Returns true when no listener vetoed the deletion.
	 */
	private boolean informListenersAboutComingServerDeletion(
			final RFConnectionRelatedData connectionData) {
		boolean aborted = this.informServerStatusListeners(
				connectionData.serverConnection,
				this.serverAboutToDeleteInformer);
		if (aborted) {
			return false;
		} else {
			return true;
		}
	}

	private final IServerStatusListenerInformer serverDeletedInformer = new IServerStatusListenerInformer() {
		@Override
		public boolean informListener(ServerConnection connection,
				IServerStatusChangedListener listener) {
			listener.deletedServer(connection);
			return false;
		}
	};

	private void informListenersAboutServerDeletion(
			final RFConnectionRelatedData connectionData) {
		this.informServerStatusListeners(connectionData.serverConnection,
				this.serverDeletedInformer);
	}

	private final IServerStatusListenerInformer serverLoginInformer = new IServerStatusListenerInformer() {
		@Override
		public boolean informListener(ServerConnection connection,
				IServerStatusChangedListener listener) {
			listener.login(connection);
			return false;
		}
	};

	private void informListenersAboutLogin(
			final RFConnectionRelatedData connectionData) {
		this.informServerStatusListeners(connectionData.serverConnection,
				this.serverLoginInformer);
	}

	private final IServerStatusListenerInformer serverLogoffInformer = new IServerStatusListenerInformer() {
		@Override
		public boolean informListener(ServerConnection connection,
				IServerStatusChangedListener listener) {
			listener.logoff(connection);
			return false;
		}
	};

	private void informListenersAboutLogoff(
			final RFConnectionRelatedData connectionData) {
		this.informServerStatusListeners(connectionData.serverConnection,
				this.serverLogoffInformer);
	}

	// Informs every listener once, even if the listener list changes
	// meanwhile; returns true if an informer requested an abort.
	private boolean informServerStatusListeners(
			final ServerConnection connection,
			final IServerStatusListenerInformer informer) {
		// Position of the last listener informed; the next candidate is at lastindex + 1.
		int lastindex = -1;
		IServerStatusChangedListener nextListenerToBeInformed;
		// Informed listeners are remembered by identity set, so a listener in the list twice, or
		// one that removes itself and shifts the rest, is still called only once per event.
		final HashSet<IServerStatusChangedListener> informedListeners = new HashSet<IServerStatusChangedListener>(
				this.serverStatusListeners.size() * 2);

		boolean prematureAbort = false;
		nextListenerToBeInformed = null;

		do {
			nextListenerToBeInformed = null;

			final int serverStatusListenersSize = this.serverStatusListeners
					.size();

			// Fast path: the next index holds a listener not yet informed. Example: with list [A,
			// B], A is informed at index 0 and B at index 1.
			if ((lastindex + 1) < serverStatusListenersSize) {
				IServerStatusChangedListener listener = this.serverStatusListeners
						.get(lastindex + 1);
				if (informedListeners.contains(listener) == false) {
					nextListenerToBeInformed = listener;
					lastindex++;
				}
			}

			// Fallback scan from the start finds any uninformed listener after list changes.
			// Example: if A removes itself so the list is [B], index 1 is past the end, and the
			// scan finds B at index 0.
			if (nextListenerToBeInformed == null) {
				for (int i = 0; i < serverStatusListenersSize; i++) {
					IServerStatusChangedListener listener = this.serverStatusListeners
							.get(i);
					if (informedListeners.contains(listener) == false) {
						nextListenerToBeInformed = listener;
						lastindex = i;
						break;
					}
				}
			}

			// No uninformed listener remains, so the loop ends without an abort.
			if (nextListenerToBeInformed == null) {
				break;
			} else {
				informedListeners.add(nextListenerToBeInformed);
			}

			// An abort from the informer ends the do-while after this call.
			prematureAbort = prematureAbort
					|| informer.informListener(connection,
							nextListenerToBeInformed);

		} while (prematureAbort == false);

		return prematureAbort;
	}

	/**
	 * Formats a connection for log messages as its server name followed by "(ServerID=" and the
	 * ID; for example a server named A with ID 7 gives "A (ServerID=7)".
	 */
	private static String calculateServerIdentificationForLogMessage(
			final ServerConnection serverConnection) {
		return new StringBuilder().append(serverConnection.getServerName())
				.append(" (ServerID=").append(serverConnection.getServerID())
				.append(")").toString();
	}

	/**
	 * Fails fast for unknown or disconnected servers, then charges an upload on the
	 * HttpServerConnection inside awaitTransferResponse.
	 */
	public void uploadFiles(final String serverID,
			final List<String> transferIDs, final List<File> files)
			throws UnknownServerException, ExPrematureEndOfTransfer,
			ServerNotAvailableException, EXServerException,
			LoginCanceledException {
		final RFConnectionRelatedData connectionData = RFConnectionRelatedData
				.getConnectionData(serverID);

		if (connectionData == null) {
			throw new UnknownServerException(serverID);
		}

		// The reported request lists the transfer IDs; for server s1 with IDs a and b the text is
		// "s1 - a b" after trimming the trailing space.
		if (connectionData.connected == false) {
			final StringBuilder sb = new StringBuilder();
			sb.append(serverID);
			sb.append(" - ");
			for (final String transferID : transferIDs) {
				sb.append(transferID);
				sb.append(' ');
			}
			throw new ServerNotAvailableException(
					connectionData.serverConnection.getServerID(),
					new EOClientRequest("fileTransfer", "uploadFiles",
							new EOString(sb.toString().trim())));
		}

		// The cast holds because addServerConnection registers only HttpServerConnection
		// instances.
		final IRequestJobCharger<IDataTransferRequestJob> requestJobCharger = new IRequestJobCharger<IDataTransferRequestJob>() {
			@Override
			public IDataTransferRequestJob chargeRequest() {
				return ((HttpServerConnection) connectionData.serverConnection)
						.chargeFileUploadRequest(transferIDs, files);
			}
		};

		// A transfer ending before completion throws ExPrematureEndOfTransfer after disconnecting.
		this.awaitTransferResponse(connectionData, requestJobCharger);
	}

	public void downloadFiles(final String serverID,
			final List<String> transferIDs, final List<File> files)
			throws UnknownServerException, ExPrematureEndOfTransfer,
			ServerNotAvailableException, EXServerException,
			LoginCanceledException {
		final RFConnectionRelatedData connectionData = RFConnectionRelatedData
				.getConnectionData(serverID);

		if (connectionData == null) {
			throw new UnknownServerException(serverID);
		}

		if (connectionData.connected == false) {
			final StringBuilder sb = new StringBuilder();
			sb.append(serverID);
			sb.append(" - ");
			for (final String transferID : transferIDs) {
				sb.append(transferID);
				sb.append(' ');
			}
			throw new ServerNotAvailableException(
					connectionData.serverConnection.getServerID(),
					new EOClientRequest("fileTransfer", "downloadFiles",
							new EOString(sb.toString().trim())));
		}

		final IRequestJobCharger<IDataTransferRequestJob> requestJobCharger = new IRequestJobCharger<IDataTransferRequestJob>() {
			@Override
			public IDataTransferRequestJob chargeRequest() {
				return ((HttpServerConnection) connectionData.serverConnection)
						.chargeFileDownloadRequest(transferIDs, files);
			}
		};

		this.awaitTransferResponse(connectionData, requestJobCharger);
	}

	/**
	 * Same request bookkeeping as awaitResponse, without a timeout watcher: counts the transfer as
	 * in progress, cancels delivery, runs the job under the progress monitor and waits for it, and
	 * treats any result other than complete success as a premature end. The finally block lowers
	 * the counter and triggers delivery.
	 */
	private synchronized void awaitTransferResponse(
			final RFConnectionRelatedData connectionData,
			final IRequestJobCharger<IDataTransferRequestJob> requestJobCharger)
			throws

			ServerNotAvailableException, ExPrematureEndOfTransfer {
		assert requestJobCharger != null : "RequestJobCharger is missing";

		// take some precautions to ease detection
		// of misuse
		synchronized (RequestForwarder.NotificationDlvrySyncData.class) {
			if (RequestForwarder.NotificationDlvrySyncData.notificationDeliveryEnabledCounter != 0) {
				RequestForwarder.logger
						.error("Sending requests while notification delivery is disabled. Re-enabling notification delivery.",
								new Exception());
				RequestForwarder.NotificationDlvrySyncData.notificationDeliveryEnabledCounter = 0;
			}
		}

		final ServerConnection serverConnection = connectionData.serverConnection;

		this.notificationDeliveryAgent.cancelNotificationDelivery();

		synchronized (RequestForwarder.NotificationDlvrySyncData.class) {
			// take some precautions to ease detection
			// of misuse
			if (RequestForwarder.NotificationDlvrySyncData.notificationEventInProcessOfBeingPosted != RequestForwarder.NotificationDlvrySyncData.NotificationEventInProcessOfBeingPostedFloor) {
				RequestForwarder.logger
						.error("A Request was issued during Notification delivery. ",
								new Exception());
			}

			// take some precautions to ease detection
			// of misuse
			if (RequestForwarder.NotificationDlvrySyncData.processingOfRequestIsInProgress != RequestForwarder.NotificationDlvrySyncData.ProcessingOfRequestIsInProgressFloor) {
				RequestForwarder.logger
						.error(new StringBuilder(
								"A further Request was issued while another Request was being processed (new request depth=")
								.append(RequestForwarder.NotificationDlvrySyncData.processingOfRequestIsInProgress + 1)
								.append(").").toString(),
								new Exception());
			}
		}

		// The same mutex as for ordinary requests, so a transfer never overlaps a request wait.
		synchronized (RequestForwarder.NotificationDlvrySyncData.requestProcessingMutex) {
			IDataTransferRequestJob job = null;
			synchronized (this.notificationDeliveryAgent) {
				synchronized (RequestForwarder.NotificationDlvrySyncData.class) {
					RequestForwarder.NotificationDlvrySyncData.processingOfRequestIsInProgress++;
					this.notificationDeliveryAgent.cancelNotificationDelivery();
				}
			}

			try {
				// Creation is deferred to this point so the job is only charged after the counter
				// is raised and delivery is cancelled.
				job = requestJobCharger.chargeRequest();

				this.requestJobProgressMonitor.run(job,
						serverConnection.getServerName());

				job.waitUntilRequestIsProcessed(0);

				// Only TRANSFER_COMPLETED_SUCCESSFULLY counts as success; the job's error cause is
				// carried in the thrown exception.
				final IDataTransferRequestJob.TransferState transferResult = job
						.getTransferResult();
				if (IDataTransferRequestJob.TransferState.TRANSFER_COMPLETED_SUCCESSFULLY != transferResult) {
					throw new ExPrematureEndOfTransfer(job.getErrorCause());
				}
			} catch (ExPrematureEndOfTransfer e1) {
				this.disconnect(connectionData);
				throw e1;
			} catch (RequestJobProgressMonitor.ExJobCancelledByUser e) {
				this.disconnect(connectionData);
				throw new ServerNotAvailableException(
						connectionData.serverConnection.getServerID(), null);
			} finally {
				// Runs on every path, so the in-progress count returns to its previous value and
				// pending notifications can be delivered.
				synchronized (RequestForwarder.NotificationDlvrySyncData.class) {
					RequestForwarder.NotificationDlvrySyncData.processingOfRequestIsInProgress--;
				}

				this.triggerNotificationDelivery();
			}
		}
	}

	/**
	 * Defers creating a job until the waiting method has set up its bookkeeping; JobType lets
	 * transfers return IDataTransferRequestJob while requests return IRequestJob.
	 */
	private interface IRequestJobCharger<JobType> {
		public JobType chargeRequest();
	}
}
