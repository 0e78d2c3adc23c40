/*
 * Converts message segment headers between typed values, single-line text fields and UTF-8 bytes
 * on a stream. The encode/decode pairs turn longs, request IDs, ID sets, statuses and families
 * into field strings, and encodeSegment lays these out as preamble, standard fields, a blank-line
 * separator and extra fields. decodeSegment reverses this with two calls to
 * readBytesUntil_CRLFCRLF, one for the preamble and standard fields and one for the extra block.
 * Each call stops exactly at its terminator, so the stream is left just past the header.
 * RawSegmentHeaderData carries the fields in both directions.
 */
package de.welreren.psc.shared.message;

import com.velrevia.lib.logging.ILogger;
import com.velrevia.lib.logging.Logger;
import com.velrevia.lib.stringtools.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class SegmentHeaderEncoder {
	
	private static final ILogger LOGGER = Logger.getLogger(SegmentHeaderEncoder.class);
	
	
	//
	//	//  IMPLEMENTATION DETAILS OF THE ENCODING SCHEME
	// 
	// MessageSegment := SegmentPreamble, field*, CRLF, CRLF, extraField*, CRLF ;
	// SegmentPreamble := "VELREVIA COCKPIT PROTOCOL 00000003", CRLF ;
	// field := field_name, FieldNameTerminatorChar, BLANK, value, CRLF ;
	// extraField := string, FieldNameTerminatorChar, BLANK, value, CRLF ;
	// FieldNameTerminatorChar := ':' ;
	// ListElementSeparatorChar := ';' ;
	// BLANK := ' ' ;
	// CRLF := "\r\n" ;
	
	private static final String FieldValue_null = "<null>";
	/**
	 * Marker strings give a null request ID and an empty ID set a non-empty value; decoding
	 * compares against them before any real parsing.
	 */
	private static final String FieldValue_emptySet = "<empty>";
	
	public static FieldName decodeFieldName(final String fieldname) {
		return FieldName.parseFieldName(fieldname);
	}
	
	public static long decodeField_Long(final String fieldvalue) {
		return Long.parseLong(fieldvalue);
	}
	
	public static RequestID decodeField_RequestID(final String fieldvalue) {
		if(FieldValue_null.equals(fieldvalue)) {
			return null;
		}
		
		return RequestID.parseFieldValueEncodedRequestID(fieldvalue);
	}
	/**
	 * Inverse of encodeField_Set_RequestID: "<empty>" yields the immutable empty set; otherwise
	 * the value is split at ';' and each part is decoded, so a "<null>" part becomes a null entry.
	 * Repeated parts collapse into one entry and, with assertions enabled, trip the assert below.
	 */
	public static Set<RequestID> decodeField_Set_RequestID(final String fieldvalue) {
		if(FieldValue_emptySet.equals(fieldvalue)) {
			return Collections.emptySet();
		}
		final ArrayList<String> elements = StringUtil.split(fieldvalue, ListElementSeparatorChar);
		
		final HashSet<RequestID> result = new HashSet<>(elements.size()*2);
		for (final String element : elements) {
			final boolean wasNew = result.add( decodeField_RequestID(element));
			assert wasNew;
		}
		return result;
	}
	public static RequestStatus decodeField_RequestStatus(final String string) {
		return RequestStatus.valueOf(string);
	}

	
	public static String encodeFieldName(final FieldName fieldname) {
		return fieldname.toString();
	}
	
	public static String encodeField_Long(final long l) {
		return Long.toString(l);
	}
	
	public static String encodeField_RequestID(final RequestID requestID) {
		if(requestID==null) {
			return FieldValue_null;
		}
		
		return RequestID.getFieldValueEncodedRequestID(requestID);
	}
	/**
	 * Joins the encoded elements with ';' in the set's iteration order; an empty set becomes
	 * "<empty>" and a null element becomes "<null>". The set itself must be non-null.
	 */
	public static String encodeField_Set_RequestID(final Set<RequestID> requestIDs) {
		if(requestIDs.isEmpty()) {
			return FieldValue_emptySet;
		}
		
		final StringBuilder stringBuilder = new StringBuilder();
		boolean isFirst = true;
		for (final RequestID requestID : requestIDs) {
			if(isFirst) {
				isFirst = false;
			}else {
				stringBuilder.append(ListElementSeparatorChar);
			}
			final String encodedRequestID = encodeField_RequestID(requestID);
			// An element holding ';' would come back from decodeField_Set_RequestID as several
			// elements.
			assert encodedRequestID.indexOf(ListElementSeparatorChar)==-1;
			stringBuilder.append(encodedRequestID);
		}
		return stringBuilder.toString();
	}
	public static String encodeField_RequestStatus(final RequestStatus requestStatus) {
		return requestStatus.name();
	}

	/**
	 * Trimming removes the blank after ':' and any other surrounding whitespace;
	 * encodeField_String asserts its input has none, so the value survives a round trip.
	 */
	public static String decodeField_String(final String string) {
		// TODO implement escaping...
		return string.trim();
	}
	public static String encodeField_String(final String string) {
		// TODO implement escaping...
		assert string != null;
		assert string.equals(string.trim());
		return string;
	}
	
	public static RequestFamily decodeField_RequestFamily(final String string) {
		return RequestFamily.parseRequestFamily(string);
	}
	
	public static String encodeField_RequestFamily(final RequestFamily requestFamily) {
		return requestFamily.toString();
	}
	
	
	private static final char LF = '\n';
	private static final byte LFByte = (byte)LF;
	private static final char CR = '\r';
	private static final byte CRByte = (byte)CR;
	private static final String CRLF = new String(new char[] { CR, LF });
	private static final byte[] CRLFBytes = new byte[] { CRByte, LFByte };
	
	private static final char FieldNameTerminatorChar = ':';
	private static final char ListElementSeparatorChar = ';';
	
	private static final char BLANK = ' ';
	
	
	private static final String SegmentPreambleString = "VELREVIA COCKPIT PROTOCOL 00000003";
	private static final byte[] SegmentPreambleBytes = SegmentPreambleString.getBytes(java.nio.charset.StandardCharsets.UTF_8);
	
	

	private static final String UTF_8 = "UTF-8";
	static {
		// Asserts that the preamble bytes match the charset lookup by name that encoding and
		// decoding use; that lookup declares a checked exception, which is only logged.
		try {
			assert Arrays.equals(SegmentPreambleBytes, SegmentPreambleString.getBytes(UTF_8));
		} catch (final UnsupportedEncodingException e) {
			LOGGER.error("unhandled catch block", e);
		}
	}
	
	

	
	/**
	 * Example with one standard field and no extra field: preamble CRLF, "Name: value" CRLF, CRLF,
	 * CRLF, CRLF. The reader's first stop is the field's CRLF plus the first separator CRLF. The
	 * second separator CRLF then opens the extra block, and the closing CRLF completes its CRLF
	 * CRLF, giving an empty extra block. Field order on the wire is the maps' insertion order.
	 */
	public static byte[] encodeSegment(final RawSegmentHeaderData rawSegmentHeaderData) throws UnsupportedEncodingException {

		final StringBuilder sb = new StringBuilder();
		sb.append(SegmentPreambleString);
		sb.append(CRLF);
		
		
		for(final Map.Entry<FieldName,String> entry : rawSegmentHeaderData.getStandardFields().entrySet()) {
			final String fieldName = SegmentHeaderEncoder.encodeFieldName(entry.getKey());
			final String fieldContent = entry.getValue();
			appendField(sb, fieldName, fieldContent);
			
		}
		sb.append(CRLF);
		sb.append(CRLF);
		
		for(final Map.Entry<String,String> entry : rawSegmentHeaderData.getExtraFields().entrySet()) {
			final String fieldName = entry.getKey();
			final String fieldContent = entry.getValue();
			appendField(sb, fieldName, fieldContent);
			
		}
		sb.append(CRLF);
		return sb.toString().getBytes(UTF_8);
			
	}

	/**
	 * The asserts are the preconditions decodeSegment relies on. It splits lines at CRLF,
	 * separates name and value at ':' and trims both, so names may hold no ':' and neither part
	 * may hold a line break or surrounding whitespace.
	 */
	public static void appendField(final StringBuilder sb, final String fieldName, final String fieldContent) {
		assert fieldName.indexOf(FieldNameTerminatorChar)==-1;
		assert fieldName.indexOf(CR)==-1;
		assert fieldName.indexOf(LF)==-1;
		assert fieldName.trim().length()==fieldName.length();
		assert fieldContent.indexOf(CR)==-1;
		assert fieldContent.indexOf(LF)==-1;			// TODO (future work) escape CRLF content
		assert fieldContent.trim().length()==fieldContent.length();
		
		sb.append(fieldName);
		sb.append(FieldNameTerminatorChar);
		sb.append(BLANK);
		sb.append(fieldContent);
		sb.append(CRLF);
	}
	
	
	/**
	 * Holds both field maps in insertion order; they are stored and returned as given, not copied.
	 * A null extraFields becomes an empty map, so getExtraFields never returns null, while
	 * standardFields is kept as passed.
	 */
	public static class RawSegmentHeaderData {
		private final LinkedHashMap<FieldName,String> standardFields;
		private final LinkedHashMap<String,String> extraFields;
		
		public RawSegmentHeaderData(final LinkedHashMap<FieldName, String> standardFields, final LinkedHashMap<String,String> extraFields) {
			this.standardFields = standardFields;
			if(extraFields!=null) {
				this.extraFields = extraFields;
			}else {
				this.extraFields = new LinkedHashMap<>();
			}
		}

		public LinkedHashMap<FieldName,String> getStandardFields() {
			return standardFields;
		}

		public LinkedHashMap<String,String> getExtraFields() {
			return extraFields;
		}
	}
	
	
	
	public static class ExInvalidSegmentData extends Exception {

		private static final long serialVersionUID = 1L;
		
		public ExInvalidSegmentData() {
			super();
		}
		public ExInvalidSegmentData(final String message, final Throwable cause) {
			super(message, cause);
		}
		public ExInvalidSegmentData(final String message) {
			super(message);
		}
		public ExInvalidSegmentData(final Throwable cause) {
			super(cause);
		}
	}
	
	
	/**
	 * Start sizes for the two reads in decodeSegment. A full buffer doubles up to
	 * HeaderBufferSize_Complete_Max, e.g. 512, 1024, 2048, 4096, 5120, and a header needing more
	 * is rejected; each read has its own limit.
	 */
	public static final int HeaderBufferSize_Complete_Default = 512;
	public static final int HeaderBufferSize_Standard_Default = 512;
	public static final int HeaderBufferSize_Extra_Default = 128;
	public static final int HeaderBufferSize_Complete_Max = 5*1024;
	
	/**
	 * Index 0 of the standard lines is the preamble, and index 0 of the extra lines is the empty
	 * text before the block's leading CRLF, so both loops start at 1. Names and values are
	 * trimmed, and standard names must parse to a FieldName. A name repeated within a block is
	 * rejected, and which fields are present is not checked.
	 */
	@SuppressWarnings("unused")
	public static RawSegmentHeaderData decodeSegment(final InputStream inputStream) throws IOException, ExInvalidSegmentData {
		
		final Pattern lineSplitPattern = Pattern.compile(CRLF);
		
		final String headerWithoutExtraFields = readBytesUntil_CRLFCRLF(inputStream, SegmentPreambleBytes, HeaderBufferSize_Standard_Default, HeaderBufferSize_Complete_Max);
		final String[] headerLines = lineSplitPattern.split(headerWithoutExtraFields, -1);


		final LinkedHashMap<FieldName,String> standardFields = new LinkedHashMap<> (2*headerLines.length);
		for(int i=1 ; i<headerLines.length ; i++) {
			final String headerLineI = headerLines[i];
			
			final ArrayList<String> nameValuePair = StringUtil.split(headerLineI, FieldNameTerminatorChar, 2);
			if(nameValuePair.size()!=2) {
				throw new ExInvalidSegmentData("Illegal segment header line:" + headerLineI + ", complete standardFields header: " + headerWithoutExtraFields);
			}
			
			final FieldName fieldName = FieldName.parseFieldName(nameValuePair.get(0).trim());
			if(fieldName == null) {
				throw new ExInvalidSegmentData("Illegal segment header - Unknown header field name:" + nameValuePair.get(0).trim() + ", complete standardFields header: " + headerWithoutExtraFields);
			}
			
				
			
			// put returns the earlier value, so non-null means the name occurred twice.
			final String replacedValue = standardFields.put(fieldName, nameValuePair.get(1).trim());
			if(replacedValue!=null) {
				throw new ExInvalidSegmentData("Illegal segment header - Duplicate header field:" + nameValuePair.get(0).trim() + ", complete standardFields header: " + headerWithoutExtraFields);
			}
			
		}
		
		
		// No preamble here: this read starts at the second separator CRLF left over after the
		// standard block.
		final String extraFieldCompartment = readBytesUntil_CRLFCRLF(inputStream, null, HeaderBufferSize_Extra_Default, HeaderBufferSize_Complete_Max);
		final String[] extraFieldLines = lineSplitPattern.split(extraFieldCompartment, -1);

		final LinkedHashMap<String,String> extraFields = new LinkedHashMap<> (2*extraFieldLines.length);
		for(int i=1 ; i<extraFieldLines.length ; i++) {
			final String extraFieldLineI = extraFieldLines[i];
			
			final ArrayList<String> nameValuePair = StringUtil.split(extraFieldLineI, FieldNameTerminatorChar, 2);
			if(nameValuePair.size()!=2) {
				throw new ExInvalidSegmentData("Illegal segment header line:" + extraFieldLineI + ", complete extraFields header: " + extraFieldCompartment);
			}
			
			final String fieldName = nameValuePair.get(0).trim();
			
			final String replacedValue = extraFields.put(fieldName, nameValuePair.get(1).trim());
			if(replacedValue!=null) {
				throw new ExInvalidSegmentData("Illegal segment header - Duplicate header field:" + nameValuePair.get(0).trim() + ", complete extraFields header: " + extraFieldCompartment);
			}
			
		}
		return new RawSegmentHeaderData(standardFields, extraFields);
	}
	

	/**
	 * Returns the UTF-8 text before the first CRLF CRLF, with the preamble and its CRLF included
	 * when preambleBytes is given. The terminator is consumed, and no byte after it is read.
	 */
	private static String readBytesUntil_CRLFCRLF(final InputStream inputStream, final byte[] preambleBytes, final int defaultHeaderBufSize, final int maxHeaderBufSize) throws IOException, ExInvalidSegmentData {
		byte[] bufferArray = new byte[defaultHeaderBufSize];

		// The preamble, its CRLF and two more bytes, or just four bytes without a preamble, is the
		// shortest input that may already end in CRLF CRLF, so an empty block needs no further
		// read.
		int cummulatedBytes = preambleBytes!=null ? (preambleBytes.length+4) : 4;
		assert defaultHeaderBufSize >= cummulatedBytes : "defaultHeaderBufSize too small even for the initial read";
		readFully(inputStream, bufferArray, 0, cummulatedBytes);
		
		if(preambleBytes!=null) {
			for(int i = 0 ; i<preambleBytes.length ; i++) {
				if(bufferArray[i]!=preambleBytes[i]) {
					throw new ExInvalidSegmentData("Invalid Preamble or Protocol version.");
				}
				
			}
			for(int i = 0 ; i<CRLFBytes.length ; i++) {
				if(bufferArray[preambleBytes.length+i]!=CRLFBytes[i]) {
					throw new ExInvalidSegmentData("Invalid Preamble or Protocol version termination bytes.");
				}
			}
		}
		
		
		// Reads only as many bytes as may still complete a CRLFCRLF sequence, so nothing behind it is consumed
		while (true) {
			// Tail cases: "\r\n\r\n" returns, "\r\n" reads 2, "\r\n\r" reads 1, any other trailing
			// "\r" reads 3, and anything else reads 4. Example: tail "x\r\n" reads 2; if those
			// bytes are "\r\n", the next pass sees CR LF CR LF and returns. An LF without a CR
			// before it is rejected.
			final byte lastByte = bufferArray[cummulatedBytes-1];
			int readsize;
			
			if(lastByte == LFByte) {
				if(bufferArray[cummulatedBytes-2] != CRByte) {
					throw new ExInvalidSegmentData("Illegal line break in segment header.");
				}
				final byte thirdLastByte = bufferArray[cummulatedBytes-3];
				if(thirdLastByte == LFByte) {
					if(bufferArray[cummulatedBytes-4] != CRByte) {
						throw new ExInvalidSegmentData("Illegal line breaks in segment header.");
					}
					return new String(bufferArray, 0, cummulatedBytes-4, UTF_8);
				}
				readsize = 2;
			}else if(lastByte == CRByte) {
				final byte thirdLastByte = bufferArray[cummulatedBytes-3];
				if(thirdLastByte == CRByte) {
					if(bufferArray[cummulatedBytes-2] != LFByte) {
						throw new ExInvalidSegmentData("Illegal line breaks in segment header.");
					}
					readsize = 1;
				}else {
					readsize = 3;
				}
			}else {
				readsize = 4;
			}
				
				
			// Growth doubles the buffer, capped at the maximum; once the buffer is at the cap, the
			// header is rejected. With assertions enabled, the assert fails before any growth.
			if(bufferArray.length<(cummulatedBytes+readsize)) {
				assert false : "We do not want to get here regularly, enlarge the initial buffer size.";
				final int newBufferSize = Math.min(bufferArray.length * 2, maxHeaderBufSize);
				if(newBufferSize <= bufferArray.length) {
					throw new ExInvalidSegmentData("Segment header size limit of " + maxHeaderBufSize + " bytes exceeded.");
				}
				final byte[] newBuffer = new byte[newBufferSize];
				System.arraycopy(bufferArray, 0, newBuffer, 0, bufferArray.length);
				bufferArray = newBuffer;
			}
			
			readFully(inputStream, bufferArray, cummulatedBytes, readsize);
			cummulatedBytes += readsize;
		}
	}
	
	
	/**
	 * Loops because InputStream.read may return fewer bytes than asked; reaching end of stream
	 * before len bytes becomes ExInvalidSegmentData.
	 */
	private static void readFully(final InputStream inputStream, final byte b[], final int off, final int len) throws IOException, ExInvalidSegmentData {
		int cummulatedBytes = 0;
		while(cummulatedBytes<len) {
			final int readBytes = inputStream.read(b, off+cummulatedBytes, len-cummulatedBytes);
			
			if(readBytes==-1) {
				throw new ExInvalidSegmentData("Premature end of segment after " + cummulatedBytes +"bytes.");
			}
			
			cummulatedBytes += readBytes;
		}
		
	}
}
