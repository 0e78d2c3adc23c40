// Stand-in for the PSC server, which cannot be had. This file: the login sessions, each with its
// notification queue and packet serial, its subscriptions and its segment exchanges; idle ones expire.
package de.welreren.psc.stub;

import de.welreren.lib.xml.encoding.EOList;
import de.welreren.lib.xml.encoding.EncodableObjectBase;
import de.welreren.psc.shared.message.EONotification;
import de.welreren.psc.shared.message.EONotificationPacket;
import de.welreren.psc.shared.message.RequestID;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The sessions by their id, the {@code jsessionid} of the session URL.
 */
final class Sessions {

	private static final SecureRandom RANDOM = new SecureRandom();

	private final Map<String, Session> byID = new ConcurrentHashMap<>();
	private final long timeoutMillis;

	Sessions(final long timeoutMillis) {
		this.timeoutMillis = timeoutMillis;
	}

	/** A random id of 24 hex digits: short enough for the segment header, free of ';', CR, LF and blanks. */
	static String newID() {
		final StringBuilder id = new StringBuilder();
		for (int i = 0; i < 3; i++) {
			id.append(String.format("%08x", RANDOM.nextInt()));
		}
		return id.toString();
	}

	Session create(final String userName) {
		final Session session = new Session(newID(), newID(), userName);
		this.byID.put(session.id, session);
		return session;
	}

	/** The live session of that id, marked as used now; null if unknown or expired. */
	Session get(final String id) {
		final Session session = id == null ? null : this.byID.get(id);
		if (session == null || isIdle(session)) {
			return null;
		}
		session.lastAccess = System.currentTimeMillis();
		return session;
	}

	void remove(final String id) {
		final Session session = id == null ? null : this.byID.remove(id);
		if (session != null) {
			session.dispose();
		}
	}

	Collection<Session> all() {
		return this.byID.values();
	}

	/** Drops the sessions idle for longer than the timeout. */
	void expire() {
		for (final Session session : this.byID.values()) {
			if (isIdle(session)) {
				remove(session.id);
			}
		}
	}

	private boolean isIdle(final Session session) {
		return System.currentTimeMillis() - session.lastAccess > this.timeoutMillis;
	}

	/**
	 * One login. Notification state is guarded by the session's monitor, the segment exchanges by
	 * {@link #segmentLock}.
	 */
	static final class Session {
		final String id;
		final String segmentSessionID;
		final String userName;
		volatile long lastAccess = System.currentTimeMillis();

		private long packetSerial = EONotificationPacket.NOTIFICATION_PACKET_SERIAL_INITIAL_VALUE;
		private final List<EONotification> queue = new ArrayList<>();
		private final Set<String> subscriptions = new HashSet<>();

		final Object segmentLock = new Object();
		/** Open requests of the segment exchange. */
		final Map<RequestID, SegmentEndpoint.Exchange> exchanges = new HashMap<>();
		/** Requests the client has finished with: answered as Historic. */
		final Set<RequestID> finished = new HashSet<>();

		Session(final String id, final String segmentSessionID, final String userName) {
			this.id = id;
			this.segmentSessionID = segmentSessionID;
			this.userName = userName;
		}

		synchronized void subscribe(final String type) {
			this.subscriptions.add(type);
		}

		synchronized void unsubscribe(final String type) {
			this.subscriptions.remove(type);
		}

		/** Queues the notification if the session subscribed to its type. */
		synchronized void queueNotification(final String type, final EncodableObjectBase parameter) {
			if (this.subscriptions.contains(type)) {
				this.queue.add(new EONotification(type, parameter));
			}
		}

		/** The next packet: the serial rises by one, the queue is drained into it. */
		synchronized EONotificationPacket fetch() {
			this.packetSerial++;
			final EOList<EONotification> notifications = new EOList<>();
			notifications.addAll(this.queue);
			this.queue.clear();
			return new EONotificationPacket(this.packetSerial, notifications);
		}

		/** The serial attached to responses: one ahead of the last packet while notifications wait. */
		synchronized long latestPacketSerial() {
			return this.packetSerial + (this.queue.isEmpty() ? 0 : 1);
		}

		void dispose() {
			synchronized (this.segmentLock) {
				for (final SegmentEndpoint.Exchange exchange : this.exchanges.values()) {
					exchange.dispose();
				}
				this.exchanges.clear();
			}
		}
	}
}
