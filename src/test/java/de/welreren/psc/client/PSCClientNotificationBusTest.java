/*
 * Builds the client's notification bus through the service facade, subscribes listeners by
 * notification type and server, and posts notifications through the facade and directly on the
 * bus. Subscribing with a null server matches any server, and a listener that throws does not keep
 * the others from receiving. A type nobody has subscribed to reaches no one.
 */
package de.welreren.psc.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.welreren.lib.util.INotificationBusListener;
import de.welreren.lib.util.Notification;
import de.welreren.psc.client.communication.RequestForwarder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The notification bus as the client builds it (through the service facade): delivery by type and
 * server, {@code null} meaning any server, and a failing listener not stopping the others.
 */
class PSCClientNotificationBusTest {

	/** Records what it receives, as "serverID:parameter". */
	private static class Recorder implements INotificationBusListener {
		/**
		 * Entries are kept in the order of delivery, so the assertions also check that order.
		 */
		private final List<String> received = new ArrayList<>();

		@Override
		public void receiveNotification(final Notification notification) {
			this.received.add(notification.getServerID() + ":" + notification.getParameter());
		}
	}

	@Test
	void deliversByTypeAndServerAndSurvivesAFailingListener(@TempDir final File rootDir) {
		// The facade must be constructed first; getFacade then returns the instance built here.
		new PSCClientServiceFacade().construct(new RequestForwarder(), null, rootDir, null);
		final PSCClientServiceFacade facade = PSCClientServiceFacade.getFacade();
		final PSCClientNotificationBus bus = facade.getNotificationBus();

		final Recorder anyServer = new Recorder();
		final Recorder serverS1 = new Recorder();
		final Recorder infoMessages = new Recorder();
		// Subscribed first, so its exception is thrown before the other exception listeners are
		// called.
		bus.subscribeListener(notification -> {
			throw new IllegalStateException("listener failure");
		}, ".show.exception", null);
		bus.subscribeListener(anyServer, ".show.exception", null);
		bus.subscribeListener(serverS1, ".show.exception", "S1");
		bus.subscribeListener(infoMessages, ".show.infomsg", null);

		final Exception failure = new Exception("boom");
		facade.showException(failure, "S2");
		facade.showException(failure, "S1");
		facade.showInfoMessage("hello", "S1");
		// Matches no subscribed type, so none of the recorders receive it.
		bus.postNotification(new Notification("unsubscribed.type", "S1", "x"));

		// The any-server recorder gets both exceptions, but not the info message, which has
		// another type.
		assertEquals(List.of("S2:" + failure, "S1:" + failure), anyServer.received);
		assertEquals(List.of("S1:" + failure), serverS1.received);
		assertEquals(List.of("S1:hello"), infoMessages.received);
	}
}
