/*
 * Checked exception in the privileges group; local constructors fix that group, while the
 * EOException constructor copies whatever group the received error carries.
 */
package de.welreren.psc.shared.serverexceptions;

import de.welreren.psc.shared.message.EOException;

public class EXPermissionException extends EXServerException {

	public EXPermissionException(String messageId, String message) {
		super(ServerExceptionTypes.EXCEPTION_GROUP_PRIVILEGES, messageId, message);
	}

	public EXPermissionException(String messageId, String message, Exception cause) {
		super(ServerExceptionTypes.EXCEPTION_GROUP_PRIVILEGES, messageId, message, cause);
	}	
	
	public EXPermissionException(EOException ex) {
		super(ex);
	}
}
