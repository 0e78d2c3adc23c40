/*
 * Gathers the Eclipse system summary and the host, user and workspace identifiers, and reports
 * them to a given server. The summary is zipped into a session temp file. That file is uploaded
 * under a transfer ID that the server hands out, and a second request then asks the server to
 * archive the upload together with the identifiers. The temp file is deleted on every exit path,
 * including failed requests.
 */
package com.velrevia.psc.eclipse.client.configlogging;

import com.velrevia.lib.eclipse.file.tmp.SessionTempDirectoryManager;
import com.velrevia.lib.io.FileHelper;
import com.velrevia.lib.logging.ILogger;
import com.velrevia.lib.logging.Logger;
import com.velrevia.lib.network.HostNameRetriever;
import com.velrevia.lib.network.UserNameRetriever;
import com.velrevia.lib.resource.JvmExternalResourceInteractionException;

import de.welreren.lib.xml.encoding.EOList;
import de.welreren.lib.xml.encoding.EOValue;
import de.welreren.psc.client.PSCClientServiceFacade;
import de.welreren.psc.client.WorkspaceUIDAccessAgent;
import de.welreren.psc.client.communication.RequestForwarder;
import de.welreren.psc.shared.message.EOClientRequest;
import de.welreren.psc.shared.message.EOServerResponse;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.ui.internal.ConfigurationInfo;

public class ClientSoftwareConfigLogger {
	private static final ILogger LOGGER = Logger.getLogger(ClientSoftwareConfigLogger.class);
	private static final String ZIP_EXTENSION = ".zip";
	
	/**
	 * The steps must run in this order: the transfer ID is requested first, the zip is uploaded
	 * under it, and only then does the archive request refer to that ID. Exceptions from the
	 * server requests and the upload reach the caller. Only lookup failures for host and user, and
	 * the close and delete failures, are logged and then ignored.
	 */
	public static void sendClientSoftwareConfigInfoToServer(final RequestForwarder requestForwarder, final String serverID) throws Exception {
		final String systemSummary = ConfigurationInfo.getSystemSummary();
		
		// Placeholder values let the report still be sent when the host or user cannot be
		// resolved; such failures are only logged at debug level.
		String hostname = "unknown-host"; //$NON-NLS-1$
		try {
			hostname = HostNameRetriever.getHostname();
		} catch (final HostNameRetriever.UnableToRetrieveHostnameException e1) {
			LOGGER.debug("Unable to retrieve hostname", e1); //$NON-NLS-1$
		}
		
		String username = "unknown-user"; //$NON-NLS-1$
		try {
			username = UserNameRetriever.getUsername();
		} catch (final UserNameRetriever.UnableToRetrieveUsernameException e1) {
			LOGGER.debug("Unable to retrieve username", e1); //$NON-NLS-1$
		}
		
		String workspaceUID = WorkspaceUIDAccessAgent.getWorkspaceUID(PSCClientServiceFacade.getFacade().getRootDirectory());
		// A null workspace UID is replaced by a placeholder, so every archive parameter is
		// non-null.
		if (workspaceUID == null) {
			workspaceUID = "unknown-workspaceUID"; //$NON-NLS-1$
		}
		
		final File configInfoFile = SessionTempDirectoryManager.createSessionTempFile("clientinfo", ZIP_EXTENSION); //$NON-NLS-1$
		
		try {
			final FileOutputStream configInfoFileOS = new FileOutputStream(configInfoFile);
			try {
				// Closing the zip stream writes the entry and the zip directory and also closes
				// the wrapped file stream. The close in the finally block below covers the case
				// where writing throws before the zip stream is closed.
				final ZipOutputStream zipOutputStream = new ZipOutputStream(new BufferedOutputStream(configInfoFileOS));
				final ZipEntry e = new ZipEntry("SystemSummary.txt"); //$NON-NLS-1$
				zipOutputStream.putNextEntry(e);
				// getBytes() without an argument encodes the summary in the platform default
				// charset.
				zipOutputStream.write(systemSummary.getBytes());
				zipOutputStream.close();
			} finally {
				try {
					configInfoFileOS.close();
				} catch (final IOException e) {
					LOGGER.debug("Unable to close outputStream for temporary file " + configInfoFile, e); //$NON-NLS-1$
				}
			}
			
			final EOClientRequest transferIDReq = new EOClientRequest("softwareconfiguration.client", //$NON-NLS-1$
					"softwareconfiguration.GetConfigInfoUploadTransferID", null); //$NON-NLS-1$
			final EOServerResponse serverResponse = requestForwarder.sendRequest(serverID, transferIDReq);
			// The response data is cast to EOValue; any other payload type raises
			// ClassCastException before anything is uploaded.
			final String transferID = ((EOValue) serverResponse.getResponseData()).getValue();

			final List<String> transferIDs = new ArrayList<String>();
			transferIDs.add(transferID);
			final List<File> files = new ArrayList<File>();
			files.add(configInfoFile);

			requestForwarder.uploadFiles(serverID, transferIDs, files);
			
			// The parameters are positional: transfer ID, file extension, hostname, username,
			// workspace UID.
			final EOList<EOValue> requestParameter = new EOList<EOValue>();
			requestParameter.add(new EOValue(transferID));
			requestParameter.add(new EOValue(ZIP_EXTENSION));
			requestParameter.add(new EOValue(hostname));
			requestParameter.add(new EOValue(username));
			requestParameter.add(new EOValue(workspaceUID));

			final EOClientRequest archiveReq = new EOClientRequest("softwareconfiguration.client", //$NON-NLS-1$
					"softwareconfiguration.ArchiveConfigInfo", requestParameter); //$NON-NLS-1$
			requestForwarder.sendRequest(serverID, archiveReq);
			
		} finally {
			// This runs whether or not the upload and requests succeed, so the zip does not
			// outlive the call; a failed deletion is only logged.
			try {
				FileHelper.deleteFileOrDirectory(configInfoFile);
			} catch (final JvmExternalResourceInteractionException e) {
				LOGGER.debug("Problem while trying to delete obsolete file: " + configInfoFile, e); //$NON-NLS-1$
			}
		}
	}
}
