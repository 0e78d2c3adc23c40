/*
 * Controls the user administration dialog of one server: it opens the dialog when an admin users
 * notification arrives, loads users, permissions and groups from the server into three list
 * models, and runs the add, delete, edit, password, permission and group wizards that the dialog
 * calls back into. construct subscribes the controller. receiveNotification then creates the
 * dialog and binds it to this controller, and setServer must follow so that serverID, userAdmin
 * and the models are filled before any callback runs. Each callback checks userAdmin, a writable
 * user realm, or both, sends User requests through the service facade, and then reloads or patches
 * the local models. Server errors are shown to the user, while server-not-available,
 * canceled-login and unknown-server failures are dropped without a message.
 */
package de.welreren.psc.client.dialogs.admin;

import com.velrevia.lib.eclipse.gui.EclipseSWTHelper;

import de.welreren.lib.util.INotificationBusListener;
import de.welreren.lib.util.Notification;
import de.welreren.lib.util.PasswordEncoder2;
import de.welreren.lib.xml.encoding.EOValue;
import de.welreren.psc.client.PSCClientServiceFacade;
import de.welreren.psc.client.ServerOperationsPermissionChecker;
import de.welreren.psc.client.communication.LoginCanceledException;
import de.welreren.psc.client.communication.ServerConnection;
import de.welreren.psc.client.communication.ServerNotAvailableException;
import de.welreren.psc.client.communication.UnknownServerException;
import de.welreren.psc.client.model.GroupListModel;
import de.welreren.psc.client.model.PermissionListModel;
import de.welreren.psc.client.model.User;
import de.welreren.psc.client.model.UserListModel;
import de.welreren.psc.client.model.UserWithGroups;
import de.welreren.psc.shared.PSCPermissionConstants;
import de.welreren.psc.shared.message.EOAddUserRequest;
import de.welreren.psc.shared.message.EOClientRequest;
import de.welreren.psc.shared.message.EOPermission;
import de.welreren.psc.shared.message.EOUser;
import de.welreren.psc.shared.serverexceptions.EXPermissionException;
import de.welreren.psc.shared.serverexceptions.EXServerException;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;

public class CtrlAdminUsers implements INotificationBusListener {

    /**
     * These models are final and are refilled in place by the doRetrieve methods, so the objects
     * handed to the dialog and the wizards see data reloaded later.
     */
    private final UserListModel userList = new UserListModel();
    private final PermissionListModel permissionListModel = new PermissionListModel();
    private final GroupListModel groupList = new GroupListModel();
    /**
     * Set only by setServer and used as the target of every request. Until then it is null, and
     * isUserRealmWritable returns false.
     */
    private String serverID;
    /**
     * Replaced on each notification. setServer and every wizard factory call use it, so it must be
     * set before them.
     */
    private DlgAdminUsersIF dialog;
    private final AdminDialogFactoryIF factory;

    /**
     * Holds the result of the single-argument admin check in setServer and stays false until then.
     * Before setServer succeeds, doAddUser, doDeleteUser, doEditUserData and doChangePassword only
     * show the privileges message, and doAssignPermissions does nothing.
     */
    boolean userAdmin = false;

    public CtrlAdminUsers(AdminDialogFactoryIF factory) {
        this.factory = factory;
    }
    
    /**
     * Notifications on the admin.adminusers topic reach receiveNotification only after this
     * subscription.
     */
    public void construct() {
        PSCClientServiceFacade.getFacade().getNotificationBus().subscribeListener(
                this, "admin.adminusers", null);
    }

    /**
     * The notification's content is not read. A fresh dialog is bound to this controller first and
     * only then shown, and setServer later relies on the dialog stored here.
     */
    public void receiveNotification(Notification notification) {
        this.dialog = factory.getUserAdminDialog();
        this.dialog.construct(this);
        this.dialog.show();
    }

