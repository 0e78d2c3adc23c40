package de.welreren.psc.client;

import de.welreren.psc.client.communication.LoginCanceledException;
import de.welreren.psc.client.communication.ServerNotAvailableException;
import de.welreren.psc.shared.PSCPermissionConstants;
import de.welreren.psc.shared.message.EOPermission;
import de.welreren.psc.shared.message.EOUserAndGroupAndPermissions;
import de.welreren.psc.shared.serverexceptions.EXServerException;

/**
 * Tells whether the user logged in to a server holds the server administration permission.
 */
public class ServerOperationsPermissionChecker {

	private ServerOperationsPermissionChecker() {
	}

	/**
	 * Judges from the user data of the current login; {@code false} if the server is not connected.
	 */
	public static boolean isAdminUser(final String serverID) {
		return hasAdminPermission(PSCClientServiceFacade.getFacade().getUserData(serverID));
	}

	/**
	 * Judges from the user data of the current login, logging in first if {@code forceLogin} is set
	 * and the server is not connected.
	 */
	public static boolean isAdminUser(final String serverID, final boolean forceLogin)
			throws ServerNotAvailableException, EXServerException, LoginCanceledException {
		return hasAdminPermission(PSCClientServiceFacade.getFacade().getUserData(serverID, forceLogin));
	}

	private static boolean hasAdminPermission(final EOUserAndGroupAndPermissions userData) {
		if (userData == null) {
			return false;
		}
		for (final EOPermission permission : userData.getAllPermissions()) {
			if (PSCPermissionConstants.SUB_SET_UID_SERVER.equals(permission.getSubSetUID())
					&& PSCPermissionConstants.OPERATION_ADMIN.equals(permission.getOperation())
					&& PSCPermissionConstants.OPERAND_TYPE_ADMIN.equals(permission.getOperandType())) {
				return true;
			}
		}
		return false;
	}
}
