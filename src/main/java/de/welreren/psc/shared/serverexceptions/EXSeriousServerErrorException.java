/*
 * Checked exception in the serious-error group; it can only be built with a cause or from a
 * received error object.
 */
package de.welreren.psc.shared.serverexceptions;

import de.welreren.psc.shared.message.EOException;

public class EXSeriousServerErrorException extends EXServerException {

	public EXSeriousServerErrorException(String messageId, String message, Exception cause) {
		super(ServerExceptionTypes.EXCEPTION_GROUP_SERIOUS_ERROR, messageId, message, cause);
	}

	public EXSeriousServerErrorException(EOException ex) {
		super(ex);
	}
}
