/*
 * Holds three string constants that identify user directory types: single user, PSC server and
 * LDAP.
 */
package de.welreren.lib.clientserver;

public class UserRealmRepositoryTypes {

	public static final String DIRECTORYTYPE_SINGLEUSER = "Single-User"; //$NON-NLS-1$
	public static final String DIRECTORYTYPE_PSCSERVER = "PSC-Server"; //$NON-NLS-1$

	public static final String DIRECTORYTYPE_LDAP = "LDAP"; //$NON-NLS-1$


}
