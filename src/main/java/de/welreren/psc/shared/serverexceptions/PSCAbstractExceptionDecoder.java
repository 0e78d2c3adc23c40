/*
 * Turns a received error object into a thrown exception: four group checks map to fixed exception
 * classes, and every other error goes to the subclass hook.
 */
package de.welreren.psc.shared.serverexceptions;

import de.welreren.psc.shared.message.EOException;

public abstract class PSCAbstractExceptionDecoder {

	public void throwServerException(EOException eMsg) throws EXServerException {
		if (eMsg.getGroup().equals(ServerExceptionTypes.EXCEPTION_GROUP_MESSAGE)) {
			throw new EXMessageException(eMsg);
		} else if (eMsg.getGroup().equals(ServerExceptionTypes.EXCEPTION_GROUP_SERIOUS_ERROR)) {
			throw new EXSeriousServerErrorException(eMsg);
		} else if (eMsg.getGroup().equals(ServerExceptionTypes.EXCEPTION_GROUP_PRIVILEGES)) {
			throw new EXPermissionException(eMsg);
		} else if (ServerExceptionTypes.EXCEPTION_GROUP_LOGIN.equals(eMsg.getGroup())
				&& ServerExceptionTypes.EXCEPTION_ID_NEEDRELOGIN.equals(eMsg.getId())) {
			// A login-group error with any other id fails this test and falls through to the
			// subclass hook.
			throw new EXNeedReloginException(eMsg);
		} else {
			// If the hook returns without throwing, the generic exception below is thrown instead.
			throwApplServerException(eMsg);
		}
		// sollte nicht erreicht werden!
		throw new EXServerException(eMsg);
	}

	public abstract void throwApplServerException(EOException eException) throws EXServerException;
}
