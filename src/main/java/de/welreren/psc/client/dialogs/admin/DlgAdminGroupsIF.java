/*
 * Contract for the group administration dialog: it is bound to its controller first and later
 * filled with server data and the admin flag.
 */
package de.welreren.psc.client.dialogs.admin;

import de.welreren.psc.client.model.GroupListModel;
import de.welreren.psc.client.model.PermissionListModel;

public interface DlgAdminGroupsIF {
    void construct(CtrlAdminGroups controler);

    void show();
    
    void construct(String serverID, GroupListModel groupList, boolean userAdmin, PermissionListModel permissionListModel);
}
