package de.welreren.psc.shared.serverexceptions;

import de.welreren.psc.shared.message.EOException;

/**
 * This Exception will be thrown when some message is sent to the server that
 * is invalid.
 */
public class EXMessageException extends EXServerException {

	public EXMessageException(String messageId, String message) {
		super(ServerExceptionTypes.EXCEPTION_GROUP_MESSAGE, messageId, message);
	}

	public EXMessageException(String messageId, String message, Exception cause) {
		super(ServerExceptionTypes.EXCEPTION_GROUP_MESSAGE, messageId, message, cause);
	}
	
	/**
	 * Group and id come from the received message rather than the message exception group.
	 */
	public EXMessageException(EOException ex) {
		super(ex);
	}
}
