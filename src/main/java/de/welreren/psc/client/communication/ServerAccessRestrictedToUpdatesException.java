package de.welreren.psc.client.communication;

import de.welreren.psc.shared.message.EOClientRequest;

/** Indicates that updates are installed on the server and that access to the server is restricted to updates only */
public class ServerAccessRestrictedToUpdatesException extends ServerNotAvailableException {

	/**
	 * Extends ServerNotAvailableException, so handlers for that exception also catch this one.
	 */
	public ServerAccessRestrictedToUpdatesException(final String serverID, final EOClientRequest request) {
		super(serverID, request);
	}
}
