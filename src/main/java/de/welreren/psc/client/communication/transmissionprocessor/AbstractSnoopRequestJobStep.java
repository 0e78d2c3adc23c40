/*
 * Sends a probe request with a fixed body to a server URL, checks for the fixed reply, and records
 * who was authenticated and how. do_snoop resets the result fields, then, while holding a lock
 * obtained from PSCAuthenticator, clears the last unknown requestor, sends the request and takes
 * whichever requestor the authenticator recorded during that exchange. sendSnoopRequest does not
 * let an IOException or IllegalArgumentException escape: each one is stored in ioException. This
 * includes an SSLCommunicationException carrying the server's certificates and an
 * AlienHTTPResponseException for an unexpected reply. The public getters first wait through the
 * superclass until the job has been processed, and then return the stored user name, requestor or
 * exception.
 */
package de.welreren.psc.client.communication.transmissionprocessor;

import com.velrevia.lib.io.DataCopyHelper;
import com.velrevia.lib.logging.ILogger;
import com.velrevia.lib.logging.Logger;
import com.velrevia.lib.resource.JvmExternalResourceInteractionException;

import de.welreren.psc.client.communication.AbstractRequestJob;
import de.welreren.psc.client.communication.ISnoopRequestJob;
import de.welreren.psc.client.communication.PSCAuthenticator;
import de.welreren.psc.client.communication.SSLCommunicationException;
import de.welreren.psc.client.communication.httputil.BlindTrustSocketFactory;
import de.welreren.psc.client.communication.httputil.HTTPUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.security.cert.Certificate;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;

public abstract class AbstractSnoopRequestJobStep extends AbstractRequestJob implements ISnoopRequestJob
{
	private final static ILogger LOGGER = Logger.getLogger(AbstractSnoopRequestJobStep.class);
	
	/**
	 * Body sent with every snoop request; the server is expected to answer with the body
	 * "SNOOP_RESPONSE_CONTENT", compared ignoring case.
	 */
	private final static String SNOOP_REQUEST_CONTENT = "SNOOP_REQUEST_CONTENT";
	
	/**
	 * Failure of the last run; it stays null on success and is rethrown by
	 * throwTransmissionExceptions.
	 */
	private IOException ioException;
	protected String authenticatedUsersName;
	private PSCAuthenticator.RequestorInfo authenticationRequestor;
	/**
	 * Decoded value of the ObservedAuthType response header, or "NO_AUTH" when a matching reply
	 * lacks that header.
	 */
	protected String observedAuthType;

	public AbstractSnoopRequestJobStep()
	{
		this.clearResult();
	}

	/**
	 * clears any set results...
	 */
	private void clearResult()
	{
		this.ioException = null;
		this.authenticatedUsersName = null;
		this.authenticationRequestor = null;
		this.observedAuthType = null;
	}


