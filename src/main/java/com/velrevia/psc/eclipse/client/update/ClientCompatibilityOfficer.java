/*
 * Decides how far this client can work with a connected server, using compatibility-constraint and
 * message files fetched from the server's update site. assessCompatibilityLevel must run first,
 * because it sets the two flags that displayAvailableAnnouncement and mayClientSendThisRequest
 * read. The announcement dialog can start an update, either as hints for Web Start launches or
 * through the first registered provisioning agent. While that update runs, a lock-guarded flag
 * limits outgoing requests to a whitelist. Each file arrives through a transfer-ID download into a
 * temp file, which is deleted after use.
 */
package com.velrevia.psc.eclipse.client.update;

import com.velrevia.lib.eclipse.EclipseProductRetriever;
import com.velrevia.lib.eclipse.extensions.ExtensionMgr;
import com.velrevia.lib.eclipse.gui.EclipseSWTHelper;
import com.velrevia.lib.eclipse.gui.dialogs.HTMLTextMessageDialog;
import com.velrevia.lib.eclipse.update.EclipseP2DataAreaFix;
import com.velrevia.lib.eclipse.update.LaunchInfo;
import com.velrevia.lib.io.FileHelper;
import com.velrevia.lib.logging.ILogger;
import com.velrevia.lib.logging.Logger;
import com.velrevia.lib.resource.JvmExternalResourceInteractionException;
import com.velrevia.psc.eclipse.client.update.updateurl.PSCClientUpdateURLConnection;

import de.welreren.lib.xml.encoding.EOList;
import de.welreren.lib.xml.primitiveTypes.EOString;
import de.welreren.psc.client.communication.ExPrematureEndOfTransfer;
import de.welreren.psc.client.communication.LoginCanceledException;
import de.welreren.psc.client.communication.RequestForwarder;
import de.welreren.psc.client.communication.ServerConnection;
import de.welreren.psc.client.communication.ServerNotAvailableException;
import de.welreren.psc.client.communication.UnknownServerException;
import de.welreren.psc.shared.message.EOClientRequest;
import de.welreren.psc.shared.message.EOServerResponse;
import de.welreren.psc.shared.message.EOUpdateFileInfo;
import de.welreren.psc.shared.serverexceptions.EXServerException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;

public class ClientCompatibilityOfficer {
	private static final ILogger logger = Logger.getLogger(ClientCompatibilityOfficer.class);
	
	/**
	 * Maximum size of an HTML message file that is read into memory.
	 */
	private static final long MAX_ALLOWED_HTML_MESSAGE_SIZE = 5 * 1024 * 1024;
	
	private final RequestForwarder requestForwarder;
	private final ServerConnection serverConnection;
	/**
	 * True when the mandatory constraints are not met; starts false and is set only by
	 * assessCompatibilityLevel.
	 */
	private boolean clientIsNotCompatibleWithServer;
	private boolean clientUpdateIsRecommendedByServer;
	/**
	 * Lock object guarding clientIsCurrentlyUpdating, which may be read from other threads while
	 * an update is running.
	 */
	private final Object clientIsCurrentlyUpdatingSemaphore = new Object();
	private boolean clientIsCurrentlyUpdating = false;
	
	public ClientCompatibilityOfficer(final RequestForwarder p_requestForwarder, final ServerConnection p_serverConnection) {
		this.requestForwarder = p_requestForwarder;
		this.serverConnection = p_serverConnection;
		this.clientIsNotCompatibleWithServer = false;
		this.clientUpdateIsRecommendedByServer = false;
	}

