package de.welreren.psc.client.communication;

import com.velrevia.lib.logging.ILogger;
import com.velrevia.lib.logging.Logger;

import de.welreren.psc.client.PSCApplicationIdentifier;
import de.welreren.psc.client.PSCClientLicenseInfo;
import de.welreren.psc.client.PSCEffectiveLicenseInfo;
import de.welreren.psc.shared.message.EOClientRequest;
import de.welreren.psc.shared.message.EOServer;
import de.welreren.psc.shared.message.EOServerInfo;
import de.welreren.psc.shared.message.EOUserAndGroupAndPermissions;

import java.net.PasswordAuthentication;

/**
 * Client-side view of one server. Low-level access goes through the RequestForwarder, and
 * subclasses build the request jobs and report the user's identity.
 */
public abstract class ServerConnection {

	private final static ILogger logger = Logger
			.getLogger(ServerConnection.class);

    /**
     * Category number passed with this class's debug log entries.
     */
    public static final int LOG_CATEGORY = 171;

	/**
	 * a unique identifier for a specific server
	 */
	private final String serverID;

	/**
	 * the user-defined name to identify the server with the cockpit client
	 */
	private String serverName;

	private String serverURL;

	private int timerInterval; // interval for the snoop timer

	/*
	 * after a successful connect, this object contains information
	 * about the server.
	 */
	private EOServerInfo serverInfo;
	/*
	 * after a successful login this object contains data about the user
	 * who logged in
	 */
	private EOUserAndGroupAndPermissions userData;
	/*
	 * license information reported by the server
	 */
	private PSCEffectiveLicenseInfo licenseInfo;

	/**
	 * The RequestForwarder is the parent of a ServerConnection and abstracts
	 * low level access to a server.
	 */
	private final RequestForwarder requestForwarder;
	
	/**
	 * Reads the system property "cockpit.transmitPasswordsAsCleartext".
	 * <ul>
	 * <li>value not specified, not readable or <c>false</c> = returns false (default), </li>
	 * <li>value <c>true</c> = returns true, passwords are to be transmitted as cleartext</li>
     * </ul>
	 */
	public static boolean transmitPasswordsAsCleartext(){
	
		final String sysPropName = "cockpit.transmitPasswordsAsCleartext";
        String sysPropValue = null;
        try
        {
            // The default "false" makes an absent property read as false. A SecurityException or
            // any other failure is logged and leaves the value null.
            sysPropValue = System.getProperty(sysPropName, Boolean.FALSE.toString());
        }
        catch (final Throwable th)
        {
            logger.debug(LOG_CATEGORY, "unable to read System Property " + sysPropName, th);
        }
        // parseBoolean is true only for "true" in any letter case. Null and any other text give
        // false.
        return Boolean.parseBoolean(sysPropValue);
	}


	/**
	 * serverData must not be null. Its values are copied once, and the setters below change only
	 * these fields, never serverData.
	 */
	public ServerConnection(EOServer serverData, RequestForwarder requestForwarder) {
		this.serverID = serverData.getServerID();
		this.serverName = serverData.getServerName();
		this.serverURL = serverData.getServerURL();
		this.timerInterval = serverData.getTimerInterval();
		
		this.requestForwarder = requestForwarder;
	}

	/**
	 * Does nothing in this class. An override is where transport resources get released.
	 */
	public void shutdownAndFreeResources() {
	}



	public String getURL() {
		return serverURL;
	}

	public void setURL(String url) {
		this.serverURL = url;
	}

	public int getTimerInterval() {
		return timerInterval;
	}

	public void setTimerInterval(int interval) {
		this.timerInterval = interval;
	}

	/**
	 * Query the user name with this server
	 */
	 public abstract String getUserName();
	
	public String getServerID() {
		return serverID;
	}

	/**
	 * Asks the forwarder by serverID on every call rather than rebuilding from the cached name,
	 * URL and interval, so the result can differ from the getters here.
	 */
	public EOServer getServerData() {
		return requestForwarder.getServerConfigurationParameters(serverID);
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String name) {
		this.serverName = name;
	}

	/**
	 * The connection state is held by the forwarder, not by this object.
	 */
	public boolean isConnected() {
		boolean result = requestForwarder.isConnected(this);
		return result;
	}

	public EOUserAndGroupAndPermissions getUserData() {
		return userData;
	}

	public void setUserData(EOUserAndGroupAndPermissions userData) {
		this.userData = userData;
	}

	public PSCEffectiveLicenseInfo getLicenseInfo() {
		return licenseInfo;
	}

	public void setLicenseInfo(PSCEffectiveLicenseInfo licenseInfo) {
		this.licenseInfo = licenseInfo;
	}

	public EOServerInfo getServerInfo() {
		return serverInfo;
	}

	public void setServerInfo(EOServerInfo serverInfo) {
		this.serverInfo = serverInfo;
	}

	abstract protected void startNotificationEnquiry();
	
	abstract protected void stopNotificationEnquiry();


	/**
	 * Translates an exception that occurred while transmitting a client request
	 * into a ServerNotAvailableException.
	 */
	abstract protected ServerNotAvailableException translateTransmissionException(EOClientRequest clientRequest, Exception e, boolean notifyUser);

	/*
	 * 
	 * charging methods to create different types of client requests
	 * 
	 */
	abstract protected ISnoopRequestJob chargeSnoopRequest();

	abstract protected IRequestJob chargeLoginRequest(PSCApplicationIdentifier applicationIdentifier, PSCClientLicenseInfo clientLicenseInfoIDs, PasswordAuthentication passwordAuthentication, PSCAuthenticator.RequestorInfo requestorInfo, String directoryType, String directoryNameOrURL);

	abstract protected IRequestJob chargeRequest(EOClientRequest clientRequest);

	abstract protected IRequestJob chargeDisconnectRequest();


	abstract public String getDirectoryType();

	abstract public String getDirectoryNameOrURL();

	abstract public String getDistinguishedName();

	abstract public String getLoginID();

	abstract public String getRealName();

	abstract public String getClientLocation();



}
