/*
 * A single java.net.Authenticator that answers password requests from credentials registered with
 * memorizePasswordAuthentication. Each set of credentials is stored under a provider object
 * together with the RequestorInfo it applies to. A request that matches no stored entry is
 * recorded as lastUnknownRequestor, which callers read with getLastUnknownRequestor and clear with
 * forgetLastUnknownRequestor. revokePasswordAuthentication removes a provider's entry and zeroes
 * its password. The map and lastUnknownRequestor are static state guarded by the PSCAuthenticator
 * class lock, and getUnknownRequestorDiscoverySequencerLock supplies a separate lock for callers.
 */
package de.welreren.psc.client.communication;

import java.net.Authenticator;
import java.net.InetAddress;
import java.net.PasswordAuthentication;
import java.util.HashMap;
import java.util.Iterator;

public class PSCAuthenticator extends Authenticator  {
   /**
    * Describes one authentication request. Its fields are set only in getPasswordAuthentication,
    * so instances created elsewhere keep null fields and port 0.
    */
   static public class RequestorInfo {
      private String host;
      private int port;
      private String prompt;
      private String protocol;
      private String sheme;
      private InetAddress site;
      
      /**
       * A string or site that is null on either side acts as a wildcard, but the ports must be
       * equal. For example, a stored null host with port 443 matches any host on 443 and no
       * request on port 80.
       */
      public boolean matches(String _host, int _port, String _prompt, String _protocol, String _sheme, InetAddress _site) {
         if ((host != null && _host != null && !host.equals(_host)) || 
             port != _port || 
             (prompt != null && _prompt != null && !prompt.equals(_prompt)) ||
             (protocol != null && _protocol != null && !protocol.equals(_protocol)) ||
             (sheme != null && _sheme != null && !sheme.equals(_sheme)) ||
             (site != null && _site != null && !site.equals(_site))) {
            return false;
         }
         return true;
      }
      
      public boolean matches(RequestorInfo requestorInfo) {
         return matches(requestorInfo.host, requestorInfo.port, requestorInfo.prompt, requestorInfo.protocol, requestorInfo.sheme, requestorInfo.site);
      }

      public String getHost() {
         return host;
      }

      public int getPort() {
         return port;
      }

      public String getPrompt() {
         return prompt;
      }

      public String getProtocol() {
         return protocol;
      }

      public String getSheme() {
         return sheme;
      }

      public InetAddress getSite() {
         return site;
      }
      
      public String toString() {
         final String NULL = "<null>";
         StringBuilder sb = new StringBuilder();
         sb.append("RequestorInfo ");
         sb.append("- host=");
         sb.append(host == null ? NULL : host);
         sb.append(", port=");
         sb.append(port);
         sb.append(", prompt=");
         sb.append(prompt == null ? NULL : prompt);
         sb.append(", protocol=");
         sb.append(protocol == null ? NULL : protocol);
         sb.append(", sheme=");
         sb.append(sheme == null ? NULL : sheme);
         sb.append(", site=");
         sb.append(site == null ? NULL : site.toString());
         return sb.toString();
      }
   }
   
   private static class RequestorAuthenticationData {
      private RequestorInfo requestorInfo;
      private PasswordAuthentication passwordAuthentication;
   }

   /**
    * Returned to an unmatched request only while no earlier unknown requestor is recorded.
    */
   private static final PasswordAuthentication dummyPasswordAuthentication = new PasswordAuthentication("dummy", "dummy".toCharArray());

   /**
    * Maps a provider object to its RequestorAuthenticationData. Memorizing again for the same
    * provider replaces that provider's entry.
    */
   private final static HashMap provider2tuple = new HashMap();
   
   /**
    * The most recent request that matched no entry. It is null until such a request arrives, and
    * again after forgetLastUnknownRequestor.
    */
   private static RequestorInfo lastUnknownRequestor = null;
   
   private static final PSCAuthenticator pscAuthenticator = new PSCAuthenticator();

   private static final Object unknownRequestorDiscoverySequencerLock = new Object();
   
