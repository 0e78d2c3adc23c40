/*
 * Exception for a login to a server that the user cancelled. It keeps the server ID so the caller
 * can tell which server was affected.
 */
package de.welreren.psc.client.communication;

/**
 * Indicates that the login to a server was canceled by the user.
 */
public class LoginCanceledException extends Exception {

   private final String serverID;

   //------------------------------------------------------------------------   
   public LoginCanceledException(String _serverID) {
      // The message is the localized prefix, then the server ID, then the localized suffix.
      super(Messages.getString("LoginCanceledException.Login_in_server__1") + _serverID + Messages.getString("LoginCanceledException._canceled_by_user._2"));
      serverID = _serverID;
   }

   //------------------------------------------------------------------------   
   public String getServerID() {
      return serverID;
   }
}
