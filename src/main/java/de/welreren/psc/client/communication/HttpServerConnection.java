/*
 * Connects the client to one server over HTTP by delegating all traffic to a
 * RequestTransmissionAndUpdateEnquiryProcessor, which the constructor builds from the server name,
 * URL and timer interval. The charge methods pass login, snoop, plain, upload, download and
 * disconnect requests to that processor and return the job it creates. Notification enquiry
 * responses come back through a callback that forwards each job to the RequestForwarder.
 * Transmission failures are turned into ServerNotAvailableException with localized messages. User
 * and directory details come from the inherited server info and user data.
 * shutdownAndFreeResources must be the last call on a connection.
 */
package de.welreren.psc.client.communication;

import com.velrevia.lib.logging.ILogger;
import com.velrevia.lib.logging.Logger;

import de.welreren.psc.client.PSCApplicationIdentifier;
import de.welreren.psc.client.PSCClientLicenseInfo;
import de.welreren.psc.client.communication.transmissionprocessor.AlienHTTPResponseException;
import de.welreren.psc.client.communication.transmissionprocessor.RequestTransmissionAndUpdateEnquiryProcessor;
import de.welreren.psc.shared.message.EOClientRequest;
import de.welreren.psc.shared.message.EOServer;
import de.welreren.psc.shared.message.PSCAbstractMessageDataFactory;

import java.io.File;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.PasswordAuthentication;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.List;

import org.eclipse.osgi.util.NLS;

/**
 * Central class for connecting the PSC-Client to a PSCServer
 * and exchanging EncodableObject based 
 * messages over Http.
 * 
 *
 */
public class HttpServerConnection extends ServerConnection {

   private static final ILogger logger = Logger.getLogger(HttpServerConnection.class);

   /**
    * Host names of the local addresses, joined with ", ". It is static, so every connection shares
    * it, and it stays null until an address is found.
    */
   private static String clientLocation;
   
   /**
    * Created once in the constructor and set to null by shutdownAndFreeResources. Every request,
    * enquiry, URL and interval method delegates to it.
    */
   RequestTransmissionAndUpdateEnquiryProcessor transmissionProcessor;

   /**
    * Also given to the superclass. It is kept here so the enquiry callback can reach it.
    */
   protected RequestForwarder requestForwarder;
      
   /**
    * requestForwarder is assigned before the processor is created, and the callback reads that
    * field each time it runs.
    */
   public HttpServerConnection(EOServer server, PSCAbstractMessageDataFactory messageDataFactory, RequestForwarder requestForwarder) {
      super(server, requestForwarder);
      
      // Get client location
      try {
         // getNetworkInterfaces can return null, hence the check. A SocketException ends the scan
         // and keeps the names gathered so far; for example, addresses named a and b give "a, b".
         for (Enumeration<NetworkInterface> i = NetworkInterface.getNetworkInterfaces(); i != null && i.hasMoreElements();) {
            NetworkInterface ni = i.nextElement();
            for (Enumeration<InetAddress> j = ni.getInetAddresses(); j.hasMoreElements();) {
               InetAddress ip =j.nextElement();
               String hostname = ip.getCanonicalHostName();
               if (clientLocation == null) {
                  clientLocation = hostname;
               }
               else {
                  clientLocation += ", " + hostname;
               }
            }
         }
      }
      catch (SocketException ex) {}

      this.requestForwarder = requestForwarder;
      
      // Create transmission processor
      transmissionProcessor = new RequestTransmissionAndUpdateEnquiryProcessor(
            getServerName(),
            createServerURLFromURLString(getURL()),
            getTimerInterval(),
            messageDataFactory,
            new RequestTransmissionAndUpdateEnquiryProcessor.INotificationEnquiryResponseConsumer() {
               // Reads the requestForwarder field at call time and passes this connection along
               // with the job, so after shutdown the field is null.
               public void processNotificationEnquiryResponse(IRequestJob requestJob) {
                  HttpServerConnection.this.requestForwarder.processNotificationEnquiryResponse(HttpServerConnection.this, requestJob);
               }
            });
   }
   