	/**
	 * Results are written to fields rather than returned; callers read them through the getters,
	 * which block until processing is done.
	 */
	protected void do_snoop(URL serverURL)
	{
		// in case of repeated executions, ensure the result fields are reset
		this.clearResult();
		
		// Download and process the receive packet
		{
			// The last-unknown-requestor slot is reached through static PSCAuthenticator calls, so
			// holding this lock across forget, send and read ensures the requestor picked up
			// belongs to this request and not to a concurrent one.
			synchronized (PSCAuthenticator.getUnknownRequestorDiscoverySequencerLock()) 
			{
				PSCAuthenticator.forgetLastUnknownRequestor();				
	
				sendSnoopRequest(serverURL);
	
				{
					// versuchen herauszufinden, wer sich authentisiert hat
					this.authenticationRequestor = PSCAuthenticator.getLastUnknownRequestor();
					// Cleared again so that a later caller does not attribute this requestor to
					// its own request.
					PSCAuthenticator.forgetLastUnknownRequestor(); 
				}
			}
		}
		

	}
	/**
	 * Failures are stored in ioException instead of being thrown. Reading the reply only happens
	 * after the finally block has checked for SSL trouble or logged a non-200 status.
	 */
	private void sendSnoopRequest(URL serverURL)
	{
		try
		{
	        HttpURLConnection httpURLConnection;			
	        {
	        	try {
					httpURLConnection = (HttpURLConnection) serverURL.openConnection();
				} catch (ClassCastException e) {
					String msg = "Unsupported communication protocol \""+serverURL.getProtocol()+"\". Supported Protocols are \"http\" and \"https\"";
					IOException ioex = new IOException(msg);
					ioex.initCause(e);
					throw ioex;
				}
	        }

			httpURLConnection.setRequestProperty("CONTENT-TYPE", "psc-client-snoop");

	        httpURLConnection.setDoInput(true);
	        httpURLConnection.setDoOutput(true);
	        // A redirect is not followed; it is treated like any other non-matching reply.
	        httpURLConnection.setInstanceFollowRedirects(false);

	        
	        // Send request
			IOException connectIOEx = null;
			// connectIOEx keeps the original failure for the SSL test, while returnIOEx is what
			// finally throws and may be replaced by an SSLCommunicationException.
			IOException returnIOEx = null;
			try {
				SunJvmBug6514454Workaround.fixHttpsClientSetup(serverURL); //Workaround ...
				OutputStream os = httpURLConnection.getOutputStream();
				// Obtaining the output stream already opens the connection, so the later connect()
				// has nothing left to do.
				os.write(SNOOP_REQUEST_CONTENT.getBytes("UTF-8"));
				os.flush();
				httpURLConnection.connect();
				
			} catch (IOException ioex) {
				connectIOEx = ioex;
				returnIOEx = ioex;
				
				//don't do any further processing of the exception here, let the finally-block do that...
				
			} finally {
				
				{   // in case of SSL problems, fetch the server's certificates; otherwise read out the response code; then throw any caught IOEx
					// The certificate probe uses a new connection from the same URL, because a
					// socket factory cannot be set on a connection that has already tried to
					// connect.
					if(connectIOEx != null && (httpURLConnection instanceof HttpsURLConnection) && connectIOEx instanceof SSLException) {
						// Handle SSLExceptions
						try {
							HttpsURLConnection httpsURLConnection = (HttpsURLConnection) serverURL.openConnection();
							Certificate[] serverCertificates = getServerCertificates(httpsURLConnection);
							// If no certificates come back, returnIOEx keeps the plain
							// SSLException.
							if(serverCertificates != null && serverCertificates.length > 0) {
								returnIOEx = new SSLCommunicationException((SSLException) connectIOEx, serverCertificates);							
							}
						} catch (Throwable th) {
							LOGGER.debug("Fetching the servers Certificates failed.",th);
						} 							
					} else {
						// Reached after a successful send or a non-SSL failure. A non-200 status
						// is only logged here; it surfaces later through getInputStream or the
						// body check.
						int responseCode = httpURLConnection.getResponseCode();
						if (responseCode != HttpURLConnection.HTTP_OK /* == 200 */) {
							String msg = "Sending request to server: " + serverURL + " returned the following response: " 
							+ "(responseCode=" + responseCode + ", responseMessage=\"" + httpURLConnection.getResponseMessage() + "\")\n";
							msg += "Response Headers:\n";
					        for (Iterator<Map.Entry<String, List<String>>> it_headers = httpURLConnection.getHeaderFields().entrySet().iterator(); it_headers.hasNext();) {
					        	Map.Entry<String, List<String>> o_header = it_headers.next();
								// The JDK lists the status line under a null key, so that key is
								// printed as " <null> ".
								msg += "    Name: " + (o_header.getKey()==null?" <null> ":o_header.getKey()) +"\n";
								List<String> values = o_header.getValue();
								if(values!=null) {
									for (Iterator<String> it_values = values.iterator(); it_values.hasNext();) {
										String value = it_values.next();
										msg += "        Value: "+ (value==null?" <null> ":value)+"\n";
									}
								}
							}
							{
								
								LOGGER.debug(msg);
								// getErrorStream yields null when the server sent no error body.
								InputStream error_in = httpURLConnection.getErrorStream();
								if(error_in != null) {
									try {
										ByteArrayOutputStream error_out = new ByteArrayOutputStream();
										DataCopyHelper.copyFile(error_in, error_out);
										String responseContentAsString = HTTPUtil.convertResponseContentToString(error_out.toByteArray(), httpURLConnection.getContentType());
										LOGGER.debug("Returned ErrorStream contents: "+responseContentAsString);
									} catch (JvmExternalResourceInteractionException e) {
										LOGGER.debug("Returned ErrorStream contents: Unable to convert Error sream Contents to String",e);
									}
									
								} else
								{
									LOGGER.debug("Returned ErrorStream contents: <empty error stream>");
								}
							}
						}
					}
				}		
				
				// Thrown only after the diagnostics above have been logged; the outer catch stores
				// it in ioException.
				if(returnIOEx != null) {
					throw returnIOEx;
				}
			}

			
			// Get response
			SunJvmBug6514454Workaround.fixHttpsClientSetup(serverURL); // Workaround ...
			// For error statuses getInputStream throws an IOException, which ends up in
			// ioException.
			InputStream responseStream = httpURLConnection.getInputStream();
			ByteArrayOutputStream responseContentBytes = HTTPUtil.copyResponseStreamToByteArrayOutputStream(responseStream);


			// Try to process response
			if (responseContentBytes == null
					|| ! "SNOOP_RESPONSE_CONTENT".equalsIgnoreCase(responseContentBytes.toString("UTF-8"))
					) {

				AlienHTTPResponseException alienHTTPResponseException = AlienHTTPResponseException.createInstance(httpURLConnection, responseContentBytes);
				LOGGER.error(alienHTTPResponseException);
				throw alienHTTPResponseException;
			}

			
			// Extract our headerfields
			{
				String authenticatedUser = httpURLConnection.getHeaderField("AuthenticatedUser");
				if(authenticatedUser != null) {
					// Header values arrive URL-encoded, so "a%20b" or "a+b" both decode to "a b";
					// a malformed escape throws IllegalArgumentException, handled below.
					this.authenticatedUsersName = URLDecoder.decode(authenticatedUser, "UTF-8");
				}
			}
			{
				String observedAuthType = httpURLConnection.getHeaderField("ObservedAuthType");
				if(observedAuthType != null) {
					this.observedAuthType = URLDecoder.decode(observedAuthType, "UTF-8");
				} else 
				{
					// A reply without the header is recorded as an explicit "NO_AUTH" rather than
					// null.
					this.observedAuthType = "NO_AUTH";
				}
			}
		} catch (IOException ioex) {
			this.ioException = ioex;

		} catch (IllegalArgumentException iae) {
			// Wrapped so that callers only need to handle IOException; the original stack trace is
			// kept.
			this.ioException = new IOException("Wrapped IllegalArgumentException: "+iae.getLocalizedMessage());
			this.ioException.setStackTrace(iae.getStackTrace());
			
		}
		
	}
	
