package de.welreren.lib.util;

/**
 * Receives the notifications it has subscribed to on the notification bus.
 */
public interface INotificationBusListener {

	void receiveNotification(Notification notification);

	/**
	 * Called when the connection to the server is lost, so that the listener can forget its server
	 * subscriptions. Does nothing by default.
	 */
	default void unsubscribeAllEventsAtServerDisconnect() {
		//by default do nothing
	}
}
