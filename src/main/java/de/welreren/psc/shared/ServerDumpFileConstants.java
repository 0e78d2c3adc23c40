package de.welreren.psc.shared;

/**
 * Constants of the server dump file.  
 */
public interface ServerDumpFileConstants {
	/**
	 * Name of the file containing the version numbers of the data files 
	 * that are part of the dump file. 
	 */
	public static final String VERSIONS_FILE_NAME = "versions.xml";  //$NON-NLS-1$

	/** 
	 * Identifier of the file type that this dumpfile currently holds.
	 */
	public static final String FILE_TYPE = "psc.server-dump"; //$NON-NLS-1$

	/**
	 * Key to be used in the version file to store the PSC data version
	 */
	public static final String KEY_PSC_DATA_VESRION = "com.velrevia.psc";  				//	do NOT change it here to e.g.com.velrevia.cockpit.PSCData //$NON-NLS-1$
	
	/**
	 * These file names and the version key are kept unchanged, so files written under them are
	 * still found.
	 */
	public static final String USER_DATA_DUMP_FILE_NAME 	= "pscUserTable.xml";			//	do NOT change it here to e.g.com.velrevia.cockpit.PSCData.UserTable.xml //$NON-NLS-1$
	public static final String GROUP_DUMP_FILE_NAME 		= "pscGroupTable.xml";			//	do NOT change it here to e.g.com.velrevia.cockpit.PSCData.GroupTable.xml //$NON-NLS-1$
	public static final String USER_GROUP_DUMP_FILE_NAME 	= "pscUserGroupTable.xml";		//	do NOT change it here to e.g.com.velrevia.cockpit.PSCData.UserGroupTable.xml //$NON-NLS-1$
	public static final String PERMISSION_DUMP_FILE_NAME 	= "pscPermissionTable.xml";		//	do NOT change it here to e.g.com.velrevia.cockpit.PSCData.PermissionTable.xml //$NON-NLS-1$
}
