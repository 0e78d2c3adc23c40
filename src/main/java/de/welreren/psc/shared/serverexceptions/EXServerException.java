package de.welreren.psc.shared.serverexceptions;

import de.welreren.lib.util.StacktraceConverter;
import de.welreren.psc.shared.message.EOException;

/**
 * Server exception identified by group and id, convertible to and from an EOException message.
 */
public class EXServerException extends Exception {
	
	private final String group;
	private final String id;
	private String serverStacktrace;
	
	public EXServerException(String group, String id, String description) {
		super(description);
		this.group = group;
		this.id = id;
	}
	
	public EXServerException(String group, String id, String description, Exception cause) {
		super(description, cause);
		this.group = group;
		this.id = id;
	}
	
	/**
	 * Rebuilds a received exception. The server stack trace becomes the message of a substitute
	 * cause, and this exception keeps only the topmost frame.
	 */
	public EXServerException(EOException ex) {
		super(ex.getDescription());
		this.group = ex.getGroup();
		this.id = ex.getId();
		this.serverStacktrace = ex.getStackTrace();
		if(this.serverStacktrace == null) {
			this.serverStacktrace = "<server stacktrace not available>";
		}
		Exception serverExceptionSubstitute = new Exception(serverStacktrace);
		
		
		/*
		 * The server stack trace is carried as the message of a substitute cause exception.
		 */
		StackTraceElement[] stackTrace = serverExceptionSubstitute.getStackTrace();
		StackTraceElement[] reducedStackTrace = new StackTraceElement[] { stackTrace[0] }; // should always contain at least one item as firstElement.
		serverExceptionSubstitute.setStackTrace(new StackTraceElement[]{}); // the substitute gets no stack trace of its own.
		setStackTrace(reducedStackTrace); // this serverException gets only first item.
		this.initCause(serverExceptionSubstitute);
	}

	public EOException convertToEOException() {
		return new EOException(group, id, this.getMessage(), getServerStackTrace());
	}
	
	/**
	 * Locally created exceptions have no server trace, so they render their own stack trace
	 * instead.
	 */
	public String getServerStackTrace() {
		if(serverStacktrace == null) {
			return "ServerException: "+ StacktraceConverter.stacktraceToString(this);
		}
		return serverStacktrace;
	}
	
	/**
	 * @return the group
	 */
	public String getGroup() {
		return group;
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}
}
