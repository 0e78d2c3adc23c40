package de.welreren.lib.xml.encoding;

import java.io.IOException;

public class EXEncoderException extends Exception {
	
	public EXEncoderException(final String message) {
		super(message);
	}
	
	public EXEncoderException(final String message, final Throwable cause) {
		super(message, cause);
	}
	
	public EXEncoderException(final Throwable cause) {
		// The message comes from the cause and may be null.
		this(cause.getLocalizedMessage(), cause);
	}
	
	/**
	 * Converts this EXEncoderException into a new IOException instance. 
	 * If no message is specified then this exception's message is used.
	 * The new IOException will have this exception as its cause. 
	 */
	public IOException toNewIOException(final String p_message) {
	   final String message;
	   // A null argument falls back to this exception's message.
	   if (p_message != null) {
	   	message = p_message;
	   } else {
	   	message = this.getLocalizedMessage();
	   }
	   final IOException ioex = new IOException(message);
	   // initCause may be called only once on the new IOException. It is called here, right after
	   // construction.
	   ioex.initCause(this);
	   return ioex;
	}
	
	/**
	 * Converts this EXEncoderException into a new RuntimeException instance. 
	 * If no message is specified then this exception's message is used.
	 * The new RuntimeException will have this exception as its cause. 
	 * 
	 * @deprecated Use <code>toNewIOException</code> instead. 
	 */
	@Deprecated
	public RuntimeException toNewRuntimeException(final String p_message) {
	   final String message;
	   if (p_message != null) {
	   	message = p_message;
	   } else {
	   	message = this.getLocalizedMessage();
	   }
		return new RuntimeException(message, this);
	}

}
