/*
 * Holds five strings identifying the client application, each fixed at construction. The client
 * factory derives parameter file names from the application id and passes the whole object to the
 * request forwarder and the service facade.
 */
package de.welreren.psc.client;

public class PSCApplicationIdentifier {
	
	private final String applicationId;
	private final String applicationName;
	private final String clientVersion;
	private final String clientBuild;
	private final String clientVersionForServer;
	
	/**
	 * No argument is checked; a null application id would make the derived file names null.param
	 * and null.xml.
	 */
	public PSCApplicationIdentifier(String applicationId, String applicationName, String clientVersion, String clientBuild, String clientVersionForServer) {
		this.applicationId = applicationId;
		this.applicationName = applicationName;
		this.clientVersion = clientVersion;
		this.clientBuild = clientBuild;
		this.clientVersionForServer = clientVersionForServer;
	}

	public String getApplicationId() {
		return applicationId;
	}
	
	public String getApplicationName() {
		return applicationName;
	}
	
	public String getClientBuild() {
		return clientBuild;
	}
	
	public String getClientVersion() {
		return clientVersion;
	}
	
	public String getClientVersionForServer() {
		return clientVersionForServer;
	}
	
}
