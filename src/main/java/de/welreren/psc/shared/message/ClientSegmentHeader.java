/*
 * Holds the header a client sends with each request segment: which request it belongs to, the
 * highest request ID the client knows, its active requests, which slice of the request byte stream
 * follows, where the response stream should resume and how large response segments may be, plus
 * free-form extra fields. parseStreamEncodedHeader reads raw field strings with
 * SegmentHeaderEncoder.decodeSegment and the private constructor turns each into a typed value.
 * serializeIntoStream does the reverse, encoding every field into a map and writing the bytes from
 * encodeSegment. Fields are final, but the set and map are kept by reference, not copied.
 */
package de.welreren.psc.shared.message;

import static de.welreren.psc.shared.message.FieldName.*;
import static de.welreren.psc.shared.message.SegmentHeaderEncoder.*;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Set;

public class ClientSegmentHeader {
	
	/**
	 * Marks that no missing-response start index is given; its getter does not assert on it.
	 */
	public final static long ResponseBytesMissingBytesStartIndex_Undefined = -1;

	/**
	 * getRequestBytesTotalLength asserts its value is at least this, so -1 and any non-negative
	 * length pass, while -2 trips the assertion when assertions are enabled.
	 */
	public final static long RequestBytesTotalLength_Unkown = -1;
	
	private final RequestID 				requestID;

	private final RequestFamily 			requestFamily;
	
	private final RequestID 						highestKnownRequestID;
	
	/**
	 * Kept as the caller's own set; the getter returns the same instance.
	 */
	private final Set<RequestID> 					activeRequests;

	/**
	 * With a start index of 1000 and a segment length of 500, the segment carries request bytes
	 * 1000 through 1499.
	 */
	private final long 						requestBytesStartIndex;

	private final long 						requestBytesSegmentLength;

	private final long 						requestBytesTotalLength;
	
	private final long	responseBytesMissingBytesStartIndex;
	
	private final long	responseBytesMaxSegmentBytes;
	
	/**
	 * LinkedHashMap keeps the extra fields in insertion order.
	 */
	private final LinkedHashMap<String, String> extraFields;

	/**
	 * @param requestBytesStartIndex start index of the request byte stream which will be provided in the next segments
	 * @param requestBytesSegmentLength number of bytes of the request byte stream which will be provided in the next segments
	 * @param requestBytesTotalLength total number of bytes of the request byte stream, or RequestBytesTotalLength_Unkown
	 */
	public ClientSegmentHeader(
			final RequestID 		requestID,
			final RequestFamily 	requestFamily,
			final RequestID highestKnownRequestID,
			final Set<RequestID> 	activeRequests,
			final long 				requestBytesStartIndex,
			final long 				requestBytesSegmentLength,
			final long 				requestBytesTotalLength,
			final long	responseBytesMissingBytesStartIndex,
			final long	responseBytesMaxSegmentBytes,
			final LinkedHashMap<String, String> extraFields){

		// References are stored as passed; nothing is copied or checked here.
		this.requestID = requestID;
		this.requestFamily = requestFamily;
		this.highestKnownRequestID = highestKnownRequestID;
		this.activeRequests = activeRequests;
		this.requestBytesStartIndex = requestBytesStartIndex;
		this.requestBytesSegmentLength = requestBytesSegmentLength;
		this.requestBytesTotalLength = requestBytesTotalLength;
		this.responseBytesMissingBytesStartIndex = responseBytesMissingBytesStartIndex;
		this.responseBytesMaxSegmentBytes = responseBytesMaxSegmentBytes;
		this.extraFields = extraFields;
	}
	
	/**
	 * Only reachable through parseStreamEncodedHeader, which supplies the raw fields decoded from
	 * the stream.
	 */
	private ClientSegmentHeader(
			final RawSegmentHeaderData rawSegmentHeaderData){
		
		//process standard Fields:
		final LinkedHashMap<FieldName, String> fieldValueMap = rawSegmentHeaderData.getStandardFields();
		this.requestID = decodeField_RequestID(fieldValueMap.get(FIELD_NAME_RequestID));
		this.requestFamily = decodeField_RequestFamily(fieldValueMap.get(FIELD_NAME_RequestFamily));
		// The same decoder serves both the request ID and the highest known request ID.
		this.highestKnownRequestID = decodeField_RequestID(fieldValueMap.get(FIELD_NAME_HighestKnownRequestID));
		this.activeRequests = decodeField_Set_RequestID(fieldValueMap.get(FIELD_NAME_ActiveRequests));
		this.requestBytesStartIndex = decodeField_Long(fieldValueMap.get(FIELD_NAME_RequestBytesStartIndex));
		this.requestBytesSegmentLength = decodeField_Long(fieldValueMap.get(FIELD_NAME_RequestBytesSegmentLength));
		this.requestBytesTotalLength = decodeField_Long(fieldValueMap.get(FIELD_NAME_RequestBytesTotalLength));
		// These two values are read under the FIELD_NAME_RequestBytesMissingBytes names, and
		// serializeIntoStream writes them under the same names, so a round trip keeps them paired.
		this.responseBytesMissingBytesStartIndex = decodeField_Long(fieldValueMap.get(FIELD_NAME_RequestBytesMissingBytesStartIndex));
		this.responseBytesMaxSegmentBytes = decodeField_Long(fieldValueMap.get(FIELD_NAME_RequestBytesMissingBytesLength));
		
		// Extra fields pass through as raw strings, with no decoding.
		this.extraFields = rawSegmentHeaderData.getExtraFields();
	}
		
