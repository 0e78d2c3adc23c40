package de.welreren.psc.client;

import de.welreren.lib.util.IniFile;
import de.welreren.lib.util.Notification;
import de.welreren.lib.xml.parameter.XMLConfigParameterMgr;
import de.welreren.psc.client.communication.ExPrematureEndOfTransfer;
import de.welreren.psc.client.communication.LoginCanceledException;
import de.welreren.psc.client.communication.RequestForwarder;
import de.welreren.psc.client.communication.ServerConnection;
import de.welreren.psc.client.communication.ServerNotAvailableException;
import de.welreren.psc.client.communication.UnknownServerException;
import de.welreren.psc.shared.message.EOClientRequest;
import de.welreren.psc.shared.message.EOServerResponse;
import de.welreren.psc.shared.message.EOUserAndGroupAndPermissions;
import de.welreren.psc.shared.serverexceptions.EXServerException;

import java.io.File;
import java.util.List;

/**
 * The PSC client's services in one place: server requests and connections (handed on to the
 * {@link RequestForwarder}), the notification bus, the client parameters and the login ini file.
 * The instance constructed last is available through {@link #getFacade()}.
 */
public class PSCClientServiceFacade {

	private static final String NOTIFICATION_TYPE_SHOW_EXCEPTION = ".show.exception"; //$NON-NLS-1$
	private static final String NOTIFICATION_TYPE_SHOW_INFO_MESSAGE = ".show.infomsg"; //$NON-NLS-1$
	private static final String INI_FILE_EXTENSION = ".ini"; //$NON-NLS-1$

	private static PSCClientServiceFacade facade;

	private RequestForwarder requestForwarder;
	private XMLConfigParameterMgr parameterManager;
	private File rootDirectory;
	private PSCApplicationIdentifier applicationIdentifier;
	private PSCClientNotificationBus notificationBus;
	private IniFile iniFile;

	public void construct(final RequestForwarder p_requestForwarder, final XMLConfigParameterMgr p_parameterManager,
			final File p_rootDirectory, final PSCApplicationIdentifier p_applicationIdentifier) {
		this.requestForwarder = p_requestForwarder;
		this.parameterManager = p_parameterManager;
		this.rootDirectory = p_rootDirectory;
		this.applicationIdentifier = p_applicationIdentifier;
		this.notificationBus = new PSCClientNotificationBus(p_requestForwarder);
		facade = this;
	}

	public static PSCClientServiceFacade getFacade() {
		return facade;
	}

	public PSCClientNotificationBus getNotificationBus() {
		return this.notificationBus;
	}

	public XMLConfigParameterMgr getParameterManager() {
		return this.parameterManager;
	}

	public RequestForwarder getRequestForwarder() {
		return this.requestForwarder;
	}

	public File getRootDirectory() {
		return this.rootDirectory;
	}

	/**
	 * Returns the ini file {@code <applicationId>.ini} in the root directory, which keeps the login
	 * settings.
	 */
	public IniFile getIniFile() {
		if (this.iniFile == null) {
			final File file = new File(this.rootDirectory, this.applicationIdentifier.getApplicationId() + INI_FILE_EXTENSION);
			this.iniFile = new IniFile(file.getPath());
		}
		return this.iniFile;
	}

	public EOServerResponse sendRequest(final String serverID, final EOClientRequest request)
			throws ServerNotAvailableException, EXServerException, LoginCanceledException, UnknownServerException {
		return this.requestForwarder.sendRequest(serverID, request);
	}

	public void downloadFiles(final String serverID, final List<String> transferIDs, final List<File> files)
			throws UnknownServerException, ExPrematureEndOfTransfer, ServerNotAvailableException, EXServerException,
			LoginCanceledException {
		this.requestForwarder.downloadFiles(serverID, transferIDs, files);
	}

	public List<ServerConnection> getServerConnections() {
		return this.requestForwarder.getServerConnections();
	}

	public List<ServerConnection> getOpenServerConnections() {
		return this.requestForwarder.getOpenServerConnections();
	}

	public ServerConnection getServerConnection(final String serverID) {
		return this.requestForwarder.getServerConnection(serverID);
	}

	/**
	 * Returns the user data of the current login on the server, without logging in.
	 */
	public EOUserAndGroupAndPermissions getUserData(final String serverID) {
		return this.requestForwarder.getUserData(serverID);
	}

	/**
	 * Returns the user data of the current login on the server, logging in first if
	 * {@code forceLogin} is set and the server is not connected.
	 */
	public EOUserAndGroupAndPermissions getUserData(final String serverID, final boolean forceLogin)
			throws ServerNotAvailableException, EXServerException, LoginCanceledException {
		return this.requestForwarder.getUserData(serverID, forceLogin);
	}

	/**
	 * Returns the kind of user realm the connected server uses, e.g. {@code "PSC-Server"}.
	 */
	public String getUserRealmRepositoryType(final String serverID) {
		return this.requestForwarder.getServerInfo(serverID).getUserRealmRepositoryType();
	}

	/**
	 * Posts the exception on the notification bus, where the exception display picks it up.
	 */
	public void showException(final Exception e, final String serverID) {
		this.notificationBus.postNotification(new Notification(NOTIFICATION_TYPE_SHOW_EXCEPTION, serverID, e));
	}

	/**
	 * Posts the message on the notification bus, where the message display picks it up.
	 */
	public void showInfoMessage(final String message, final String serverID) {
		this.notificationBus.postNotification(new Notification(NOTIFICATION_TYPE_SHOW_INFO_MESSAGE, serverID, message));
	}
}
