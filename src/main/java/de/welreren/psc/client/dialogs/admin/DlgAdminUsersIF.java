/*
 * Contract for the user administration dialog: CtrlAdminUsers binds itself and shows the dialog,
 * then supplies the loaded models in setServer.
 */
package de.welreren.psc.client.dialogs.admin;

import de.welreren.psc.client.model.PermissionListModel;
import de.welreren.psc.client.model.UserListModel;

public interface DlgAdminUsersIF {
    void construct(CtrlAdminUsers controler);

    void construct(String serverID, UserListModel userList, boolean userAdmin,
            PermissionListModel permissionListModel);

    void show();
}