    /**
     * This method initializes this controller class.
     * 
     * @param server
     *            the server to retrieve the user data from.
     * @throws LoginCanceledException
     * @throws ServerNotAvailableException
     * @throws UnknownServerException
     * @throws EXServerException
     */
    public void setServer(ServerConnection server) throws ServerNotAvailableException,
            EXServerException, LoginCanceledException, UnknownServerException {
        // The first check passes true as an extra argument and only decides whether anything is
        // loaded. Without permission, a message is shown and neither serverID, the models nor the
        // dialog change.
        boolean hasPermissionToAdminUsers = false;
        hasPermissionToAdminUsers = ServerOperationsPermissionChecker.isAdminUser(server
                .getServerID(), true);

        if (!hasPermissionToAdminUsers) {
            showInsufficentPrivilegesMessage();
        } else {
            this.serverID = server.getServerID();
            // A null server ID skips all loading, and the dialog never receives its second
            // construct call.
            if (this.serverID != null) {
                // Users are loaded first, then userAdmin is stored, then permissions are loaded,
                // so the second construct call gets all of them filled.
                doRetrieveUserList();

                // check admin permission and open dialog

                this.userAdmin = ServerOperationsPermissionChecker.isAdminUser(this.serverID);

                doRetrievePermissionList();

                // The second construct phase hands the loaded models and the admin flag to the
                // dialog created in receiveNotification.
                this.dialog.construct(this.serverID, this.userList, this.userAdmin,
                        this.permissionListModel);
            }
        }
    }

    /**
     * Check if user realms can be write to (i.e. the repository type is
     * "PSC-Server").
     * 
     * @return <code>true</code> if users and groups can be changed,
     *         <code>false</code> otherwise.
     */
    public boolean isUserRealmWritable() {
        boolean writeable = false;
        if (this.serverID != null) {
            // The repository type is asked from the facade on each call and not cached, so every
            // callback sees the current value.
            String userRealmRepositoryType = PSCClientServiceFacade.getFacade()
                    .getUserRealmRepositoryType(this.serverID);
            if ("PSC-Server".equals(userRealmRepositoryType)) {
                writeable = true;
            }
        }
        return writeable;
    }

    /**
     * Refreshes the user list
     */
    public void doRefresh() {
        // Only server-side errors are reported. The other three failures are swallowed, so a
        // refresh can fail silently.
        try {
            doRetrieveUserList();
        } catch (EXServerException e) {
            PSCClientServiceFacade.getFacade().showException(e, this.serverID);
        } catch (ServerNotAvailableException | LoginCanceledException | UnknownServerException e) {
            // nothing to do
        }
    }

    /**
     * Callback for adding a user.
     * 
     * @return the new user, or <code>null</code> when the user cancelled the
     *         dialog
     */
    public User doAddUser() {

        UserWithGroups newUser = null;
        // Both the admin flag and a writable realm are required. Otherwise only the privileges
        // message is shown and null is returned.
        if (this.userAdmin && isUserRealmWritable()) {
            try {
                // Permissions and groups are reloaded before the wizard opens so it offers the
                // server's current state. The names already in the user list are passed along with
                // them.
                doRetrievePermissionList();
                doRetrieveGroupList();

                String names[] = this.userList.getUserNames();
                NewUserDataWizardIF wizard = factory
                        .getNewUserWizard(this.dialog);
                wizard.construct(Messages.getString("CtrlAdminUsers.New_User_1"), //$NON-NLS-1$
                        this.groupList, true, names, this.permissionListModel);
                // Any result other than Window.OK leaves newUser null and calls neither
                // commitChanges nor discardChanges on the permission model.
                int result = wizard.invokeWizard();

                if (result == Window.OK) {
                    // gather the information about the new user
                    newUser = wizard.getNewUser();
                    if (newUser != null) {
                        // send the new information to server
                        EOAddUserRequest requestData = new EOAddUserRequest();
                        requestData.setUser(newUser.getEOMUser());
                        requestData.setPasswd(PasswordEncoder2
                                .encodePassword(wizard.getUserPassword()));
                        EOClientRequest request = new EOClientRequest("User", "AddUser", requestData);
                        PSCClientServiceFacade.getFacade().sendRequest(this.serverID, request);

                        request = new EOClientRequest("User", "AddUserToGroups", newUser
                                .getEOMUserAndGroups());
                        PSCClientServiceFacade.getFacade().sendRequest(this.serverID, request);

                        // After the reload, the wizard's object is swapped for the entry in
                        // userList with the same user name, so the caller gets the instance the
                        // list holds. If no name matches, the wizard's object is returned. The
                        // cast assumes the list holds UserWithGroups entries.
                        doRetrieveUserList();
                        for (int c = 0; c < this.userList.getSize(); c++) {
                            User user = this.userList.getElement(c);
                            if (user.getUserName().equals(newUser.getUserName())) {
                                newUser = (UserWithGroups) user;
                                break;
                            }
                        }

                        // Permission edits from the wizard are applied to the shared model and
                        // committed only after both user requests returned without throwing.
                        List addedPermissions = wizard.getAddedPermissions();
                        if (addedPermissions != null) {
                            for (int i = 0; i < addedPermissions.size(); i++) {
                                EOPermission addedPermission = (EOPermission) addedPermissions
                                        .get(i);
                                this.permissionListModel.addPermission(addedPermission);
                            }
                        }
                        List deletedPermissions = wizard.getDeletedPermissions();
                        if (deletedPermissions != null) {
                            for (int i = 0; i < deletedPermissions.size(); i++) {
                                EOPermission deletedPermission = (EOPermission) deletedPermissions
                                        .get(i);
                                this.permissionListModel.deletePermission(deletedPermission);
                            }
                        }
                        this.permissionListModel.commitChanges();
                    } else {
                        // The wizard returned OK without a user, so pending permission edits are
                        // dropped.
                        this.permissionListModel.discardChanges();
                    }
                }
            } catch (EXServerException e) {
                PSCClientServiceFacade.getFacade().showException(e, this.serverID);
            } catch (ServerNotAvailableException | UnknownServerException | LoginCanceledException e) {
                // nothing to do
            }
        } else {
            showInsufficentPrivilegesMessage();
        }
        return newUser;
    }