   /**
    * A malformed string, such as "host/path" with no scheme, is logged, and the method returns a
    * loopback placeholder URL whose path points to the log, so the processor does not receive a
    * null URL.
    */
   @Deprecated
   private URL createServerURLFromURLString(String URLString) {
      URL serverURL = null;
      try {
         serverURL = new URL(URLString);
      }
      catch (MalformedURLException e) {
         // try creating at least an invalid URL connection to prevent null pointer 
         try {
            serverURL = new URL("http://" + "127.0.0.1/" + "SeeLogFileForMalformedURLException");
         }
         catch (MalformedURLException e1) {
            // well... this should not fail
         }
         logger.error("Malformed server url: " + URLString, e);
      }
      return serverURL;
   }

   // ------------------------------------------------------------------------------------------
   // functionality implementation

   protected void startNotificationEnquiry() {
      transmissionProcessor.startNotificationEnquiry();
   }

   protected void stopNotificationEnquiry() {
      transmissionProcessor.stopNotificationEnquiry();
   }
   
   /**
    * Rethrows e so the catch clauses sort it by type. The final clause catches every other
    * Exception, so more specific clauses must come before it. A null e returns null. Every branch
    * logs and wraps e together with this server's ID and the request.
    */
   protected synchronized ServerNotAvailableException translateTransmissionException(EOClientRequest clientRequest, Exception e, boolean connectionIsOk) {
      try {
         if (e != null) {
            throw e;
         }
         return null;
      } 
      catch (SSLCommunicationException  e3) {
         logger.error("processJobResponse() - Unable to establish SSL (HTTPS) connection to server" + getServerName() + " (url=\"" + getURL() + "\").", e3);
         String msg = NLS.bind(Messages.getString("HttpServerConnection.ConnectEX_Unable_to_establish_SSL_connection"), getServerName(), getURL());
         return new ServerNotAvailableException(getServerID(), clientRequest, msg, e3);
      } 
      catch (AlienHTTPResponseException  e3) {
         logger.error("processJobResponse() - The server did return a unfamiliar/alien response. Reasons: The server url probably points to some other kind of server or there is some intermediary server like a proxy or a firewall in the communication path. A internal server error or a uncorrect server setup may also lead to this kind of error but this is unlikely." + getServerName() + " (url=\"" + getURL() + "\").", e3);
         String msg = NLS.bind(Messages.getString("HttpServerConnection.ConnectEX_alien_response"), getServerName(), getURL());
         return new ServerNotAvailableException(getServerID(), clientRequest, msg, e3);
      } 
      catch(java.net.ConnectException e1) {
         String msg;
         // connectionIsOk selects the message: true gives the lost-connection text, false the
         // could-not-connect text.
         if (connectionIsOk) {
            msg = Messages.getString("HttpServerConnection.Lost_connection_to_server__2") + getServerName() + Messages.getString("HttpServerConnection.._3");
         }
         else {
            msg = Messages.getString("HttpServerConnection.Could_not_connect_to_server__4") + getServerName() + " " + Messages.getString("HttpServerConnection.._5");
         }
         logger.error("processJobResponse() - Error when sending request to server "+ getServerName() + " (url=\"" + getURL() + "\").", e1);
         return new ServerNotAvailableException(getServerID(), clientRequest, msg, e1);
      }
      catch (MalformedURLException e2) {
         logger.error("processJobResponse() - Invalid server URL for server "+ getServerName() + " (url=\"" + getURL() + "\").", e2);
         return new ServerNotAvailableException(getServerID(), clientRequest, Messages.getString("HttpServerConnection.Invalid_server_URL._Please_correct_the_server_specification._8"), e2);
      }
      catch (UnknownHostException e3) {
         logger.error("processJobResponse() - Could not determine IP address of server "+ getServerName() + " (url=\"" + getURL() + "\").", e3);
         return new ServerNotAvailableException(getServerID(), clientRequest, Messages.getString("HttpServerConnection.Could_not_determine_IP_address_of_server.__nPlease_check_the_server_specification_and_the_name_service_of_your_network._10"), e3);
      } 
      catch (Exception e3) { 
         logger.error("processJobResponse() - Exception while sending a request to server "+ getServerName() + " (url=\"" + getURL() + "\").", e3);
         String msg;
         // EXNotLoggedInOrConnectionBroken has no clause of its own, so it is recognized here to
         // get its specific message.
         if (e3 instanceof EXNotLoggedInOrConnectionBroken) {
            msg = Messages.getString("HttpServerConnection.Exception.NotLoggedInOrConnBroken");
         }
         else {
            msg = Messages.getString("HttpServerConnection.Problem_with_server_connection._See_logfile_for_more_details_12");
         }
         return new ServerNotAvailableException(getServerID(), clientRequest, msg, e3);
      }
   }

