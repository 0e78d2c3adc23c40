/*
 * An IOException that records the details of an HTTP reply that was not the expected one: URL,
 * method, status, content type and length, headers and body. createInstance collects these from a
 * connection and tolerates failures while reading them, and getMessage renders them as readable
 * text.
 */
package de.welreren.psc.client.communication.transmissionprocessor;

import com.velrevia.lib.logging.ILogger;
import com.velrevia.lib.logging.Logger;

import de.welreren.psc.client.communication.httputil.HTTPUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AlienHTTPResponseException extends IOException
{
	private final static ILogger LOGGER = Logger.getLogger(AlienHTTPResponseException.class);

	private final URL url;
	private final String requestMethod;
	private final int responseCode;
	private final String responseMessage;
	private final String contentType;
	private final int contentLength;
	private final Map<String, List<String>> headerFields;
	private final byte[] responseContentBytes;

	/**
	 * Status and message fall back to -1 and "<not initialized>" if reading them throws. A null
	 * body becomes an empty array, so getResponseContentAsString is handed bytes rather than null.
	 */
	public static AlienHTTPResponseException createInstance(HttpURLConnection httpURLConnection, ByteArrayOutputStream responseContent) {
			
		int responseCode = -1;
		try {
			responseCode = httpURLConnection.getResponseCode();
		} catch (IOException e) {
			LOGGER.debug("Error while Retrieving Response code",e);
		}
		
		String responseMessage = "<not initialized>";
		try {
			responseMessage = httpURLConnection.getResponseMessage();
		} catch (IOException e) {
			LOGGER.debug("Error while Retrieving Response Message",e);
		}
		
		byte[] responseContentBytes = new byte[]{};
		if(responseContent != null) {
			responseContentBytes = responseContent.toByteArray();
		}
		
		
		// The header map is copied into a HashMap, while the value lists inside it are shared.
		// getContentLength is -1 when the length is unknown.
		return new AlienHTTPResponseException(
				httpURLConnection.getURL(),
				httpURLConnection.getRequestMethod(),
				responseCode,
				responseMessage,
				httpURLConnection.getContentType(),
				httpURLConnection.getContentLength(),
				new HashMap<>(httpURLConnection.getHeaderFields()),
				responseContentBytes
				);
	}
	
	public AlienHTTPResponseException(
			URL url, String requestMethod,
			int responseCode, String responseMessage,
			String contentType, int contentLength,
			Map<String, List<String>> headerFields, 
			byte[] responseContentBytes
			) {
		// No message is passed to the superclass; getMessage builds the text from the fields on
		// every call.
		super();
		this.url = url;
		this.contentLength = contentLength;
		this.contentType = contentType;
		this.headerFields = headerFields;
		this.requestMethod = requestMethod;
		this.responseCode = responseCode;
		this.responseContentBytes = responseContentBytes;
		this.responseMessage = responseMessage;
	}

	public URL getUrl() {
		return url;
	}

	public String getRequestMethod() {
		return requestMethod;
	}

	public int getResponseCode() {
		return responseCode;
	}

	public String getResponseMessage() {
		return responseMessage;
	}

	public String getContentType() {
		return contentType;
	}

	public int getContentLength() {
		return contentLength;
	}

	public Map<String, List<String>> getHeaderFields() {
		return headerFields;
	}

	public byte[] getResponseContentBytes() {
		return responseContentBytes;
	}
	
	public String getResponseContentAsString() {
		return HTTPUtil.convertResponseContentToString(responseContentBytes, contentType);
	}
	
	/**
	 * The output has four parts: a summary line, then each header name with its values, null keys
	 * and values printed as " <null> ", then a blank line and the decoded body.
	 */
	@Override
	public String getMessage() {
		StringBuilder sb = new StringBuilder();
		sb.append("Accessing \"");
		sb.append(url);
		sb.append("\" using HTTP method ");
		sb.append(requestMethod);
		sb.append(" returned response code ");
		sb.append(responseCode);
		sb.append(" - ");
		sb.append(responseMessage);
		sb.append("\n");

		sb.append("Response Headers:\n");
        for (Iterator<Map.Entry<String, List<String>>> it_headers = headerFields.entrySet().iterator(); it_headers.hasNext();) {
        	Map.Entry<String, List<String>> o_header = it_headers.next();
        	
        	sb.append("    Name: " + (o_header.getKey() == null ? " <null> " : o_header.getKey()) + "\n");
			
			List<String> values = o_header.getValue();
			if(values!=null) {
				for (Iterator<String> it_values = values.iterator(); it_values.hasNext();) {
					String value = it_values.next();
					sb.append("        Value: "+ (value == null ? " <null> " : value) + "\n");
				}
			}
		}
        sb.append("\n");
        sb.append("Response Content:\n");
        sb.append(getResponseContentAsString());
        
        return sb.toString();
	}
	
}
