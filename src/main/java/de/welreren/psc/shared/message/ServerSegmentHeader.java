/*
 * Nine typed segment-header values: a request ID and status, a highest known request ID, a set of
 * active requests, start, segment length and total length of response bytes, and start and length
 * of missing request bytes. They are converted to and from RawSegmentHeaderData through the
 * SegmentHeaderEncoder field codecs, and read or written as bytes via decodeSegment and
 * encodeSegment. All values are fixed at construction.
 */
package de.welreren.psc.shared.message;

import de.welreren.psc.shared.message.SegmentHeaderEncoder.ExInvalidSegmentData;
import de.welreren.psc.shared.message.SegmentHeaderEncoder.RawSegmentHeaderData;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Set;


//Immutable
public class ServerSegmentHeader {

	/**
	 * -1 sentinels for an unknown total response length and an undefined missing-bytes start; they
	 * travel as the text "-1" like any other long.
	 */
	public static final long ResponseBytesTotalLength_Unkown = -1;
	public static final long RequestBytesMissingBytesStartIndex_Undefined = -1;
	
	private final RequestID requestID;
	private final RequestStatus requestStatus;
	private final RequestID highestKnownRequestID;
	@Deprecated
	private final Set<RequestID> activeRequests;
	private final long responseBytesStartIndex;
	private final long responseBytesSegmentLength;
	private final long responseBytesTotalLength;
	private final long requestBytesMissingBytesStartIndex;
	private final long requestBytesMissingBytesLength;

	
	/**
	 * Stores the arguments as given, keeping the set by reference. serializeIntoStream later needs
	 * requestStatus and activeRequests to be non-null, while a null request ID is written as
	 * "<null>".
	 */
	public ServerSegmentHeader(final RequestID requestID, final RequestStatus requestStatus,
			final RequestID highestKnownRequestID, final Set<RequestID> activeRequests, final long responseBytesStartIndex,
			final long responseBytesSegmentLength, final long responseBytesTotalLength, final long requestBytesMissingBytesStartIndex,
			final long requestBytesMissingBytesLength) {
		this.requestID = requestID;
		this.requestStatus = requestStatus;
		this.highestKnownRequestID = highestKnownRequestID;
		this.activeRequests = activeRequests;
		this.responseBytesStartIndex = responseBytesStartIndex;
		this.responseBytesSegmentLength = responseBytesSegmentLength;
		this.responseBytesTotalLength = responseBytesTotalLength;
		this.requestBytesMissingBytesStartIndex = requestBytesMissingBytesStartIndex;
		this.requestBytesMissingBytesLength = requestBytesMissingBytesLength;
	}

	/**
	 * Looks up each of the nine standard fields and decodes it; the extra fields are expected to
	 * be empty. A missing long field reaches Long.parseLong as null and throws
	 * NumberFormatException, so such a header fails here rather than in decodeSegment.
	 */
	public ServerSegmentHeader(final RawSegmentHeaderData rawSegmentHeaderData) {
		
		final LinkedHashMap<FieldName, String> fieldValueMap = rawSegmentHeaderData.getStandardFields();
		assert rawSegmentHeaderData.getExtraFields().size()==0;
		
		requestID = SegmentHeaderEncoder.decodeField_RequestID(fieldValueMap.get(FieldName.FIELD_NAME_RequestID));
		requestStatus = SegmentHeaderEncoder.decodeField_RequestStatus(fieldValueMap.get(FieldName.FIELD_NAME_RequestStatus));
		highestKnownRequestID = SegmentHeaderEncoder.decodeField_RequestID(fieldValueMap.get(FieldName.FIELD_NAME_HighestKnownRequestID));
		activeRequests = SegmentHeaderEncoder.decodeField_Set_RequestID(fieldValueMap.get(FieldName.FIELD_NAME_ActiveRequests));
		responseBytesStartIndex = SegmentHeaderEncoder.decodeField_Long(fieldValueMap.get(FieldName.FIELD_NAME_ResponseBytesStartIndex));
		responseBytesSegmentLength = SegmentHeaderEncoder.decodeField_Long(fieldValueMap.get(FieldName.FIELD_NAME_ResponseBytesSegmentLength));
		responseBytesTotalLength = SegmentHeaderEncoder.decodeField_Long(fieldValueMap.get(FieldName.FIELD_NAME_ResponseBytesTotalLength));
		requestBytesMissingBytesStartIndex = SegmentHeaderEncoder.decodeField_Long(fieldValueMap.get(FieldName.FIELD_NAME_RequestBytesMissingBytesStartIndex));
		requestBytesMissingBytesLength = SegmentHeaderEncoder.decodeField_Long(fieldValueMap.get(FieldName.FIELD_NAME_RequestBytesMissingBytesLength));
		
	}
	
	
	
