/*
 * Lets the logged-in user change their own password. A notification on the
 * admin.change_login_password topic supplies the server ID, and the current user's data is
 * fetched. A password wizard is then shown again and again until the change succeeds, is canceled,
 * or fails with an error other than a permission error. The static sendPasswortChangeRequest
 * builds and sends the ChangePassword request, and CtrlAdminUsers reuses it for an administrator
 * changing any user's password.
 */
package de.welreren.psc.client.dialogs.admin;

import de.welreren.lib.util.INotificationBusListener;
import de.welreren.lib.util.Notification;
import de.welreren.lib.util.PasswordEncoder2;
import de.welreren.lib.xml.encoding.EOGenericMessage;
import de.welreren.psc.client.PSCClientServiceFacade;
import de.welreren.psc.client.communication.LoginCanceledException;
import de.welreren.psc.client.communication.ServerNotAvailableException;
import de.welreren.psc.client.communication.UnknownServerException;
import de.welreren.psc.shared.message.EOClientRequest;
import de.welreren.psc.shared.message.EOServerResponse;
import de.welreren.psc.shared.message.EOUser;
import de.welreren.psc.shared.message.EOUserAndGroupAndPermissions;
import de.welreren.psc.shared.serverexceptions.EXPermissionException;
import de.welreren.psc.shared.serverexceptions.EXServerException;

public class CtrlChangePassword implements INotificationBusListener {

    private final AdminDialogFactoryIF factory;
    /**
     * Taken from the latest notification and used for both the user-data lookup and the change
     * request.
     */
    private String serverID;

    public CtrlChangePassword(AdminDialogFactoryIF factory) {
        this.factory = factory;
    }

    public void construct() {
        PSCClientServiceFacade.getFacade().getNotificationBus().subscribeListener(
                this, "admin.change_login_password", null);
    }

    public void receiveNotification(Notification notification) {
        this.serverID = notification.getServerID();
        EOUserAndGroupAndPermissions user = null;
        try {
            // If the lookup fails, user stays null and no wizard opens.
            user = PSCClientServiceFacade.getFacade().getUserData(this.serverID, true);
        } catch (EXServerException e) {
            PSCClientServiceFacade.getFacade().showException(e, this.serverID);
        } catch (ServerNotAvailableException | LoginCanceledException e) {
            // nothing to do
        }
        if (user != null) {
            doChangePassword(user.getUser());
        }
    }

    /**
     * Callback for changing a users password on the server.
     * 
     * @param user
     *            the user which password has to be changed.
     */
    public void doChangePassword(EOUser user) {

        boolean invalidPassword = false;
        // Each pass opens a new wizard. Example: a wrong old password throws EXPermissionException
        // and sets invalidPassword, so the next pass opens mode 2; success, a cancel or any other
        // error ends the loop.
        do {
            ChangePasswordWizardIF wizard = factory.getChangePasswordWizard();
            // wizard mode 2 reports a rejected old password, mode 1 is the plain own password change
            wizard.invokeWizard(invalidPassword ? 2 : 1);
            String newPassword = wizard.getNewPassword();
            String oldPassword = wizard.getOldPassword();

            // Either password being null counts as a cancel.
            if ((newPassword == null) || (oldPassword == null)) {
                break;
            }

            try {
                sendPasswortChangeRequest(this.serverID, user.getUserName(), oldPassword,
                        newPassword);
                break;
            } catch (EXPermissionException e) {
                invalidPassword = true;
            } catch (EXServerException e) {
                PSCClientServiceFacade.getFacade().showException(e, this.serverID);
                break;
            } catch (ServerNotAvailableException e) {
                break;
            } catch (UnknownServerException e) {
                break;
            } catch (LoginCanceledException e) {
                break;
            }
        } while (true);

    }

    /**
     * Both passwords are encoded with PasswordEncoder2 before being added as message attributes,
     * and the server's response is returned to the caller.
     */
    public static EOServerResponse sendPasswortChangeRequest(String serverID, String userName,
            String oldPassword, String newPassword) throws ServerNotAvailableException,
            EXServerException, LoginCanceledException, UnknownServerException {
        EOGenericMessage data = new EOGenericMessage();
        data.setMsgID("changepasswd");
        data.addAttribute("username", userName);
        data.addAttribute("newPassword", PasswordEncoder2.encodePassword(newPassword));
        data.addAttribute("oldPassword2", PasswordEncoder2.encodePassword(oldPassword));

        EOClientRequest request = new EOClientRequest("User", "ChangePassword", data);
        return PSCClientServiceFacade.getFacade().sendRequest(serverID, request);
    }
}
