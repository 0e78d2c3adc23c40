/*
 * Defines the group and id strings that server errors carry; the group picks the exception class
 * the decoder throws, and for the login group the id narrows that choice further.
 */
package de.welreren.psc.shared.serverexceptions;

public interface ServerExceptionTypes {
	/**
	 * Group strings are matched by exact string equality, so each value must match the received
	 * group letter for letter, including case.
	 */
	public static final String EXCEPTION_GROUP_UNKNOWN = "UnknownException";
	public static final String EXCEPTION_GROUP_SERIOUS_ERROR = "SeriousErrorException";
	public static final String EXCEPTION_GROUP_MESSAGE = "MessageException";
	public static final String EXCEPTION_GROUP_SETUP = "ServerSetupException";
	public static final String EXCEPTION_GROUP_LOGIN = "ServerLoginException";
	/**
	 * Unlike most of its neighbours this value has no Exception suffix; the decoder compares it
	 * exactly as written.
	 */
	public static final String EXCEPTION_GROUP_PRIVILEGES = "Privileges";
	public static final String EXCEPTION_GROUP_NOT_FOUND = "NotFoundException";
	public static final String EXCEPTION_GROUP_TRANSFER = "TransferException";
	public static final String EXCEPTION_GROUP_SERVER_STATE = "IllegalServerState";
	public static final String EXCEPTION_GROUP_IO_ERROR = "IOError";

	/**
	 * This id has the same text as the unknown group, which does not clash where group and id are
	 * checked in separate fields, as the decoder does.
	 */
	public static final String EXCEPTION_ID_UNKNOWN = "UnknownException";
	public static final String EXCEPTION_ID_EXCEPTION = "Exception";
	public static final String EXCEPTION_ID_IO = "InputOutputException";
	public static final String EXCEPTION_ID_INVALIDXML = "InvalidXMLException";
	public static final String EXCEPTION_ID_INVALIDORINCOMPLETEDUMPFILE = "InvalidOrIncompleteDumpFile";
	public static final String EXCEPTION_ID_INVALIDREQUEST = "InvalidRequestException";
	public static final String EXCEPTION_ID_INVALIDDUMPFORMATVERSION = "InvalidDumpFormatVersion";
	public static final String EXCEPTION_ID_BADREQUESTHANDLER = "BadRequestHandlerException";
	public static final String EXCEPTION_ID_DBTIMEOUT = "DBTimeOutException";
	/**
	 * The only id the decoder checks: together with the login group it selects the relogin
	 * exception.
	 */
	public static final String EXCEPTION_ID_NEEDRELOGIN = "NeedReloginException";
	public static final String EXCEPTION_ID_ALREADY_LOGGED_IN = "AlreadyLoggedIn";
	public static final String EXCEPTION_ID_INSUFFICIENT_PRIVILEGES = "InsufficientPrivileges";
	public static final String EXCEPTION_ID_FORBIDDEN_MODIFICATION = "ForbiddenModification";
	
	public static final String EXCEPTION_ID_TRANSFER_FAILURE = "TransferFailure";
	public static final String EXCEPTION_ID_INVALID_TRANSFER_ID = "InvalidTransferID";
	
	public static final String EXCEPTION_ID_INVALID_PRIVILEGE = "InvalidPrivilege";
	
    public static final String EXCEPTION_ID_NO_CONFIG_FILE = "NoConfigFile";

    public static final String EXCEPTION_ID_NO_DB = "NoDatabase";
    public static final String EXCEPTION_ID_DATABASE = "DatabaseError";
}