	/**
	 * Consumes exactly the header bytes, because the reader stops at the terminator, leaving the
	 * stream at whatever follows the header.
	 */
	public static ServerSegmentHeader parseStreamEncodedHeader(final InputStream inputStream) throws IOException, ExInvalidSegmentData  {
		final RawSegmentHeaderData rawSegmentHeaderData = SegmentHeaderEncoder.decodeSegment(inputStream);
		return new ServerSegmentHeader(rawSegmentHeaderData);
	}

	/**
	 * Fills the map in a fixed order, which becomes the field order on the wire, and passes null
	 * extra fields, which RawSegmentHeaderData turns into an empty map. The whole header goes out
	 * in one write, and the stream is neither flushed nor closed.
	 */
	public void serializeIntoStream(final OutputStream responseStream) throws IOException {
		final LinkedHashMap<FieldName,String> fieldValueMap = new LinkedHashMap<>();
		fieldValueMap.put(FieldName.FIELD_NAME_RequestID, SegmentHeaderEncoder.encodeField_RequestID(requestID));
		fieldValueMap.put(FieldName.FIELD_NAME_RequestStatus, SegmentHeaderEncoder.encodeField_RequestStatus(requestStatus));
		fieldValueMap.put(FieldName.FIELD_NAME_HighestKnownRequestID, SegmentHeaderEncoder.encodeField_RequestID(highestKnownRequestID));
		fieldValueMap.put(FieldName.FIELD_NAME_ActiveRequests, SegmentHeaderEncoder.encodeField_Set_RequestID(activeRequests));
		fieldValueMap.put(FieldName.FIELD_NAME_ResponseBytesStartIndex, SegmentHeaderEncoder.encodeField_Long(responseBytesStartIndex));
		fieldValueMap.put(FieldName.FIELD_NAME_ResponseBytesSegmentLength, SegmentHeaderEncoder.encodeField_Long(responseBytesSegmentLength));
		fieldValueMap.put(FieldName.FIELD_NAME_ResponseBytesTotalLength, SegmentHeaderEncoder.encodeField_Long(responseBytesTotalLength));
		fieldValueMap.put(FieldName.FIELD_NAME_RequestBytesMissingBytesStartIndex, SegmentHeaderEncoder.encodeField_Long(requestBytesMissingBytesStartIndex));
		fieldValueMap.put(FieldName.FIELD_NAME_RequestBytesMissingBytesLength, SegmentHeaderEncoder.encodeField_Long(requestBytesMissingBytesLength));
		responseStream.write(SegmentHeaderEncoder.encodeSegment(new RawSegmentHeaderData(fieldValueMap, null)));
	}
	
	public RequestID getRequestID() {
		return requestID;
	}
	public RequestStatus getRequestStatus() {
		return requestStatus;
	}
	public RequestID getHighestKnownRequestID() {
		return highestKnownRequestID;
	}
	/**
	 * Returns the stored set itself; after decoding an "<empty>" value, it is the immutable empty
	 * set.
	 */
	public Set<RequestID> getActiveRequests() {
		return activeRequests;
	}
	public long getResponseBytesStartIndex() {
		return responseBytesStartIndex;
	}
	public long getResponseBytesSegmentLength() {
		return responseBytesSegmentLength;
	}
	public long getResponseBytesTotalLength() {
		return responseBytesTotalLength;
	}
	public long getRequestBytesMissingBytesStartIndex() {
		return requestBytesMissingBytesStartIndex;
	}
	public long getRequestBytesMissingBytesLength() {
		return requestBytesMissingBytesLength;
	}
}