	/**
	 * The mandatory file is fetched and checked before the recommended one, so a failure on the
	 * mandatory file skips the recommended file entirely. The finally block sets both flags from
	 * the locals even when an exception escapes. Because the locals start as false, any failure
	 * leaves the client marked as incompatible and update-recommended. A null file, meaning not on
	 * the update site, is passed to the checker as is.
	 */
	public void assessCompatibilityLevel() throws IOException, ServerNotAvailableException, EXServerException, LoginCanceledException, UnknownServerException, EclipseProductRetriever.UnableToRetrieveEclipseProduct{
		final EclipseClientCompatibilityChecker compatibilityChecker = EclipseClientCompatibilityChecker.getInstance();
		
		boolean clientSatisfiesMandatoryConstraints = false;
		File mandatoryCompatibilityConstraintsFile = null;
		
		boolean clientSatisfiesRecommendationConstraints = false;
		File recommendedCompatibilityConstraintsFile = null;
		
		try{
			mandatoryCompatibilityConstraintsFile = getCompatibilityConstraintsFile(this.requestForwarder, this.serverConnection.getServerID(), "mandatory/compatibilityconstraints.xml");  //$NON-NLS-1$
			clientSatisfiesMandatoryConstraints = compatibilityChecker.isClientCompatibleWithServer(mandatoryCompatibilityConstraintsFile);
			
			recommendedCompatibilityConstraintsFile = getCompatibilityConstraintsFile(this.requestForwarder, this.serverConnection.getServerID(), "recommended/compatibilityconstraints.xml");  //$NON-NLS-1$
			clientSatisfiesRecommendationConstraints = compatibilityChecker.isClientCompatibleWithServer(recommendedCompatibilityConstraintsFile);
			
			final boolean clientIsNotCompatible = !clientSatisfiesMandatoryConstraints;
			this.clientIsNotCompatibleWithServer = clientIsNotCompatible;
			this.clientUpdateIsRecommendedByServer = !clientSatisfiesRecommendationConstraints;

		}finally{
			this.clientIsNotCompatibleWithServer = !clientSatisfiesMandatoryConstraints;
			this.clientUpdateIsRecommendedByServer = !clientSatisfiesRecommendationConstraints;
			
			// Both downloaded constraint files are deleted here on every exit path; a failed
			// deletion is only logged.
			if(mandatoryCompatibilityConstraintsFile != null){
				try {
					FileHelper.deleteExistingFileOrDirectory(mandatoryCompatibilityConstraintsFile);
				} catch (final JvmExternalResourceInteractionException e) {
					logger.debug("Unable to delete obsolete temporary file containing mandatoryCompatibilityConstraints " + mandatoryCompatibilityConstraintsFile, e); //$NON-NLS-1$
				}
			}
			
			if(recommendedCompatibilityConstraintsFile != null){
				try {
					FileHelper.deleteExistingFileOrDirectory(recommendedCompatibilityConstraintsFile);
				} catch (final JvmExternalResourceInteractionException e) {
					logger.debug("Unable to delete obsolete temporary file containing recommendedCompatibilityConstraintsFile " + recommendedCompatibilityConstraintsFile, e); //$NON-NLS-1$
				}
			}
		}
	}
	
