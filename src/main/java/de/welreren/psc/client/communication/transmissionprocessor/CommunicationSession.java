package de.welreren.psc.client.communication.transmissionprocessor;

import java.net.URL;

/**
 * Describes a communication session.
 * 
 * Incarnates all resources required for communication with a server instance.
 */
public class CommunicationSession {
	private final ClientRequestTable requestTable;
	private final SegmentExchangeProcessorPool segmentExchangeProcessorPool;

	private final URL url;
	
	/**
	 * One session per server instance. The request table is created with the segment exchange
	 * protocol session ID, and the processor pool is created with the server name.
	 */
	public CommunicationSession(
			String segmentExchangeProtocolSessionID, URL url, String serverName) {
		this.url = url;
		
		requestTable = new ClientRequestTable(segmentExchangeProtocolSessionID);
		segmentExchangeProcessorPool = new SegmentExchangeProcessorPool(serverName);
	}

    /**
     *	@return The server instances URL.
     */
    public URL getUrl(){
        return url;
    }

	/**
	 * @return A table with information about the requests in processing.
	 */
	public ClientRequestTable getRequestTable() {
		return requestTable;
	}

	public SegmentExchangeProcessorPool getSegmentExchangeProcessorPool() {
		return segmentExchangeProcessorPool;
	}
    
    /**
     * When assertions are enabled, an invalid ID fails the assertion instead of returning false.
     * For example, an 11-character ID passes and a 10-character ID does not.
     */
    public static boolean isValidSegmentExchangeProtocolSessionID(String segmentExchangeProtocolSessionID){
		// only a plausibility check: non-null and longer than 10 characters
    	if(segmentExchangeProtocolSessionID != null && segmentExchangeProtocolSessionID.length() > 10){
    		return true;
    	} else {
    		assert false;
			return false;
		}
    }
}
