/*
 * Describes a permission holder through an ID, an integer type and a name.
 */
package de.welreren.psc.shared.message;

public interface IPermissionOwner {
	String getPermissionOwnerID();
	int getPermissionOwnerType();
	String getPermissionOwnerName();
}
