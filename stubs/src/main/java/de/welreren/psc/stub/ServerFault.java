// Stand-in for the PSC server, which cannot be had. This file: the application errors the stand-in
// answers with; each becomes an Exception element (group, id, description) in the ServerResponse.
package de.welreren.psc.stub;

import de.welreren.psc.shared.message.EOException;
import de.welreren.psc.shared.serverexceptions.ServerExceptionTypes;

/**
 * An application error of a request, sent to the client as {@link EOException} with the group and id of
 * {@link ServerExceptionTypes}.
 */
class ServerFault extends Exception {

	private static final long serialVersionUID = 1L;

	private final String group;
	private final String id;

	ServerFault(final String group, final String id, final String description) {
		super(description);
		this.group = group;
		this.id = id;
	}

	EOException toEO() {
		return new EOException(this.group, this.id, getMessage());
	}

	/** The request parameter as the expected type; else an invalid request. */
	static <T> T expect(final Object parameter, final Class<T> type) throws ServerFault {
		if (!type.isInstance(parameter)) {
			throw invalidRequest("A parameter of type " + type.getSimpleName() + " is expected.");
		}
		return type.cast(parameter);
	}

	static ServerFault invalidRequest(final String description) {
		return new ServerFault(ServerExceptionTypes.EXCEPTION_GROUP_MESSAGE, ServerExceptionTypes.EXCEPTION_ID_INVALIDREQUEST, description);
	}

	static ServerFault insufficientPrivileges(final String description) {
		return new ServerFault(ServerExceptionTypes.EXCEPTION_GROUP_PRIVILEGES, ServerExceptionTypes.EXCEPTION_ID_INSUFFICIENT_PRIVILEGES, description);
	}

	static ServerFault forbiddenModification(final String description) {
		return new ServerFault(ServerExceptionTypes.EXCEPTION_GROUP_PRIVILEGES, ServerExceptionTypes.EXCEPTION_ID_FORBIDDEN_MODIFICATION, description);
	}

	static ServerFault invalidTransferID(final String transferID) {
		return new ServerFault(ServerExceptionTypes.EXCEPTION_GROUP_TRANSFER, ServerExceptionTypes.EXCEPTION_ID_INVALID_TRANSFER_ID, "Unknown transfer id " + transferID);
	}

	static ServerFault needRelogin() {
		return new ServerFault(ServerExceptionTypes.EXCEPTION_GROUP_LOGIN, ServerExceptionTypes.EXCEPTION_ID_NEEDRELOGIN, "No valid session, please log in again.");
	}
}
