package de.welreren.psc.shared.message;

/**
 * Identifies one request of the segment exchange protocol: the protocol session ID given by the
 * server at login and the running number of the request within that session. In segment headers it
 * is written as {@code <sessionID>#<requestNumber>}.
 */
public class RequestID {

	private static final char SEPARATOR = '#';

	private final String protocolSessionID;
	private final long requestNumber;

	public RequestID(final String protocolSessionID, final long requestNumber) {
		this.protocolSessionID = protocolSessionID;
		this.requestNumber = requestNumber;
	}

	public long getRequestnumber() {
		return this.requestNumber;
	}

	/**
	 * Parses the header field form {@code <sessionID>#<requestNumber>}, split at the last {@code #}.
	 */
	public static RequestID parseFieldValueEncodedRequestID(final String fieldValue) {
		final int separatorIndex = fieldValue.lastIndexOf(SEPARATOR);
		return new RequestID(fieldValue.substring(0, separatorIndex), Long.parseLong(fieldValue.substring(separatorIndex + 1)));
	}

	public static String getFieldValueEncodedRequestID(final RequestID requestID) {
		return requestID.protocolSessionID + SEPARATOR + requestID.requestNumber;
	}

	@Override
	public int hashCode() {
		return 31 * this.protocolSessionID.hashCode() + Long.hashCode(this.requestNumber);
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof RequestID)) {
			return false;
		}
		final RequestID other = (RequestID) obj;
		return (this.requestNumber == other.requestNumber) && this.protocolSessionID.equals(other.protocolSessionID);
	}
}