   @Override
   public void setURL(String s) {
      // The superclass is updated first, then the processor receives the parsed URL. A malformed
      // string leaves the processor on the placeholder URL.
      super.setURL(s);
      transmissionProcessor.updateServerURL(createServerURLFromURLString(s));
   }


   @Override
   public void setTimerInterval(int i) {
      // Keeps the processor's enquiry interval in step with the stored timer interval.
      transmissionProcessor.setNotificationEnquiryInterval(i);
      super.setTimerInterval(i);
   }


   @Override
   protected IRequestJob chargeLoginRequest(PSCApplicationIdentifier applicationIdentifier, PSCClientLicenseInfo clientLicenseInfo, PasswordAuthentication passwordAuthentication, PSCAuthenticator.RequestorInfo requestorInfo, String pscUsername, String pscPassword) {
      return transmissionProcessor.chargeLoginRequest(applicationIdentifier, clientLicenseInfo, passwordAuthentication, requestorInfo, pscUsername, pscPassword);
   }
   
   @Override
   protected ISnoopRequestJob chargeSnoopRequest() {
      return transmissionProcessor.chargeSnoopRequest();
   }
   
   @Override
   protected IRequestJob chargeRequest(EOClientRequest clientRequest) {
      return transmissionProcessor.chargeRequest(clientRequest);
   }
   
   public IDataTransferRequestJob chargeFileUploadRequest(List<String> filesToUpload, List<File> baseDirs) {
      return transmissionProcessor.chargeFileUploadRequest(filesToUpload, baseDirs);
   }

   protected IDataTransferRequestJob chargeFileDownloadRequest(List<String> filesToDownload, List<File> baseDirs) {
      return transmissionProcessor.chargeFileDownloadRequest(filesToDownload, baseDirs);
   }

   @Override
   protected IRequestJob chargeDisconnectRequest() {
      return transmissionProcessor.chargeDisconnectRequest();
   }

   
   /**
    * Afterwards both fields are null, so any later charge, enquiry, setURL or setTimerInterval
    * call throws NullPointerException.
    */
   public void shutdownAndFreeResources() {
      transmissionProcessor.shutdownAndFreeResources();
      transmissionProcessor = null;
      requestForwarder = null;
   }
   
   /**
    * Returns null when no local address was found.
    */
   @Override
   public String getClientLocation() {
      return clientLocation;
   }

   @Override
   public String getDirectoryType() {
      // Each branch yields the same string it tested, so the result always equals the repository
      // type, null included.
      String pscDirectoryType = getServerInfo().getUserRealmRepositoryType();
      String directoryType;
      if("LDAP".equals(pscDirectoryType)){
         directoryType = "LDAP";
      }else if("PSC-Server".equals(pscDirectoryType)){
         directoryType = "PSC-Server";
      }else if("Single-User".equals(pscDirectoryType)){
         directoryType = "Single-User";
      }else{
         directoryType = pscDirectoryType;
      }
      return directoryType;
      
   }

   @Override
   public String getDirectoryNameOrURL() {
      String nameOrURL;
      // For a PSC-Server directory, the server's own URL is the location.
      if("PSC-Server".equals(getDirectoryType())){
         nameOrURL = getURL();
      }else{
         nameOrURL = getServerInfo().getUserRealmRepositoryNameOrURL();
      }
      return nameOrURL;
   }

   @Override
   public String getDistinguishedName() {
      // Only a PSC-Server directory uses the user's description. When the description is null, or
      // for any other type, the user name is used.
      String distinguishedName = null;
      if("PSC-Server".equals(getDirectoryType())){
         distinguishedName = getUserData().getUser().getDescription();
      }
      if(distinguishedName == null){
         distinguishedName = getUserData().getUser().getUserName();
      }
      return distinguishedName;
   }

   @Override
   public String getLoginID() {
      return getUserData().getUser().getUserName();
   }

   @Override
   public String getRealName() {
      return getUserData().getUser().getDisplayName();
   }
   
   @Override
   public String getUserName() {
      // Unlike getLoginID, this checks each step for null and returns "" instead of failing.
      if (getUserData() != null && getUserData().getUser() != null && getUserData().getUser().getUserName() != null) {
         return getUserData().getUser().getUserName();
      } else {
         return "";
      }
   }
}
