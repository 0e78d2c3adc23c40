/*
 * Base for permission kinds identified by a subset type. It tests whether a permission has that
 * type and creates new permissions carrying a fresh unique ID, the template's type and a given
 * subset UID.
 */
package de.welreren.psc.shared;

import com.velrevia.lib.UUIDGenerator;

import de.welreren.psc.shared.message.EOPermission;

public abstract class PermissionTemplate {

	private final String subSetType;
	
	public PermissionTemplate(final String subSetType) {
		super();
		this.subSetType = subSetType;
	}

	public String getSubSetType() {
		return this.subSetType;
	}

	public boolean isOfTemplate(final EOPermission permission) {
		// The permission's subset type must be non-null, or this throws.
		return permission.getSubSetType().equals(this.getSubSetType());
	}
	
	public EOPermission createPermission(final String subSetUID) {
		final EOPermission permission = new EOPermission();
		permission.setPermissionUID(UUIDGenerator.getUniqueID());
		permission.setSubSetType(this.getSubSetType());
		permission.setSubSetUID(subSetUID);
		
		return permission;
	}
}
