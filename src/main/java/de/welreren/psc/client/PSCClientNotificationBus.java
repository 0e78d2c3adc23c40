package de.welreren.psc.client;

import com.velrevia.lib.logging.ILogger;
import com.velrevia.lib.logging.Logger;

import de.welreren.lib.util.INotificationBusListener;
import de.welreren.lib.util.Notification;
import de.welreren.lib.xml.encoding.EOValue;
import de.welreren.psc.client.communication.LoginCanceledException;
import de.welreren.psc.client.communication.RequestForwarder;
import de.welreren.psc.client.communication.ServerNotAvailableException;
import de.welreren.psc.client.communication.UnknownServerException;
import de.welreren.psc.shared.message.ClientRequestIDs;
import de.welreren.psc.shared.message.EOClientRequest;
import de.welreren.psc.shared.serverexceptions.EXServerException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The client's notification bus. Listeners subscribe to a notification type, either for one server
 * or, with server ID {@code null}, for every server; a posted notification is delivered synchronously
 * to each matching listener.
 */
public class PSCClientNotificationBus {

	private static final ILogger logger = Logger.getLogger(PSCClientNotificationBus.class);

	/** Type of the notification posted when the notifications fetched from a server are all delivered. */
	private static final String NOTIFICATION_TYPE_FETCHED_NOTIFICATIONS_EXHAUSTED = ".fetched.notifications.exhausted"; //$NON-NLS-1$

	private static class Subscription {
		private final INotificationBusListener listener;
		private final String serverID;

		private Subscription(final INotificationBusListener listener, final String serverID) {
			this.listener = listener;
			this.serverID = serverID;
		}
	}

	private final RequestForwarder requestForwarder;
	private final Map<String, List<Subscription>> subscriptionsByType = new HashMap<String, List<Subscription>>();

	PSCClientNotificationBus(final RequestForwarder requestForwarder) {
		this.requestForwarder = requestForwarder;
	}

	/**
	 * Subscribes the listener to the notifications of the given type that come from the given server,
	 * or from any server if {@code serverID} is {@code null}.
	 */
	public synchronized void subscribeListener(final INotificationBusListener listener, final String type, final String serverID) {
		List<Subscription> subscriptions = this.subscriptionsByType.get(type);
		if (subscriptions == null) {
			subscriptions = new ArrayList<Subscription>();
			this.subscriptionsByType.put(type, subscriptions);
		}
		subscriptions.add(new Subscription(listener, serverID));
	}

	/**
	 * Subscribes the listener like {@link #subscribeListener(INotificationBusListener, String, String)}
	 * and asks the server to send notifications of the given type to this client.
	 */
	public void subscribeListenerOnServer(final INotificationBusListener listener, final String type, final String serverID)
			throws ServerNotAvailableException, EXServerException, LoginCanceledException, UnknownServerException {
		subscribeListener(listener, type, serverID);
		final EOClientRequest request = new EOClientRequest(ClientRequestIDs.MSG_GROUP_NOTIFICATION,
				ClientRequestIDs.MSG_SUBID_SUBSCRIBE, new EOValue(type));
		this.requestForwarder.sendRequest(serverID, request);
	}

	/**
	 * Delivers the notification to every listener subscribed to its type and server. An exception
	 * thrown by one listener is logged and does not keep the others from receiving the notification.
	 */
	public void postNotification(final Notification notification) {
		final List<Subscription> subscriptions;
		synchronized (this) {
			final List<Subscription> subscriptionsOfType = this.subscriptionsByType.get(notification.getType());
			if (subscriptionsOfType == null) {
				return;
			}
			subscriptions = new ArrayList<Subscription>(subscriptionsOfType);
		}

		for (final Subscription subscription : subscriptions) {
			if ((subscription.serverID == null) || subscription.serverID.equals(notification.getServerID())) {
				try {
					subscription.listener.receiveNotification(notification);
				} catch (final Exception e) {
					logger.error("postNotification() - A listener failed on notification " + notification.getType(), e); //$NON-NLS-1$
				}
			}
		}
	}

	/**
	 * Tells the listeners that all notifications fetched from the given server have been delivered.
	 */
	public void postFetchedNotificationsExhausted(final String serverID) {
		postNotification(new Notification(NOTIFICATION_TYPE_FETCHED_NOTIFICATIONS_EXHAUSTED, serverID, null));
	}
}