	public static ClientSegmentHeader parseStreamEncodedHeader(final InputStream inputStream) 
			throws IOException, ExInvalidSegmentData {
		
		// Decoding runs in two stages: raw strings from decodeSegment here, typed values in the
		// constructor.
		final RawSegmentHeaderData rawSegmentHeaderData = decodeSegment(inputStream);
		return new ClientSegmentHeader(rawSegmentHeaderData);
	}
	
	public void serializeIntoStream(final OutputStream responseStream) throws IOException {
	
		//process standard Fields:
		final LinkedHashMap<FieldName, String> fieldValueMap = new LinkedHashMap<FieldName, String>();
		// Fields are put in a fixed order, which the LinkedHashMap preserves for the encoder.
		fieldValueMap.put(FIELD_NAME_RequestID, encodeField_RequestID(this.requestID));
		fieldValueMap.put(FIELD_NAME_RequestFamily, encodeField_RequestFamily(this.requestFamily));
		fieldValueMap.put(FIELD_NAME_HighestKnownRequestID, encodeField_RequestID(this.highestKnownRequestID));
		fieldValueMap.put(FIELD_NAME_ActiveRequests, encodeField_Set_RequestID(this.activeRequests));
		fieldValueMap.put(FIELD_NAME_RequestBytesStartIndex, encodeField_Long(this.requestBytesStartIndex));
		fieldValueMap.put(FIELD_NAME_RequestBytesSegmentLength, encodeField_Long(this.requestBytesSegmentLength));
		fieldValueMap.put(FIELD_NAME_RequestBytesTotalLength, encodeField_Long(this.requestBytesTotalLength));
		fieldValueMap.put(FIELD_NAME_RequestBytesMissingBytesStartIndex, encodeField_Long(this.responseBytesMissingBytesStartIndex));
		fieldValueMap.put(FIELD_NAME_RequestBytesMissingBytesLength, encodeField_Long(this.responseBytesMaxSegmentBytes));
		final RawSegmentHeaderData rawSegmentHeaderData = new RawSegmentHeaderData(
				fieldValueMap,
				this.extraFields);
		// The whole segment is built as one byte array and written with a single call; the stream
		// is neither flushed nor closed here.
		final byte[] segment = encodeSegment(rawSegmentHeaderData);
		responseStream.write(segment);
	}
	
	public RequestID getRequestID() {
		return requestID;
	}

	public RequestFamily getRequestFamily() {
		return requestFamily;
	}
	
	public RequestID getHighestKnownRequestID() {
		return highestKnownRequestID;
	}

	public Set<RequestID> getActiveRequests() {
		return activeRequests;
	}

	public long getRequestBytesStartIndex() {
		// Checked only when assertions are enabled; otherwise a negative value is returned
		// unchanged.
		assert this.requestBytesStartIndex >=0;
		return requestBytesStartIndex;
	}

	public long getRequestBytesSegmentLength() {
		assert this.requestBytesSegmentLength >=0;
		return requestBytesSegmentLength;
	}

	public long getRequestBytesTotalLength() {
		assert this.requestBytesTotalLength >= RequestBytesTotalLength_Unkown;
		return requestBytesTotalLength;
	}

	/**
	 * May return ResponseBytesMissingBytesStartIndex_Undefined, since no assertion guards it.
	 */
	public long getResponseBytesMissingBytesStartIndex() {
		return responseBytesMissingBytesStartIndex;
	}

	public long getResponseBytesMaxSegmentBytes() {
		return responseBytesMaxSegmentBytes;
	}

	public LinkedHashMap<String, String> getExtraFields() {
		// Returns the stored map itself, so changes to it alter what a later serializeIntoStream
		// writes.
		return this.extraFields;
	}

}
