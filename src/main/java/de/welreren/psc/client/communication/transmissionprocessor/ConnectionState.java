package de.welreren.psc.client.communication.transmissionprocessor;

/**
 * Represents the last known connection state of the client to the server.
 */
public class ConnectionState {
	private final String name;
	
	/**
	 * The constructor is private, so the three constants below are the only instances and they can
	 * be compared with ==.
	 */
	private ConnectionState(String name){
		this.name = name;
	}
	
	public String toString(){
		return name;
	}
	
	/**
	 * connection is OK. server has been contacted successfully.
	 */
	public static final ConnectionState CONNECTIONOK 
		= new ConnectionState("CONNECTIONOK");  //$NON-NLS-1$
	/**
	 * Disconnected from server. Not contacted successfully yet. 
	 */
	public static final ConnectionState DISCONNECTED 
		= new ConnectionState("DISCONNECTED");  //$NON-NLS-1$
	/**
	 * Unable to contact server.
	 */
	public static final ConnectionState ERROR
		= new ConnectionState("ERROR");  //$NON-NLS-1$

}
