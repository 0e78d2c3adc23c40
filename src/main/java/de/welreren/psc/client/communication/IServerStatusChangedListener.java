/*
 * Callbacks about server connections being added, modified, deleted, logged in or logged off, plus
 * a boolean check before deletion.
 */
package de.welreren.psc.client.communication;

public interface IServerStatusChangedListener {
   
   void addedServer(ServerConnection server);
   void modifiedServer(ServerConnection server);
   void deletedServer(ServerConnection server);
   boolean serverAboutToBeDeleted(ServerConnection server);
   void login(ServerConnection server);
   void logoff(ServerConnection server);
}