	/**
	 * Installs a BlindTrustSocketFactory, connects and returns the certificates the server
	 * presented. It returns null if the factory cannot be built or no certificates are available.
	 * A failed connect is only logged; getServerCertificates then fails too and also yields null.
	 */
	public static Certificate[] getServerCertificates(HttpsURLConnection conn)
	{
		BlindTrustSocketFactory blindTrust;
		try
		{
			blindTrust = new BlindTrustSocketFactory();
		}
		catch (Throwable t)
		{
			LOGGER.debug("Can not getServerCertificates() because initialization of BlindTrustSocketFactory failed.",t);
			return null;
		}
		try {
			conn.setSSLSocketFactory(blindTrust);
			conn.setInstanceFollowRedirects(false);
			conn.setAllowUserInteraction(false);
			conn.connect();
		} catch (Throwable t) {
			LOGGER.debug("Problem while connecting to the server for downloading its Certificates.",t);
		}
		try
		{
			return conn.getServerCertificates();
		} catch (Throwable t)
		{
			LOGGER.debug("No Certificates could be downloaded.",t);
		}
		return null;
	}
	
	@Override
	public String getAuthenticatedUsersName()
	{
		// Blocks until the job has been processed, so the fields are read only after do_snoop has
		// finished.
		super.waitUntilRequestIsProcessed(0);
		return this.authenticatedUsersName;
	}
	
	@Override
	public PSCAuthenticator.RequestorInfo getAuthenticationRequestor()
	{
		super.waitUntilRequestIsProcessed(0);
		return this.authenticationRequestor;
	}
	@Override
	public void throwTransmissionExceptions() throws IOException {
		super.waitUntilRequestIsProcessed(0);
		// Rethrows the stored exception itself, so repeated calls throw the same instance until
		// the next do_snoop clears it.
		if(this.ioException != null) {
			throw this.ioException;
		}
	}
	

}