    /**
     * Callback for deleting a user.
     * 
     * @param user
     *            the user to delete
     */
    public void doDeleteUser(User user) {

        if (this.userAdmin && isUserRealmWritable()) {
            // The request carries only the user name.
            EOClientRequest request = new EOClientRequest("User", "DelUser", new EOValue(user
                    .getUserName()));

            try {
                PSCClientServiceFacade.getFacade().sendRequest(this.serverID, request);
                // The local list is patched instead of reloaded. This runs only after sendRequest
                // returned normally, so a failed delete leaves the user listed.
                this.userList.removeElement(user);
                 
                // Every permission the model holds for the deleted name is removed, and then the
                // model's changes are committed.
                List deletedPermissions = this.permissionListModel.getPermissionsOfUser(user.getUserName());
                if (deletedPermissions != null) {
                    for (int i = 0; i < deletedPermissions.size(); i++) {
                        EOPermission deletedPermission = (EOPermission) deletedPermissions
                                .get(i);
                        this.permissionListModel.deletePermission(deletedPermission);
                    }
                }
                this.permissionListModel.commitChanges();
            } catch (EXServerException e) {
                PSCClientServiceFacade.getFacade().showException(e, this.serverID);
            } catch (ServerNotAvailableException | UnknownServerException | LoginCanceledException e) {
                // nothing to do
            }
        } else {
            showInsufficentPrivilegesMessage();
        }
    }

    /**
     * Callback for editing a users login data.<br>
     * Only the user name, display name, description and email may be edited
     * here.
     * 
     * @param user
     *            the user to edit
     * @return the changed user
     */
    public User doEditUserData(User user) {

        if (this.userAdmin && isUserRealmWritable()) {
            EditUserDataWizardIF wizard = factory
                    .getEditUserWizard(this.dialog);
            wizard.construct(user);
            // The wizard's return value is not read. A null result means nothing is sent.
            wizard.invokeWizard();

            User editedUser = wizard.getResult();
            if (editedUser != null) {
                // the user data was changed, so the changes must be send to
                // the server.
                EOClientRequest request = new EOClientRequest("User", "UpdateUserData", editedUser
                        .getEOMUser());

                try {
                    PSCClientServiceFacade.getFacade().sendRequest(this.serverID, request);
                    // After the reload, the fields are copied into the caller's object so that the
                    // caller's reference shows the new data. The object that was passed in is
                    // returned in every case, including refusal and failure.
                    doRetrieveUserList();
                    user.setUserName(editedUser.getUserName());
                    user.setDisplayName(editedUser.getDisplayName());
                    user.setDescription(editedUser.getDescription());
                    user.setEmail(editedUser.getEMail());
                } catch (EXServerException e) {
                    PSCClientServiceFacade.getFacade().showException(e, this.serverID);
                } catch (ServerNotAvailableException | UnknownServerException | LoginCanceledException e) {
                    // nothing to do
                }
            }
        } else {
            showInsufficentPrivilegesMessage();
        }
        return user;
    }

