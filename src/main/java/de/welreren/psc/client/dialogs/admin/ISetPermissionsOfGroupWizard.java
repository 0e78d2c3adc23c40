/*
 * Contract for a group permission wizard: construct it, invoke it for a result code, then read the
 * permissions to add and to delete.
 */
package de.welreren.psc.client.dialogs.admin;

import de.welreren.psc.client.model.PermissionListModel;
import de.welreren.psc.shared.message.EOGroup;

import java.util.List;

public interface ISetPermissionsOfGroupWizard {
    public void construct(EOGroup group, PermissionListModel permissionListModel);

    public int invokeWizard();

    public List getAddedPermissions();

    public List getDeletedPermissions();
}
