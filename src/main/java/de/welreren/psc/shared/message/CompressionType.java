package de.welreren.psc.shared.message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Enum-like set of compression types, registered by name, from which clients and servers
 * may choose the compression type to use.
 */
public class CompressionType {
	
	/**
	 * Separates the preference number from the type name in a header value. Example:
	 * "1pZipCompression" gives level 1 and name "ZipCompression". Decoding splits at the first
	 * 'p', so names may contain 'p' but the number part cannot.
	 */
	private final static char SEPARATOR_CHAR = 'p';

	/**
	 * Must stay declared above the constants. Static initializers run in textual order, and each
	 * constructor registers itself in this map, which would otherwise still be null.
	 */
	private static final HashMap<String, CompressionType> compressionTypes = new HashMap<String, CompressionType>();

	public final static CompressionType NO_COMPRESSION = new CompressionType(
			"NoCompression",
			".xml");

	public final static CompressionType ZIP_COMPRESSION = new CompressionType(
			"ZipCompression",
			".zip");
	
	/**
	 * Returns null for names that were never registered; decoding relies on this to skip unknown
	 * types.
	 */
	public static CompressionType getCompressionTypeByName(final String compressionTypeName){
		return CompressionType.compressionTypes.get(compressionTypeName);
	}
	
	private final String name;
	
	private final String traceLogFileExtension;
	
	private CompressionType(final String name, final String traceLogFileExtension){
		this.name = name;
		this.traceLogFileExtension = traceLogFileExtension;
		CompressionType.compressionTypes.put(name, this);
	}
	
	public String getName() {
		return this.name;
	}

	public String getTraceLogFileExtension() {
		return this.traceLogFileExtension;
	}

	@Override
	public String toString(){
		return this.name;
	}

	/**
	 * Encodes an ordered set of Compression Types as set of http header values.
	 * @param preferredCompressionTypes
	 * @return a set of header values, each of the form "&lt;preference&gt;p&lt;name&gt;".
	 */
	public static Set<String> encodePreferredCompressionTypeListAsHttpHeaderValues(
			final CompressionType[] preferredCompressionTypes){
		
		// A Set has no order, so the preference order is carried only by the numeric prefix.
		// Example: {ZIP_COMPRESSION, NO_COMPRESSION} becomes "0pZipCompression" and
		// "1pNoCompression".
		final Set<String> result = new HashSet<String>();
		for(int t=0; t<preferredCompressionTypes.length; t++){
			result.add(Integer.toString(t) + SEPARATOR_CHAR + preferredCompressionTypes[t].getName());
		}
		return result;
	}
	
	public static class CompressionTypeHttpHeaderDecodingException extends Exception {
		
		public CompressionTypeHttpHeaderDecodingException(final String message, Throwable cause) {
			super(message, cause);
		}
		
		public CompressionTypeHttpHeaderDecodingException(final String message) {
			super(message);
		}

		public CompressionTypeHttpHeaderDecodingException(Throwable cause) {
			super( cause);
		}		
	}
	
	/**
	 * Decodes a set of Http header values to an ordered list of compression types.
	 * Unknown compression type names are skipped.
	 * @param compressionTypeHttpHeaderValues A set of header values.
	 * @return An ordered list of accepted compression types (as defined in {@link #encodePreferredCompressionTypeListAsHttpHeaderValues(CompressionType[])}).
	 * @throws CompressionTypeHttpHeaderDecodingException 
	 */
	public static List<CompressionType> decodeCompressionTypeHttpHeaderValuesAsList(
			final Enumeration<String> compressionTypeHttpHeaderValues) throws CompressionTypeHttpHeaderDecodingException {
		
		/*
		 * Each received header is a comma separated list of preference/compression type combinations,
		 * e.g. "0pzip, 1pgzip, 2p7zip"
		 */
		final HashMap<Integer, String> preferredCompressionTypesRaw = new HashMap<Integer, String>();
		final ArrayList<Integer> preferenceLevels = new ArrayList<Integer>();
		
		while(compressionTypeHttpHeaderValues.hasMoreElements()){
			final String preferredCompressionTypeHttpHeaderMultiValue = compressionTypeHttpHeaderValues.nextElement();
			final List<String> compressionTypeHttpHeaderSingleValues = new ArrayList<String>();
			// Null or blank header values and empty items between commas are ignored. No header at
			// all yields an empty result list.
			if(preferredCompressionTypeHttpHeaderMultiValue != null && preferredCompressionTypeHttpHeaderMultiValue.trim().length() > 0 ){
				for(String candidateValue: preferredCompressionTypeHttpHeaderMultiValue.split(",")){
					candidateValue = candidateValue.trim();
					if(candidateValue.length() > 0){
						compressionTypeHttpHeaderSingleValues.add(candidateValue);
					}
				}
			}
			for(String preferredCompressionTypeHttpHeaderValue: compressionTypeHttpHeaderSingleValues){
				final int indexOfSeparator = preferredCompressionTypeHttpHeaderValue.indexOf(SEPARATOR_CHAR);
				if(indexOfSeparator < 0){
					throw new CompressionTypeHttpHeaderDecodingException(
							"CompressionType Http Header value without separator received \"" +
							preferredCompressionTypeHttpHeaderValue + "\".");					
				}
				try{
					// The number part is not trimmed, so "0 pZipCompression" fails to parse and
					// raises the decoding exception.
					final Integer preferenceLevel = Integer.valueOf(preferredCompressionTypeHttpHeaderValue.substring(0, indexOfSeparator));
					final String compressionTypeName = preferredCompressionTypeHttpHeaderValue.substring(indexOfSeparator+1);
					// A repeated level overwrites the earlier name but is added to
					// preferenceLevels twice. The completeness check below then rejects it: for
					// levels 0,0 the check at i=1 finds 0.
					preferredCompressionTypesRaw.put(preferenceLevel, compressionTypeName);
					preferenceLevels.add(preferenceLevel);
				} catch(final NumberFormatException e){
					throw new CompressionTypeHttpHeaderDecodingException(
							"Unparseable CompressionType pereference number in Http Header value detected: \"" +
							preferredCompressionTypeHttpHeaderValue + "\".",
							e);
				}
			}
		}
		Collections.sort(preferenceLevels);
		
		final List<CompressionType> result = new ArrayList<CompressionType>();
		for(int i=0; i<preferenceLevels.size(); i++){
			final Integer level = preferenceLevels.get(i);
			// After sorting, levels must be exactly 0..n-1. Example: 0 and 2 fail at i=1 with
			// "missing: 1, next:2".
			if(level.intValue() != i){
				throw new CompressionTypeHttpHeaderDecodingException(
						"Incomplete Set of CompressionType HttpHeaders received (missing: " + i +", next:" + level + ")");
			}
			final CompressionType compressionType = CompressionType.getCompressionTypeByName(preferredCompressionTypesRaw.get(level));
			// Unknown names are dropped only after the completeness check. The result can
			// therefore be shorter than the number of header values, or even empty.
			if(compressionType != null){
				result.add(compressionType);
			}
		}
		return result;
	}
}