    /**
     * Callback for changing a users password on the server
     * 
     * @param user
     *            the user whose password is to change
     */
    public void doChangePassword(User user) {

        if (this.userAdmin && isUserRealmWritable()) {
            ChangePasswordWizardIF wizard = factory
                    .getChangePasswordWizard(this.dialog);

            boolean checkOldPassword = false;
            try {
                // Old-password checking is on only when the logged-in user edits their own
                // account, compared by user name.
                EOUser currentUser = PSCClientServiceFacade.getFacade().getUserData(this.serverID)
                        .getUser();
                checkOldPassword = currentUser.getUserName().equals(user.getUserName());
                // wizard mode 1 asks for the old password, mode 3 does not
                wizard.invokeWizard(checkOldPassword ? 1 : 3);
                String password = wizard.getNewPassword();
                String oldPassword = wizard.getOldPassword();
                // A null new password is treated as a cancel and nothing is sent. For another
                // user's account, an empty string is sent in place of the old password.
                if (password != null) {
                    CtrlChangePassword.sendPasswortChangeRequest(this.serverID, user.getUserName(),
                            checkOldPassword ? oldPassword : "", password);
                }
            } catch (EXPermissionException epe) {
                // A permission error gets its own error dialog. Its text mentions a possibly wrong
                // old password only when the old password was asked for.
                MessageDialog mDialog = new MessageDialog(EclipseSWTHelper.getShell(),
                        Messages.getString("CtrlAdminUsers.ChangePassword.Error.NoPermission.Title"),//$NON-NLS-1$
                        null, // accept the default window icon
                        checkOldPassword ? Messages.getString("CtrlAdminUsers.ChangePassword.Error.NoPermissionOrIncorrectOldPassword.Message")//$NON-NLS-1$
                                : Messages.getString("CtrlAdminUsers.ChangePassword.Error.NoPermission.Message"),//$NON-NLS-1$ 
                        MessageDialog.ERROR, new String[] { IDialogConstants.OK_LABEL }, 0);
                mDialog.open();
            } catch (EXServerException e) {
                PSCClientServiceFacade.getFacade().showException(e, this.serverID);
            } catch (ServerNotAvailableException | UnknownServerException | LoginCanceledException e) {
                // nothing to do
            }
        } else {
            showInsufficentPrivilegesMessage();
        }
    }

    public void doAssignPermissions(UserWithGroups user) {
        try {
            // Unlike the other callbacks, there is no realm check and no privileges message here:
            // without userAdmin, the method does nothing.
            if (this.userAdmin) {
                ISetPermissionsOfUserWizard wizard = factory
                        .getSetPermissionsOfUserWizard(this.dialog);
                wizard.construct(user.getEOMUser(), this.permissionListModel);
                int result = wizard.invokeWizard();
                if (result == Window.OK) {
                    // get the list of permissions to add
                    List addedPermissions = wizard.getAddedPermissions();
                    if (addedPermissions != null) {
                        for (int i = 0; i < addedPermissions.size(); i++) {
                            EOPermission addedPermission = (EOPermission) addedPermissions.get(i);
                            this.permissionListModel.addPermission(addedPermission);
                        }
                    }

                    // get the list of permissions to delete
                    List deletedPermissions = wizard.getDeletedPermissions();
                    if (deletedPermissions != null) {
                        for (int i = 0; i < deletedPermissions.size(); i++) {
                            EOPermission deletedPermission = (EOPermission) deletedPermissions
                                    .get(i);
                            // Mandatory permissions are never removed, even if the wizard lists
                            // them for deletion. Additions are applied without such a check.
                            if (!PSCPermissionConstants.isMandatoryPermission(deletedPermission)) {
                                this.permissionListModel.deletePermission(deletedPermission);
                            }
                        }
                    }
                    // A Window.OK result commits the added and deleted permissions. Any other
                    // wizard result discards them.
                    this.permissionListModel.commitChanges();
                } else {
                    this.permissionListModel.discardChanges();
                }
            }
        } catch (EXServerException e) {
            PSCClientServiceFacade.getFacade().showException(e, this.serverID);
        } catch (ServerNotAvailableException | UnknownServerException | LoginCanceledException e) {
            // nothing to do
        }
    }

