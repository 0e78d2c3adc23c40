/*
 * Callback that receives the affected permission each time a permission is added or removed.
 */
package de.welreren.psc.shared;

import de.welreren.psc.shared.message.EOPermission;

public interface IPermissionsChangeListener {
	
	public void permissionAdded(EOPermission permission);
	public void permissionsRemoved(EOPermission permission);

}
