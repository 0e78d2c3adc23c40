package de.welreren.lib.util;

/**
 * An immutable notification delivered over the notification bus: a type, the ID of the server it
 * comes from ({@code null} for a local notification) and a parameter whose kind depends on the type.
 */
public class Notification {
	private final String type;
	private final String serverID;
	private final Object parameter;

	public Notification(final String type, final String serverID, final Object parameter) {
		this.type = type;
		this.serverID = serverID;
		this.parameter = parameter;
	}

	public String getType() {
		return this.type;
	}

	public String getServerID() {
		return this.serverID;
	}

	public Object getParameter() {
		return this.parameter;
	}
}
