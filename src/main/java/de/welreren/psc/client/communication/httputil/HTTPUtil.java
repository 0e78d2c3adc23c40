/*
 * Static helpers for reading HTTP responses on the client side. A response stream is first copied
 * fully into memory, then decoded into text using the charset named in the Content-Type, falling
 * back to ISO-8859-1. Redirect handling is split so that one helper judges the status code and the
 * other resolves the Location header against the current connection. System properties are read
 * defensively: a failed read is logged at debug level and a default is used instead.
 */
package de.welreren.psc.client.communication.httputil;

import com.velrevia.lib.io.DataCopyHelper;
import com.velrevia.lib.logging.ILogger;
import com.velrevia.lib.logging.Logger;
import com.velrevia.lib.resource.JvmExternalResourceInteractionException;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

public class HTTPUtil {
	
	private static final ILogger LOGGER = Logger.getLogger(HTTPUtil.class);
	
	public static final int HTTP_OK = 200;

	private static final String HTTP_HEADER_REDIRECT_LOCATION = "Location";
	
	/**
	 * Used when a text response names no charset; this matches the HTTP/1.1 default for text media
	 * types.
	 */
	public static final String DEFAULT_CHARSET_FOR_MEDIATYPE_TEXT = "ISO-8859-1";

	public static final String UTF_8 = "UTF-8";
	
	/**
	 * Read by shouldCockpitClientFollowRedirects; only the value "true", in any case, turns
	 * redirect following on.
	 */
	public static final String SYSPROP_COCKPIT_HTTP_URL_CONNECTION_FOLLOW_REDIRECTS = "cockpit.HttpURLConnection.FollowRedirects"; 
	
	private static final String SYSPROP_LINE_SEPARATOR = "line.separator";
            
	public static final String LINE_SEPARATOR;
            
	static{
	    // Reading a system property can throw, for example a SecurityException. On a failure or a
	    // missing value the separator falls back to "\n", so the final field is always assigned.
	    String lineSeparator = null;
	    try{
	        lineSeparator = System.getProperty(SYSPROP_LINE_SEPARATOR);
	    }catch(Exception e ){
	        LOGGER.debug("Unable to determine value of SystemProperty \"" + SYSPROP_LINE_SEPARATOR + "\".", e );
	    }
	    if(lineSeparator == null){
	        lineSeparator = "\n";
	    }
	    
	    LINE_SEPARATOR = lineSeparator;
	}
    
	private HTTPUtil(){
		//To avoid instantiation
	}
	

	private void connectFollowRedirects(final URL cockpitServerURL, final String username, final char[] password){
		
	}
	
	/**
	 * Returns true for 300, 301, 302, 303 and 307, the codes that ask for the request to be
	 * repeated elsewhere. It returns false for 304, 305, 306 and every other code, so a
	 * not-modified or use-proxy answer is never followed as a redirect.
	 */
	private static boolean isAutomaticRedirectAdvisable(final int responseCode) {
		switch (responseCode) {
		case HttpURLConnection.HTTP_MULT_CHOICE:
			return true;
		case HttpURLConnection.HTTP_MOVED_PERM:
			return true;
		case HttpURLConnection.HTTP_MOVED_TEMP:
			return true;
		case HttpURLConnection.HTTP_SEE_OTHER:
			return true;
		case HttpURLConnection.HTTP_NOT_MODIFIED:
			return false;
		case HttpURLConnection.HTTP_USE_PROXY:
			return false;
		case 306:	//Unbenutzt 
			return false;
		case 307:	// Temporary Redirect
			return true;
		default:
			return false;
		}
	}
	
	/**
	 * Returns null when the Location header is missing or unusable. An absolute location is
	 * accepted only if its protocol matches the connection's, ignoring case, so an http-to-https
	 * redirect yields null.
	 */
	private static URL constructRedirectURL(final HttpURLConnection httpURLConnection) {
		final String loc = httpURLConnection.getHeaderField(HTTPUtil.HTTP_HEADER_REDIRECT_LOCATION);
		if (loc == null) {
			return null;
		}
		try {
			final URL locUrl = new URL(loc);
			if(httpURLConnection.getURL().getProtocol().equalsIgnoreCase(locUrl.getProtocol())){
				return locUrl;
			}else{
				return null;
			}			
		} catch (MalformedURLException mue) {
		    try{
		        return new URL(httpURLConnection.getURL(), loc);
		    } catch (MalformedURLException e) {
		        LOGGER.error("Unable to construct Redirect target URL (original URL=\""+httpURLConnection.getURL()+"\", Redirect Location=\""+loc+"\").", e);
		        return null;
		    }
		}
	}
	
	
	
