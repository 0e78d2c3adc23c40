/*
 * Contract for a group creation wizard: construct it with a title, the user model, the existing
 * group names and the permission model, invoke it for a result code, then read the new group and
 * the permission changes.
 */
package de.welreren.psc.client.dialogs.admin;

import de.welreren.psc.client.model.GroupWithUsers;
import de.welreren.psc.client.model.PermissionListModel;
import de.welreren.psc.client.model.UserListModel;

import java.util.List;

public interface NewGroupWizardIF {
    void construct(String wizardName, UserListModel userList, String[] groupNames, PermissionListModel permissionListModel);

    int invokeWizard();

    GroupWithUsers getNewGroup();

    List getAddedPermissions();

    List getDeletedPermissions();
}
