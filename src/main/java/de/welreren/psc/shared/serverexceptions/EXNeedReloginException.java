/*
 * Checked exception in the login group, which the decoder throws only for the need-relogin id.
 */
package de.welreren.psc.shared.serverexceptions;

import de.welreren.psc.shared.message.EOException;

public class EXNeedReloginException extends EXServerException {

	public EXNeedReloginException(String messageId, String message) {
		super(ServerExceptionTypes.EXCEPTION_GROUP_LOGIN, messageId, message);
	}

	public EXNeedReloginException(String messageId, String message, Exception cause) {
		super(ServerExceptionTypes.EXCEPTION_GROUP_LOGIN, messageId, message, cause);
	}

	/**
	 * Copies group, id, description and server stack trace from the received error object.
	 */
	public EXNeedReloginException(EOException ex) {
		super(ex);
	}
}
