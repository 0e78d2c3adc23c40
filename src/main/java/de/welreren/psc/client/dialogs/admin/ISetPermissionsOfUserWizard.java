/*
 * Contract for a user permission wizard: CtrlAdminUsers applies the added and deleted lists only
 * when invokeWizard returns Window.OK.
 */
package de.welreren.psc.client.dialogs.admin;

import de.welreren.psc.client.model.PermissionListModel;
import de.welreren.psc.shared.message.EOUser;

import java.util.List;

public interface ISetPermissionsOfUserWizard {
    public void construct(EOUser user, PermissionListModel permissionListModel);

    public int invokeWizard();

    public List getAddedPermissions();

    public List getDeletedPermissions();
}
