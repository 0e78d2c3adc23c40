/*
 * Serves an update URL by downloading the matching file from a connected server into a session
 * temporary file and then reading from that copy. The URL is first matched against each configured
 * server's update URL, which is the server's URL with its scheme replaced by update, or else
 * against the local base URL, in which case a default server is chosen. The download, the header
 * fields and any failure are produced once, on the first call to connect, getHeaderFields or
 * getInputStream, and are kept in the instance. The default server ID and a one-time wait flag are
 * static, so every connection in the process shares them.
 */
package com.velrevia.psc.eclipse.client.update.updateurl;

import com.velrevia.lib.eclipse.EclipseProductRetriever;
import com.velrevia.lib.eclipse.file.tmp.SessionTempDirectoryManager;
import com.velrevia.lib.java.date.RFC1123DateFormatter;
import com.velrevia.lib.logging.ILogger;
import com.velrevia.lib.logging.Logger;

import de.welreren.lib.xml.encoding.EOList;
import de.welreren.lib.xml.primitiveTypes.EOString;
import de.welreren.psc.client.PSCClientServiceFacade;
import de.welreren.psc.client.communication.ExPrematureEndOfTransfer;
import de.welreren.psc.client.communication.ServerConnection;
import de.welreren.psc.client.eclipseplugin.EclipsePlugin;
import de.welreren.psc.shared.message.EOClientRequest;
import de.welreren.psc.shared.message.EOServerResponse;
import de.welreren.psc.shared.message.EOUpdateFileInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PSCClientUpdateURLConnection extends URLConnection {
	
	private static final ILogger logger = Logger.getLogger(PSCClientUpdateURLConnection.class);
	
	/**
	 * Cached for all connections once it is found and never reset, so later requests for local
	 * base URLs keep going to the same server.
	 */
	private static String defaultServerID = null;

	/**
	 * Static, so the wait of up to 60 seconds for a lone configured server happens at most once
	 * for the class, not once per URL.
	 */
	private static boolean alreadyTriedToWaitUntilServerConnectionIsEstablished = false;

	/**
	 * Milliseconds; with the 100 ms poll interval this allows about 600 checks of the connection
	 * state.
	 */
	private final static long MaxWaitTimeUntilServerConnectionIsEstablished = 60000;

	private final static long ServerConnectionIsEstablishedPollInterval = 100;

	/**
	 * Empty until a download succeeds; it is then replaced by a map holding last-modified, if the
	 * server reported a time, and content-length, both keys in lower case.
	 */
	private LinkedHashMap<String, List<String>> headerFields = new LinkedHashMap<String, List<String>>();

	/**
	 * Set to the downloaded temp file, and set back to null when the failure is not a
	 * RuntimeException; connect tests this field.
	 */
	private File localFileCopy = null;

	
	/**
	 * Failure kept from the first connection attempt and used in the message that connect throws.
	 */
	private Exception couldNotCreateLocalCopyReason = null;

	public PSCClientUpdateURLConnection(final URL url) {
		super(url);
	}

	/**
	 * These three getters return constants, so the connection is read-only and non-interactive
	 * whatever the matching setters were given.
	 */
	@Override
	public boolean getAllowUserInteraction() {
		return false;
	}

	@Override
	public boolean getDoInput() {
		return true;
	}

	@Override
	public boolean getDoOutput() {
		return false;
	}

	/**
	 * Walks position entries into the insertion-ordered map and returns the last value of that
	 * entry. A negative position acts like zero, and a position past the end or an empty value
	 * list gives null. Example: with last-modified and then content-length stored, position 1
	 * yields the content length.
	 */
	@Override
	public String getHeaderField(final int position) {
		Iterator it = getHeaderFields().values().iterator();
		int remaining = position;
		while (remaining > 0 && it.hasNext()) {
			it.next();
			remaining--;
		}
		Object fldValues = null;
		if (it.hasNext()) {
			fldValues = it.next();
		}

		if (fldValues instanceof List) {
			if (((List) fldValues).size() > 0) {
				return (String) ((List) fldValues).get(((List) fldValues).size() - 1);
			}
		}
		return null;
	}

	@Override
	public String getHeaderField(final String name) {
		// The lookup is case-sensitive and the stored keys are lower case, so content-length
		// matches but Content-Length gives null.
		List<String> fldValues = getHeaderFields().get(name);
		if (fldValues != null && fldValues.size() > 0) {
			return fldValues.get(fldValues.size() - 1);
		}
		return null;
	}

	@Override
	public String getHeaderFieldKey(final int position) {
		Iterator it = getHeaderFields().keySet().iterator();
		int remaining = position;
		while (remaining > 0 && it.hasNext()) {
			it.next();
			remaining--;
		}
		if (it.hasNext()) {
			return (String) it.next();
		}
		return null;
	}

	@Override
	public Map<String, List<String>> getHeaderFields() {
		connect_internal();
		return headerFields;
	}

	@Override
	public InputStream getInputStream() throws IOException {
		connect();
		// Each call opens a new stream on the same temp file, so the caller must close each stream
		// it gets.
		return new FileInputStream(localFileCopy);
	}

	@Override
	public void connect() throws IOException {
		// connect_internal records checked failures instead of throwing them, so success is judged
		// by whether a local copy exists.
		connect_internal();
		if (localFileCopy == null) {
			throw new IOException("Unable to access update site location: " + this.getURL() + " using \"" + AbstractUpdateURLHandler.PROTOCOL + "\" protocol " + couldNotCreateLocalCopyReason.getLocalizedMessage());
		}
	}

	/**
	 * serverID is null when the URL matched only the local base URL, which tells connect_internal
	 * to use the default server.
	 */
	private class ParsedURL {
		public final String serverID;
		public final String relativeURLString;

		public ParsedURL(final String serverID, final String relativeURLString) {
			this.serverID = serverID;
			this.relativeURLString = relativeURLString;
		}
	}

	private ParsedURL getParsedURL() throws Exception {
		String relativeURLString = null;
		String serverID = null;
		final String updateURLString = this.getURL().toExternalForm();

		for (final ServerConnection sc : getServiceFacade().getServerConnections()) {
		
			final URL scUpdateURL;
			try {
				// A server whose URL cannot be turned into an update URL is logged and skipped,
				// and the lookup goes on with the next server.
				scUpdateURL = createPSCClientUpdateURLForPSCServer(sc);
			} catch (final MalformedURLException e1) {
				// TODO: handle exception properly
				logger.error("unhandled catch block", e1);
				continue;
			}
			
			String scUpdateURLString = scUpdateURL.toExternalForm();
			if (scUpdateURLString.endsWith("/")) { //$NON-NLS-1$
				scUpdateURLString = scUpdateURLString.substring(0, scUpdateURLString.length() - 1);
			}
			if (updateURLString.startsWith(scUpdateURLString) && ((updateURLString.length() == scUpdateURLString.length()) || (updateURLString.length() > scUpdateURLString.length())
				&& updateURLString.substring(scUpdateURLString.length()).startsWith("/"))) { //$NON-NLS-1$
				serverID = sc.getServerID();
				if (updateURLString.length() == scUpdateURLString.length()) {
					relativeURLString = ""; //$NON-NLS-1$
				} else {
					relativeURLString = updateURLString.substring(scUpdateURLString.length() + 1);
				}
				break;
			}
		}

		if (serverID == null && updateURLString.startsWith(AbstractUpdateURLHandler.LocalUpdateProtocolBaseURL)) {
			relativeURLString = updateURLString.substring(AbstractUpdateURLHandler.LocalUpdateProtocolBaseURL.length());
			if (relativeURLString.startsWith("/")) {
				relativeURLString = relativeURLString.substring(1);
			}
		}

		// Neither form matched, so there is no server to ask.
		if (relativeURLString == null) {
			throw new Exception("Unkown Server. Unable to connect to this server."); //$NON-NLS-1$
		}

		return new ParsedURL(serverID, relativeURLString);
	}

	private void connect_internal() {
		// Setting connected before the work means the attempt runs once per instance; a failed
		// attempt is not retried on later calls.
		if (this.connected == false) {

			this.connected = true;

			try {
				final ParsedURL parsedURL = getParsedURL();

				final String updateServerID;

				if (parsedURL.serverID != null) {
					updateServerID = parsedURL.serverID;
				} else {
					updateServerID = getDefaultUpdateServerID();
				}

				EOUpdateFileInfo updateSiteFileInfo = null;

				// Tries the path under the Eclipse product value first, then the plain path, and
				// stops at the first one the server reports as available; if neither is available,
				// the info for the plain path is kept and rejected below. Example: product p and
				// relative path site.xml asks for p/site.xml, then site.xml.
				for (final String relativeURLStringCandidate : new String[] { EclipseProductRetriever.getEclipseProduct() + "/" + parsedURL.relativeURLString, parsedURL.relativeURLString }) {
					final EOList<EOString> updateSiteFilenames = new EOList<EOString>();
					updateSiteFilenames.add(new EOString(relativeURLStringCandidate));

					final EOClientRequest req = new EOClientRequest("update.client.eclipse", "update.GetUpdateSiteDownloadTransferIDs", updateSiteFilenames);
					final EOServerResponse res = getServiceFacade().sendRequest(updateServerID, req);
					// Only the first entry of the response list is used, matching the single file
					// name that was sent.
					final EOList<EOUpdateFileInfo> updateSiteFileInfoIDs = (EOList<EOUpdateFileInfo>) res.getResponseData();

					updateSiteFileInfo = updateSiteFileInfoIDs.get(0);
					if (updateSiteFileInfo.isAvailableOnUpdateSite()) {
						break;
					}
				}
				assert updateSiteFileInfo != null;

				if (!updateSiteFileInfo.isAvailableOnUpdateSite()) {
					throw new Exception("File not available on Update Site."); //$NON-NLS-1$

				} else {
					final List<String> ids = new ArrayList<String>();
					ids.add(updateSiteFileInfo.getTransferID());

					// The file exists before the download starts, so it can be deleted on a
					// checked failure; deleteOnExit also removes it when the JVM ends.
					localFileCopy = SessionTempDirectoryManager.createSessionTempFile("update", null);
					localFileCopy.deleteOnExit();

					final List<File> files = new ArrayList<File>();
					files.add(localFileCopy);

					getServiceFacade().downloadFiles(updateServerID, ids, files);

					// A fresh map replaces the empty default only after the download has finished.
					headerFields = new LinkedHashMap<String, List<String>>();

					if ((updateSiteFileInfo.getLastModified() != null)) {
						// The value is taken as epoch milliseconds, as java.util.Date(long)
						// expects, and formatted as an RFC 1123 date.
						final Date date = new Date(updateSiteFileInfo.getLastModified().longValue());
						final String dateString = RFC1123DateFormatter.getRFC1123String(date);

						final List<String> values = new ArrayList<String>();
						values.add(dateString);
						headerFields.put("last-modified", values);
					}

					// Files larger than Integer.MAX_VALUE bytes report -1, the URLConnection value
					// for an unknown length.
					int intContentLength = -1;
					final long size = localFileCopy.length();
					if (size <= Integer.MAX_VALUE) {
						intContentLength = (int) size;
					}

					final List<String> values = new ArrayList<String>();
					values.add(Integer.toString(intContentLength));
					headerFields.put("content-length", values);
				}
			} catch (final Throwable caught) {
				final Throwable failure;
				// A premature end of transfer is replaced by its cause when it has one, so the
				// stored reason names the underlying problem.
				if (caught instanceof ExPrematureEndOfTransfer) {
					if (caught.getCause() != null) {
						failure = caught.getCause();
					} else {
						failure = caught;
					}
				} else {
					failure = caught;
				}

				// Checked exceptions and Errors discard the local copy so that connect reports
				// failure; a RuntimeException leaves the field as it was, possibly still pointing
				// at a created file.
				if (!(failure instanceof RuntimeException)) {
					if (localFileCopy != null) {
						localFileCopy.delete();
						localFileCopy = null;
					}
				}
				// An Error is wrapped in an IOException so that the stored reason is always an
				// Exception.
				if (failure instanceof Exception) {
					couldNotCreateLocalCopyReason = (Exception) failure;
				} else {
					couldNotCreateLocalCopyReason = new IOException();
					couldNotCreateLocalCopyReason.initCause(failure);
				}

				// Only runtime exceptions escape here; every other failure surfaces later through
				// connect.
				if (failure instanceof RuntimeException) {
					throw (RuntimeException) failure;
				}
			}
		}
	}

	/**
	 * Picks and caches the server used for local base URLs. If exactly one connection is open,
	 * that server is used. Otherwise, once for the class, it waits up to 60 s for a lone
	 * configured server to connect, and if that fails it throws. Example: two open connections
	 * throw the ambiguity error; one configured server that stays unconnected waits 60 s and then
	 * throws, and later calls throw at once.
	 */
	private static String getDefaultUpdateServerID() throws Exception {
		if (defaultServerID == null) {
			final List<ServerConnection> connectedServers = getServiceFacade().getOpenServerConnections();
			final Collection<ServerConnection> servers = getServiceFacade().getServerConnections();

			if (connectedServers.size() == 1) {
				defaultServerID = connectedServers.get(0).getServerID();
			} else if (servers.size() == 1 && !alreadyTriedToWaitUntilServerConnectionIsEstablished) {
				alreadyTriedToWaitUntilServerConnectionIsEstablished = true;

				final ServerConnection sc = servers.iterator().next();
				final long dueDate = System.currentTimeMillis() + MaxWaitTimeUntilServerConnectionIsEstablished;

				// Polls every 100 ms; an interrupt during the sleep ends the wait and propagates
				// InterruptedException to the caller.
				while ((sc.isConnected() == false) && (System.currentTimeMillis() < dueDate)) {
					Thread.sleep(ServerConnectionIsEstablishedPollInterval);
				}
				if (sc.isConnected()) {
					defaultServerID = sc.getServerID();
				}
			} else if (connectedServers.size() > 1) {
				throw new Exception("Aborted update request because update source is ambiguous (Client is currently connected to several Cockpit servers."); //$NON-NLS-1$
			} else if (servers.size() == 0) {
				throw new Exception("No Cockpit Server configured."); //$NON-NLS-1$
			}

			// Also reached when the one-time wait has already been used or ended without a
			// connection.
			if (defaultServerID == null) {
				throw new Exception("Not connected to any Cockpit server."); //$NON-NLS-1$
			}
		}

		return defaultServerID;

	}

	/**
	 * Looked up again on each call through the plugin's default instance.
	 */
	private static PSCClientServiceFacade getServiceFacade() {
		return EclipsePlugin.getDefault().getClientServiceFacade();
	}

	public static URL createPSCClientUpdateURLForPSCServer(final ServerConnection serverConnection) throws MalformedURLException {
		final String serverURL = serverConnection.getURL(); // example: http://localhost:80/PCT_1.0_MASTERDEV
		final int colonpos = serverURL.indexOf(":");
		if (colonpos == -1) {
			throw new MalformedURLException();
		}
		final String strippedURL = serverURL.substring(colonpos); // example: ://localhost:80/PCT_1.0_MASTERDEV
		final StringBuffer updateUrlString = new StringBuffer();
		updateUrlString.append(AbstractUpdateURLHandler.PROTOCOL);
		updateUrlString.append(strippedURL); // example: update://localhost:80/PCT_1.0_MASTERDEV
		if (strippedURL.endsWith("/") == false) { //$NON-NLS-1$
			updateUrlString.append("/"); //$NON-NLS-1$
		}
		final URL updateURL = new URL(updateUrlString.toString()); // example: update://localhost:80/PCT_1.0_MASTERDEV/
		return updateURL;
	}
}
