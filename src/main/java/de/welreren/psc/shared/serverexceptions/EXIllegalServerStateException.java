package de.welreren.psc.shared.serverexceptions;

import de.welreren.psc.shared.message.EOException;

public class EXIllegalServerStateException extends EXServerException {

    /**
     * This Exception will be thrown when the server is in a state where a used
     * operation is not supported yet.
     */
    public EXIllegalServerStateException(final String messageId, final String message) {
        super(ServerExceptionTypes.EXCEPTION_GROUP_SERVER_STATE, messageId, message);
    }

    public EXIllegalServerStateException(final String messageId, final String message, final Exception cause) {
        super(ServerExceptionTypes.EXCEPTION_GROUP_SERVER_STATE, messageId, message, cause);
    }

    /**
     * Group and id are taken from the received message, so they need not be the server state
     * group.
     */
    public EXIllegalServerStateException(final EOException ex) {
        super(ex);
    }
}