	/**
	 * Whitelisted requests always pass, so updating, login/logout and notification housekeeping
	 * keep working. For example, User/Login passes even for an incompatible client, while
	 * User/Other passes only when the client is compatible and no update is running.
	 */
	public boolean mayClientSendThisRequest(final EOClientRequest request) {
		final String group = request.getReqGroup();
		final String subID = request.getReqSubID();
		
		boolean clientMayUseDuringUpdate = group.equals("update.client.eclipse") || group.equals("softwareconfiguration.client") || (group.equals("User") && (subID.equals("Login") || subID.equals("Logout"))) || (group.equals("Notification") && (subID.equals("KeepAlive") || subID.equals("Subscribe") || subID.equals("Unsubscribe"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
		
		// The && operands in the whitelist expression are evaluated left to right, so subID is
		// read only for the User and Notification groups.
		return clientMayUseDuringUpdate || (!this.isClientCurrentlyUpdating() && !this.clientIsNotCompatibleWithServer);
	}

	/**
	 * Dialogs are picked by priority: required update first, then recommended update, else plain
	 * server information. Downloading the message files can throw the same server exceptions as
	 * the constraint lookups.
	 */
	public void displayAvailableAnnouncement() throws IOException, ServerNotAvailableException, EXServerException, LoginCanceledException, UnknownServerException, EclipseProductRetriever.UnableToRetrieveEclipseProduct{
		final boolean isWebstartClient = LaunchInfo.applicationWasLaunchedUsingWebStart();
		
		if(this.clientIsNotCompatibleWithServer){
			// Fallback chain: the mandatory-specific message, then the shared message.html, then a
			// localized default wrapped in minimal HTML. This guarantees the update dialog always
			// has text.
			String announcement = getCompatibilityConstraintsFileAsString(this.requestForwarder, this.serverConnection.getServerID(), "mandatory/message.html"); //$NON-NLS-1$
			if(announcement == null){
				announcement = getCompatibilityConstraintsFileAsString(this.requestForwarder, this.serverConnection.getServerID(), "message.html"); //$NON-NLS-1$
			}
			if(announcement == null){
				announcement = "<HTML><BODY>" + Messages.getString("ClientCompatibilityOfficer_Default_HTML_Announcement") + "</BODY></HTML>"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
			
			// A null server name or URL is bound as an empty string so the detail message never
			// shows "null".
			final int choice = HTMLTextMessageDialog.showHTMLTextMessageDialog(null, Messages.getString("ClientCompatibilityOfficer_Client_update_required"), null,  //$NON-NLS-1$
				NLS.bind(Messages.getString("ClientCompatibilityOfficer_Client_update_required_DetailedMessage"), new String[]{this.serverConnection.getServerName()!=null?this.serverConnection.getServerName():"", this.serverConnection.getURL()!=null?this.serverConnection.getURL():""}), announcement,  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				MessageDialog.WARNING,
				new String[] {Messages.getString("ClientCompatibilityOfficer_BTNLBL_StartUpdate"), Messages.getString("ClientCompatibilityOfficer_BTNLBL_IgnoreUpdate")}, 0);  //$NON-NLS-1$ //$NON-NLS-2$
			
			// Choice 0 matches the first button label, StartUpdate; any other value dismisses the
			// dialog and the client keeps running without updating.
			switch(choice){
				case 0: // start update
					
					// Web Start launches only get instructions; other launches install in-process.
					if (isWebstartClient) {
						this.showWebStartUpdateHints();
					} else {
						this.startInstallingAdditionalFeaturesNow();	
					}
					break;
				default: // try to keep alive with no update
			}
		}else if(this.clientUpdateIsRecommendedByServer){
			String announcement = getCompatibilityConstraintsFileAsString(this.requestForwarder, this.serverConnection.getServerID(), "recommended/message.html"); //$NON-NLS-1$
			if(announcement == null){
				announcement = getCompatibilityConstraintsFileAsString(this.requestForwarder, this.serverConnection.getServerID(), "message.html"); //$NON-NLS-1$
			}
			if(announcement == null){
				announcement = "<HTML><BODY>" + Messages.getString("ClientCompatibilityOfficer_Default_HTML_Announcement") + "</BODY></HTML>"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
			
			final int choice = HTMLTextMessageDialog.showHTMLTextMessageDialog(null, Messages.getString("ClientCompatibilityOfficer_Client_update_recommended"), null,  //$NON-NLS-1$
				NLS.bind(Messages.getString("ClientCompatibilityOfficer_Client_update_recommended_DetailedMessage"), new String[]{this.serverConnection.getServerName()!=null?this.serverConnection.getServerName():"", this.serverConnection.getURL()!=null?this.serverConnection.getURL():""}), announcement,  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				MessageDialog.INFORMATION,
				new String[] {Messages.getString("ClientCompatibilityOfficer_BTNLBL_StartUpdate"), Messages.getString("ClientCompatibilityOfficer_BTNLBL_IgnoreUpdate")}, 0);  //$NON-NLS-1$ //$NON-NLS-2$
			
			switch(choice){
				case 0: // start update
					
					if (isWebstartClient) {
						this.showWebStartUpdateHints();
					} else {
						this.startInstallingAdditionalFeaturesNow();	
					}
					break;
				default: // try to keep alive with no update
			}
		}else{
			final String announcement = getCompatibilityConstraintsFileAsString(this.requestForwarder, this.serverConnection.getServerID(), "message.html"); //$NON-NLS-1$
			if(announcement != null){
				HTMLTextMessageDialog.showHTMLTextMessageDialog(null, Messages.getString("ClientCompatibilityOfficer_Server_maintenance_Information"), null,  //$NON-NLS-1$
					NLS.bind(Messages.getString("ClientCompatibilityOfficer_Server_maintenance_Information_DetailedMessage"), new String[]{this.serverConnection.getServerName()!=null?this.serverConnection.getServerName():"", this.serverConnection.getURL()!=null?this.serverConnection.getURL():""}), announcement,  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					MessageDialog.INFORMATION,
					new String[] {IDialogConstants.CLOSE_LABEL}, 0);
			}
		}
	}

	private void showWebStartUpdateHints() {

		EclipseSWTHelper.getShell();

		// This is an information dialog only; nothing is installed for Web Start launches.
		MessageDialog.openInformation( 
				EclipseSWTHelper.getShell(), 
				Messages.getString("ClientCompatibilityOfficer_WebStartUpdateHints_Title"), 
				Messages.getString("ClientCompatibilityOfficer_WebStartUpdateHints_Message")); 
		
	}

	/**
	 * Installs through the first provisioning agent registered under the extension point, pointing
	 * it at the update URL derived from the server connection.
	 */
	private void startInstallingAdditionalFeaturesNow() {
		// EclipseP2DataAreaFix			
		if(EclipseP2DataAreaFix.wasEclipseP2DataAreaFixAppliedDuringStartup()){
			EclipseP2DataAreaFix.showRestartNeededBeforeChangingTheInstallation(EclipseSWTHelper.getShell());
			return;
		}
		
		final List<IClientUpdateProvisioningAgent> extensions = ExtensionMgr.getDefault().getExtension(   
				"com.velrevia.lib.psc.client", "ClientUpdateProvisioningAgent", "ClientUpdateProvisioningAgent", "class", IClientUpdateProvisioningAgent.class); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		
		
		// With no agents registered, nothing happens and the updating flag is never set.
		if(extensions.size() != 0){
			this.setClientIsCurrentlyUpdating();

			// The updating flag stays set only while the first agent installs; the finally block
			// clears it after success, failure or an early return. The break then stops the loop,
			// so any further agents are never called.
			for (final IClientUpdateProvisioningAgent agent : extensions) {
				try {
					final URL updateURL = PSCClientUpdateURLConnection.createPSCClientUpdateURLForPSCServer(this.serverConnection);					
					agent.installUpdatesAndNewFeatures(updateURL.toURI());
				} catch (final MalformedURLException e) {
					// A bad update URL is logged and ends the method, still clearing the updating
					// flag through the finally block.
					logger.error("unhandled catch block", e); //$NON-NLS-1$
					return;
				} catch (final URISyntaxException e) {
					logger.error("unhandled catch block", e); //$NON-NLS-1$
					return;
				} finally {
					this.clearClientIsCurrentlyUpdating();
				}
				
				// only the first!
				assert extensions.size() <= 1;
				break;
			}
		}
	}

	/**
	 * Reads and writes of the updating flag lock both this instance and the semaphore object.
	 */
	private synchronized boolean isClientCurrentlyUpdating() {
		synchronized (this.clientIsCurrentlyUpdatingSemaphore) {
			return this.clientIsCurrentlyUpdating;
		}
	}

	private synchronized void setClientIsCurrentlyUpdating() {
		synchronized (this.clientIsCurrentlyUpdatingSemaphore) {
			this.clientIsCurrentlyUpdating = true;
		}
	}

	private synchronized void clearClientIsCurrentlyUpdating() {
		synchronized (this.clientIsCurrentlyUpdatingSemaphore) {
			this.clientIsCurrentlyUpdating = false;
		}
	}

	/**
	 * Returns the file's content decoded as UTF-8. It returns null when the file is not on the
	 * update site or is at least MAX_ALLOWED_HTML_MESSAGE_SIZE bytes, which is 5,242,880. The temp
	 * copy is deleted in every case.
	 */
	private static String getCompatibilityConstraintsFileAsString(final RequestForwarder p_requestForwarder, final String serverID, final String constraintsFilePath) throws IOException, ServerNotAvailableException, EXServerException, LoginCanceledException, UnknownServerException, EclipseProductRetriever.UnableToRetrieveEclipseProduct{

		File constraintsFile = null;
		try {
			constraintsFile = getCompatibilityConstraintsFile(p_requestForwarder, serverID, constraintsFilePath);

			String resultString = null;

			if (constraintsFile != null && constraintsFile.length() < MAX_ALLOWED_HTML_MESSAGE_SIZE) {

				// The file length is below 5 MiB at this point, so the int cast cannot overflow.
				final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream((int) constraintsFile.length());
				de.welreren.lib.util.FileHelper.copyFile(constraintsFile, byteArrayOutputStream, true);

				resultString = byteArrayOutputStream.toString("UTF-8"); //$NON-NLS-1$
			}

			return resultString;
		} finally {
			if (constraintsFile != null) {
				constraintsFile.delete();
			}
		}
	}
	
	/**
	 * Returns a local temp copy of the constraint file, or null when no candidate path is on the
	 * update site. The caller must delete the returned file.
	 */
	private static File getCompatibilityConstraintsFile(final RequestForwarder requestForwarder, final String serverID, final String constraintsFilePath) throws IOException, ServerNotAvailableException, EXServerException, LoginCanceledException, UnknownServerException, EclipseProductRetriever.UnableToRetrieveEclipseProduct{
		EOUpdateFileInfo updateConstraintsFileInfo = null;
		
		// The product-specific path is tried before the plain one. For example, with product "p"
		// and path "message.html" the candidates are "p/message.html" then "message.html". The
		// loop stops at the first available candidate; if neither is available, the last response
		// is kept and null is returned.
		for(final String constraintsFilePathCandidate : new String[]{EclipseProductRetriever.getEclipseProduct() + "/" + constraintsFilePath, constraintsFilePath}){ //$NON-NLS-1$
			
			final EOList<EOString> updateSiteFilenames = new EOList<EOString>();
			updateSiteFilenames.add(new EOString(constraintsFilePathCandidate));
			final EOClientRequest request = new EOClientRequest("update.client.eclipse", "update.GetUpdateConstraintsDownloadTransferIDs", updateSiteFilenames); //$NON-NLS-1$ //$NON-NLS-2$
			final EOServerResponse response = requestForwarder.sendRequest(serverID, request);
			
			final EOList<EOUpdateFileInfo> updateConstraintsFileInfoIDs = (EOList<EOUpdateFileInfo>) response.getResponseData();
			// Only one filename was requested, so only the first entry of the response list is
			// read.
			updateConstraintsFileInfo = updateConstraintsFileInfoIDs.get(0);
			
			if(updateConstraintsFileInfo.isAvailableOnUpdateSite()){
				break;
			}
		}
		assert updateConstraintsFileInfo != null;

		File localFileCopy = null;

		if(updateConstraintsFileInfo.isAvailableOnUpdateSite()){
			Exception couldNotCreateLocalCopyReason = null;
			try{
				final List<String> ids = new ArrayList<String>();
				ids.add(updateConstraintsFileInfo.getTransferID());
				final List<File> files = new ArrayList<File>();
				// deleteOnExit is a backstop in case callers never delete the copy.
				localFileCopy = File.createTempFile("update", null); //$NON-NLS-1$
				localFileCopy.deleteOnExit();
				files.add(localFileCopy);
				requestForwarder.downloadFiles(serverID, ids, files);
			}catch(Throwable caught){
				Throwable cause = caught;
				if((cause instanceof ExPrematureEndOfTransfer) && (cause.getCause() != null)){
					cause = cause.getCause();
				}
				if(cause instanceof IOException){
					final IOException e = (IOException)cause;
					couldNotCreateLocalCopyReason = e;
					throw e;
				}else if(cause instanceof ServerNotAvailableException){
					final ServerNotAvailableException e = (ServerNotAvailableException)cause;
					couldNotCreateLocalCopyReason = e;
					throw e;
				}else if(cause instanceof EXServerException){
					final EXServerException e = (EXServerException)cause;
					couldNotCreateLocalCopyReason = e;
					throw e;
				}else if(cause instanceof LoginCanceledException){
					final LoginCanceledException e = (LoginCanceledException)cause;
					couldNotCreateLocalCopyReason = e;
					throw e;
				}else{
					final IOException ioe = new IOException("Download of CompatibilityConstraintsFile was not successful."); //$NON-NLS-1$
					ioe.initCause(caught);
					couldNotCreateLocalCopyReason = ioe;
				}
			}finally{
				// Whenever a failure reason was recorded, the partial download is deleted and the
				// reference cleared, so no half-written file is returned.
				if((couldNotCreateLocalCopyReason != null) && (localFileCopy != null)){
					localFileCopy.delete();
					localFileCopy = null;
				}
			}
		}
		
		return localFileCopy;
	}

}
