package de.welreren.psc.client.communication;

/**
 * generic exception indicating a unknown server (i.e. when a reference to a server is no longer valid).
 * 
 */
public class UnknownServerException extends Exception {
	
	private final String serverID;

	/**
	 * No message is set. The server ID is the only detail, and nothing checks it for null.
	 */
	public UnknownServerException(String serverID) {
		super();
		this.serverID = serverID;
	}
	
	public String getServerID() {
		return serverID;
	}
}
