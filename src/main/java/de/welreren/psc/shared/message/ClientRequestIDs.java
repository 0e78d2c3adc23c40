/*
 * Defines the string constants that name client requests: each MSG_GROUP_ constant names a request
 * group, and the MSG_SUBID_ constants that follow it name the requests within that group.
 * EOClientRequest stores one group and one sub-ID as its reqGrp and reqSubID XML attributes, so
 * these values are what actually travels in a request. The interface holds only constants, so a
 * class can implement it to use them unqualified. Renaming a constant is local, but changing its
 * string value changes what is written to and compared against on the wire.
 */
package de.welreren.psc.shared.message;

/**
 * corresponds to message specification
 */
public interface ClientRequestIDs {

    /*
     *  group: User
     */
    public final static String MSG_GROUP_USER = "User";
    /**
     * Sub-IDs of the User group, covering login and logout, user records, passwords and group
     * membership in both directions (users to a group, a user to groups).
     */
    public final static String MSG_SUBID_LOGIN = "Login";
    public final static String MSG_SUBID_LOGIN_PHASE2 = "LoginPhase2";
    public final static String MSG_SUBID_LOGOUT = "Logout";
    public final static String MSG_SUBID_GET_ALL_USERS = "GetAllUsers";
    public final static String MSG_SUBID_ADD_USER = "AddUser";
    public final static String MSG_SUBID_DELETE_USER = "DelUser";
    public final static String MSG_SUBID_UPDATE_USERDATA = "UpdateUserData";
    public final static String MSG_SUBID_CHANGE_PASSWORD = "ChangePassword";
    public final static String MSG_SUBID_GET_USER_DETAILS = "GetUserDetails";
    public final static String MSG_SUBID_GET_GROUPS_OF_USER = "GetGroupsOfUser";
    public final static String MSG_SUBID_GET_ALL_GROUPS = "GetAllGroups";
    public final static String MSG_SUBID_ADD_GROUP = "AddGroup";
    public final static String MSG_SUBID_DELETE_GROUP = "DeleteGroup";
    public final static String MSG_SUBID_UPDATE_GROUP = "UpdateGroup";
    public final static String MSG_SUBID_ADD_USERS_TO_GROUP = "AddUsersToGroup";
    public final static String MSG_SUBID_REMOVE_USERS_FROM_GROUP = "RemoveUsersFromGroup";
    public final static String MSG_SUBID_ADD_USER_TO_GROUPS = "AddUserToGroups";
    public final static String MSG_SUBID_REMOVE_USER_FROM_GROUPS = "RemoveUserFromGroups";
    public final static String MSG_SUBID_GET_ALL_GROUPS_WITH_USERS = "GetAllGroupsWithUsers";
    public final static String MSG_SUBID_GET_ALL_USERS_WITH_GROUPS = "GetAllUsersWithGroups";


    /*
     * group: Notification
     */
    public final static String MSG_GROUP_NOTIFICATION = "Notification";
    /**
     * Sub-IDs of the Notification group.
     */
    public final static String MSG_SUBID_KEEP_ALIVE = "KeepAlive";
    public final static String MSG_SUBID_FETCH = "Fetch";
    public final static String MSG_SUBID_SUBSCRIBE = "Subscribe";
    public final static String MSG_SUBID_UNSUBSCRIBE = "Unsubscribe";
    public final static String MSG_SUBID_POST = "Post";

    /*
     * group: Dump
     */
    public final static String MSG_GROUP_DUMP = "Dump";
    /**
     * Sub-IDs of the Dump group; each value is a plain string, so the sub-ID is whatever the
     * right-hand side says, not the constant name.
     */
    public final static String MSG_SUBID_DUMP_SERVER = "DumpServer";
    public final static String MSG_SUBID_REQUEST_DUMP_UPLOAD = "MSG_SUBID_REQ_DUMP_UPLOAD";
    public final static String MSG_SUBID_RESTORE_SERVER = "RestoreServer";

    /**
     * Requests which allow to get or set configuration values of the server.
     */
    public final static String MSG_GROUP_CONFIGURATION = "Configuration";
    /**
     * Sub-IDs for reading and writing server configuration values.
     */
    public final static String MSG_SUBID_GET_CONFIGURATION = "GetConfiguration";
    public final static String MSG_SUBID_SET_CONFIGURATION = "SetConfiguration";

    /*
     * requests related to Eclipse client update management
     */
    public final static String MSG_GROUP_ECLIPSE_CLIENT_UPDATE = "update.client.eclipse";

	/**
	 * Sub-IDs in this group carry an "update." prefix in their value, unlike the plain names used
	 * by the User group.
	 */
	public final static String MSG_SUBID_GET_UPDATESITE_FILE_DOWNLOAD_TRANSFER_IDs =
			"update.GetUpdateSiteDownloadTransferIDs";
	public final static String MSG_SUBID_GET_UPDATECONTRAINTS_FILE_DOWNLOAD_TRANSFER_IDs = 
			"update.GetUpdateConstraintsDownloadTransferIDs";

    /*
     * client software configuration management
     */
    public final static String MSG_GROUP_CLIENT_SOFTWARE_CONFIGURATION_LOGGING = "softwareconfiguration.client";

    /**
     * Both values carry the "softwareconfiguration." prefix, matching the group value above.
     */
    public static final String MSG_SUBID_GET_CLIENTCONFIGINFO_UPLOAD_TRANSFER_ID = "softwareconfiguration.GetConfigInfoUploadTransferID";
    public static final String MSG_SUBID_ARCHIVE_CLIENTCONFIGINFO = "softwareconfiguration.ArchiveConfigInfo";
    
    /**
     * This sub-ID value has no prefix, unlike the two above it in the same block.
     */
    public static final String MSG_SUBID_GETLOGFILES_DOWNLOAD_IDS = "getLogfilesDownloadIDs"; 

    /**
     * Requests which allow to get or define permissions of users and groups.
     */
    public final static String MSG_GROUP_PERMISSION = "permission";
    /**
     * Permission sub-IDs use lower camel case values, like their group value "permission".
     */
    public final static String MSG_SUBID_GET_PERMISSION_OF_SUB_SET = "getPermissionOfSubSet";
    public final static String MSG_SUBID_ADD_PERMISSIONS = "addPermissions";
    public final static String MSG_SUBID_DELETE_PERMISSIONS = "deletePermissions";
    public final static String MSG_SUBID_UPDATE_PERMISSIONS = "updatePermissions";

    /*
     * additional parameters used inside a request.
     */
    public final static String MSG_PARAMETERROLE_ADDED = "added";
    /**
     * No group constant precedes these two; they are role values used inside a request's
     * parameters, not request sub-IDs.
     */
    public final static String MSG_PARAMETERROLE_REMOVED = "removed";
}