   /**
    * Returns the object whose lock must by synchronized by the calling thread if it calls
    * <ul>
    *   <li>forgetLastUnknownRequestor
    *   <li>getLastUnknownRequestor
    *   <li>synchronized operations on the java.net.Authenticator subclass returned by static getInstance.
    * </ul>
    * @return an object that needs to be locked before calling any of the methods mentioned above
    */
   public static Object getUnknownRequestorDiscoverySequencerLock() {
      return unknownRequestorDiscoverySequencerLock; 
   }
   
   /**
    * Takes only the class lock; the sequencer lock described above must be held by the caller.
    */
   public static RequestorInfo getLastUnknownRequestor() {
      synchronized (PSCAuthenticator.class) {
         return lastUnknownRequestor;
      }
   }
   
   public static void forgetLastUnknownRequestor() {
      synchronized (PSCAuthenticator.class) {
         lastUnknownRequestor = null;
      }
   }
   
   public static void memorizePasswordAuthentication(Object authenticationProvider, RequestorInfo requestorInfo, PasswordAuthentication passwordAuthentication) {
      synchronized (PSCAuthenticator.class) {
         RequestorAuthenticationData raData = new RequestorAuthenticationData();
         raData.passwordAuthentication = passwordAuthentication;
         raData.requestorInfo = requestorInfo;
         provider2tuple.put(authenticationProvider, raData);
      }
   }

   /**
    * Removes the password authentication for a certain RequestorInfo together with its referenced 
    * authentication provider.
    * In addition the password inside the password authentication is wiped out "best effort". 
    * @param authenticationProvider
    */
   public static void revokePasswordAuthentication(Object authenticationProvider) {
      synchronized (PSCAuthenticator.class) {
         RequestorAuthenticationData requestorAuthT = (RequestorAuthenticationData)provider2tuple.remove(authenticationProvider);
         if (requestorAuthT != null) {
            // wipe-password-from-memory-best-effort-hack...
            char[] passwordChars = requestorAuthT.passwordAuthentication.getPassword();
            // PasswordAuthentication.getPassword returns a reference to its array, so zeroing each
            // char clears the password held by that object.
            for (int ci = 0; passwordChars != null && ci < passwordChars.length; ci++) {
               passwordChars[ci] = '\0';
            }
         }
      }
   }
   
   public static PSCAuthenticator getInstance() {
      return pscAuthenticator;
   }
   
   private PSCAuthenticator() {
      
   }
   
   /**
    * Reads the request details before locking. Lookup and recording happen in two separate locked
    * steps. If several entries match, HashMap iteration order decides which one is used.
    */
   protected PasswordAuthentication getPasswordAuthentication() {
      String host = getRequestingHost();
      int port = getRequestingPort();
      String prompt = getRequestingPrompt();
      String protocol = getRequestingProtocol();
      String sheme = getRequestingScheme();
      InetAddress site = getRequestingSite();
      PasswordAuthentication passwordAuthentication = null;
      synchronized (PSCAuthenticator.class) {
         for (Iterator ti = provider2tuple.values().iterator(); ti.hasNext(); ) {
            RequestorAuthenticationData t = (RequestorAuthenticationData)ti.next();
            if (t.requestorInfo.matches(host, port, prompt, protocol, sheme, site)) {
               passwordAuthentication = t.passwordAuthentication; 
               break;
            }
         }
      }
      
      RequestorInfo previousUnknownRequestor = null;
      // Every unmatched request replaces lastUnknownRequestor and keeps the old value to choose
      // the reply below.
      if (passwordAuthentication == null) {
         synchronized (PSCAuthenticator.class) {
            previousUnknownRequestor = lastUnknownRequestor;
            lastUnknownRequestor = new RequestorInfo();
            lastUnknownRequestor.host = host;
            lastUnknownRequestor.port = port;
            lastUnknownRequestor.prompt = prompt;
            lastUnknownRequestor.protocol = protocol;
            lastUnknownRequestor.sheme = sheme;
            lastUnknownRequestor.site = site;
         }
      }
      
      // the first unknown requestor gets a dummy authentication, later ones get none
      if (passwordAuthentication == null && previousUnknownRequestor == null) {
         return dummyPasswordAuthentication;
      }
      return passwordAuthentication;
   }
}