    /**
     * Callback for editing a users group membership.
     * 
     * @param user
     *            the user to edit
     */
    public void doAssignGroups(UserWithGroups user) {

        // Only realm writability is checked here, not userAdmin.
        if (isUserRealmWritable()) {
            try {
                doRetrieveGroupList();

                // Groups before the wizard
                List oldGroups = user.getGroups();

                AssignGroupsToUserWizardIF wizard = factory
                        .getAssignGroupsToUserWizard(this.dialog);
                wizard.construct(user, this.groupList);
                wizard.invokeWizard();

                UserWithGroups editedUser = wizard.getResult();

                if (editedUser != null) {
                    // the group memberships of the users were modified, so the
                    // changes may be send to the server.
                    List newGroups = editedUser.getGroups();

                    List addedGroups = new ArrayList();
                    List removedGroups = new ArrayList();

                    // Set differences are computed by equals: removedGroups holds groups that are
                    // in the old list but not the new one, and addedGroups the reverse. Example:
                    // old [a, b] and new [b, c] give removed [a] and added [c], so b appears in
                    // neither request.
                    for (int i = 0; i < oldGroups.size(); i++) {
                        if (!newGroups.contains(oldGroups.get(i))) {
                            removedGroups.add(oldGroups.get(i));
                        }
                    }

                    for (int i = 0; i < newGroups.size(); i++) {
                        if (!oldGroups.contains(newGroups.get(i))) {
                            addedGroups.add(newGroups.get(i));
                        }
                    }

                    // editedUser is reused as a carrier: its groups are set to the added list for
                    // AddUserToGroups and then to the removed list for RemoveUserFromGroups. Each
                    // setGroups must therefore come before its own getEOMUserAndGroups call. Both
                    // requests are sent even when a list is empty.
                    editedUser.setGroups(addedGroups);
                    EOClientRequest request = new EOClientRequest("User", "AddUserToGroups", editedUser
                            .getEOMUserAndGroups());
                    PSCClientServiceFacade.getFacade().sendRequest(this.serverID, request);

                    editedUser.setGroups(removedGroups);
                    request = new EOClientRequest("User", "RemoveUserFromGroups", editedUser.getEOMUserAndGroups());
                    PSCClientServiceFacade.getFacade().sendRequest(this.serverID, request);

                    doRetrieveUserList();
                    // editedUser now holds only the removed groups, so the caller's object is
                    // given the full new list instead.
                    user.setGroups(newGroups);
                }
            } catch (EXServerException e) {
                PSCClientServiceFacade.getFacade().showException(e, this.serverID);
            } catch (ServerNotAvailableException | UnknownServerException | LoginCanceledException e) {
                // nothing to do
            }
        } else {
            showInsufficentPrivilegesMessage();
        }
    }

    /**
     * All three loaders target serverID and so need setServer to have set it.
     */
    private void doRetrieveUserList() throws ServerNotAvailableException, EXServerException,
            LoginCanceledException, UnknownServerException {
        this.userList.loadUsersWithGroupsFromServer(this.serverID);
    }

    private void doRetrievePermissionList() throws ServerNotAvailableException, EXServerException,
            LoginCanceledException, UnknownServerException {
        this.permissionListModel.loadPermissionsFromServer(this.serverID);
    }

    private void doRetrieveGroupList() throws ServerNotAvailableException, EXServerException,
            LoginCanceledException, UnknownServerException {

        this.groupList.loadGroupsFromServer(this.serverID);
    }

    /**
     * Two localized strings are joined directly. When this is reached from setServer on a first
     * call, serverID is still null.
     */
    private void showInsufficentPrivilegesMessage() {
        PSCClientServiceFacade.getFacade().showInfoMessage(
                Messages.getString("CtrlAdminUsers.You_are_not_permitted_for_that_action_!__2") //$NON-NLS-1$ 
                + Messages.getString("CtrlAdminUsers.You_must_have_user_administration_permission._3"), //$NON-NLS-1$
                this.serverID);
    }

}
