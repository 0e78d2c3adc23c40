/*
 * Signals that a client request could not be delivered to a server; it keeps the server ID,
 * asserted non-null, and the request that was left unprocessed, so a caller can tell which server
 * failed and what to resend or report.
 */
package de.welreren.psc.client.communication;

import de.welreren.psc.shared.message.EOClientRequest;

public class ServerNotAvailableException extends Exception {

	private final String serverID;
    private final EOClientRequest failedRequest;

    public ServerNotAvailableException(String serverID, EOClientRequest request) {
        super(Messages.getString("ServerNotAvailableException.Server_not_available._1"));
        assert serverID != null;
        this.serverID = serverID;
        this.failedRequest = request;
    }

    public ServerNotAvailableException(String serverID, EOClientRequest request, String message, Throwable cause) {
        super(message);
        assert serverID != null;
        this.serverID = serverID;
        this.failedRequest = request;
        // A null cause is skipped because initCause(null) would fix the cause as null and make any
        // later initCause call throw.
        if (cause != null) {
        	this.initCause(cause);
        }
    }

    public EOClientRequest getUnprocessedRequest() {
        return failedRequest;
    }

    public String getServerID() {
        return serverID;
    }
}