	/**
	 * The buffer is assigned only after the copy completes, so a copy failure returns null rather
	 * than a partially filled buffer.
	 */
	public static ByteArrayOutputStream copyResponseStreamToByteArrayOutputStream(final InputStream responseStream){
	    ByteArrayOutputStream responseContentBytes = null; 
	    
        try{
            final ByteArrayOutputStream byteArrayOutputStream			 = new ByteArrayOutputStream(); 
            DataCopyHelper.copyFile(responseStream, byteArrayOutputStream);            
            responseContentBytes = byteArrayOutputStream;            	
        }catch(final JvmExternalResourceInteractionException e){
            LOGGER.debug("Unable to read server response stream.", e);
        }
        
        return responseContentBytes;
	}
	

    	/**
    	 * Null bytes give a bracketed placeholder that names the content type. If decoding throws,
    	 * for example because of an unknown charset name, the text becomes an HTML-style comment
    	 * with the content type, the guessed charset and the exception details, followed by the
    	 * raw bytes.
    	 */
    	public static String convertResponseContentToString(final byte[] responseContentBytes, final String contentType){
    		final StringBuilder responseContentString = new StringBuilder();
    		
    		if(responseContentBytes == null){
    		    responseContentString.append("[null content, contentType: "+contentType+"]");
    		}else{
    			final String charset = guessContentTypeCharset(contentType);
    			
				try {
					responseContentString.append(new String(responseContentBytes, charset));
				} catch (Throwable e) {
					
					responseContentString.append("<!-- ContentType: ");
					responseContentString.append(contentType);
					responseContentString.append("\n");
					responseContentString.append("\n");
					responseContentString.append("     guessedContentTypeCharset: ");
					responseContentString.append(charset);
					responseContentString.append("\n");
					responseContentString.append("\n");
					responseContentString.append("     The Following exception occured while Converting the Content Bytes to a String: ");
					responseContentString.append("\n");
					
					final Set<Throwable> loggedCauses = new HashSet<Throwable>();
				    for (Throwable cause = e; cause != null && !loggedCauses.contains(cause); cause = cause.getCause()) {
				    	if(loggedCauses.size() == 0){
				    		responseContentString.append("     Caused By:\n");
				    	}
				    	
						responseContentString.append("          "+e.getLocalizedMessage()+"\n");
						for(final StackTraceElement stackTraceElement : e.getStackTrace()){					
							responseContentString.append("               "+stackTraceElement.toString()+"\n");
						}
						responseContentString.append("\n");
				    }
					responseContentString.append("-->\n");
					// Bytes are written as signed decimals separated by ", ", so 0xC3 appears as
					// -61.
					for(int i = 0; i < responseContentBytes.length; i++){
						if(i >  0){
							responseContentString.append(", ");
						}
						responseContentString.append(responseContentBytes[i]);	
					}
					responseContentString.append("\n");				
				}
            
            
    		}
    		
    		return responseContentString.toString();
    	}
    	
    	/**
    	 * Only "text" media types are searched for a charset. The value is split on semicolons and
    	 * their surrounding whitespace, fragment 0 (the media type itself) is skipped, and the
    	 * first parameter that starts with "charset" and contains "=" supplies the value:
    	 * "text/html; charset=UTF-8" gives "UTF-8".
    	 */
    	private static String guessContentTypeCharset(final String contentType){
    		String charset = null;
    		
    		if(contentType != null && contentType.trim().startsWith("text")){
    		    final String[] fragments = contentType.split("\\s*;\\s*"); 
    		    
    		    for(int i = 1; i < fragments.length; i++){
    		    	final String parameter      = fragments[i];
    		        final int equalSignIndex = parameter.indexOf('=');
    		        if(parameter.startsWith("charset") && (equalSignIndex != -1)){
    		            charset = parameter.substring(equalSignIndex+1);
    		            break;
    		        }
    		    }
    		}
    		    
    		// A non-text type such as "application/json; charset=UTF-8", or an empty value as in
    		// "charset=", also ends up with ISO-8859-1.
    		if(charset == null ||charset.trim().length() == 0){
    		    charset = DEFAULT_CHARSET_FOR_MEDIATYPE_TEXT;
    		}      
    		
    		return charset;      
    	}	
	
	

	
	/**
	 * Returns false when the property is missing, unreadable or anything other than "true",
	 * ignoring case.
	 */
	private static boolean shouldCockpitClientFollowRedirects(){
	    boolean followRedirects = false;
	    
	    
	    try{
	        followRedirects = Boolean.parseBoolean(
	                System.getProperty(
	                		SYSPROP_COCKPIT_HTTP_URL_CONNECTION_FOLLOW_REDIRECTS, "false"));
	    }catch(Throwable t){
	        LOGGER.debug("Unable to determine value of SystemProperty \""+SYSPROP_COCKPIT_HTTP_URL_CONNECTION_FOLLOW_REDIRECTS+"\" (Using default value: false).", t);
	    }
	    
	    return followRedirects;
	}
	    
	

}
