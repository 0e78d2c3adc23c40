/*
 * Contract for a user creation wizard: after invokeWizard returns Window.OK, CtrlAdminUsers reads
 * the new user, the plain password (which it then encodes) and the permission lists.
 */
package de.welreren.psc.client.dialogs.admin;

import de.welreren.psc.client.model.GroupListModel;
import de.welreren.psc.client.model.PermissionListModel;
import de.welreren.psc.client.model.UserWithGroups;

import java.util.List;

public interface NewUserDataWizardIF {
    /**
     * CtrlAdminUsers passes the names currently in its user list as userNames, and true for
     * addDefaultGroup.
     */
    void construct(String wizardName, GroupListModel groupList, boolean addDefaultGroup, String[] userNames, PermissionListModel permissionListModel);

    int invokeWizard();

    UserWithGroups getNewUser();

    String getUserPassword();

    List getAddedPermissions();

    List getDeletedPermissions();
}
