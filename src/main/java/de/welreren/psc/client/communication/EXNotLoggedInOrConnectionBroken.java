package de.welreren.psc.client.communication;

/**
 * Indicates that an application process tries to send a request to a server using
 * a ServerConnection but this connection is not logged in or (in case of PSCClient) there
 * seems to have one been broken somehow (now).
 * 
 *
 */
public class EXNotLoggedInOrConnectionBroken extends Exception{

}
