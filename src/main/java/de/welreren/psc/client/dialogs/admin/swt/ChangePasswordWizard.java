/*
 * Runs a one-page wizard that collects a new password and, depending on a request mode, the old
 * one. invokeWizard stores the mode before opening the dialog, so that addPages can pass it to the
 * page's constructor. performFinish copies both passwords out of the page, and the two getters
 * return them afterwards.
 */
package de.welreren.psc.client.dialogs.admin.swt;

import de.welreren.psc.client.dialogs.admin.ChangePasswordWizardIF;

import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;

public class ChangePasswordWizard extends Wizard implements
        ChangePasswordWizardIF {

    // the Wizard's main dialog
    private WizardDialog dialog = null;

    // wizard pages
    private ChangeUserPasswdPage userPasswdPage;

    // the password data
    private String newUserPassword = null;

    private String oldUserPassword = null;

    /**
     * One of the ChangeUserPasswdPage constants; the page hides the old-password field for
     * DONT_REQUEST_OLD_PASSWORD and starts with an error shown for REQUEST_OLD_PASSWORD_AGAIN.
     */
    private int oldPasswordRequestMode;

    private static final String USER_PASSWD_PAGE_ID = "userpassword";

    public ChangePasswordWizard() {
        super();
    }

    /**
     * Major method from IWizard
     */
    public void addPages() {

        setWindowTitle(Messages.getString("ChangePasswordWizard.Change_password_of_the_user_2")); //$NON-NLS-1$

        userPasswdPage = new ChangeUserPasswdPage(USER_PASSWD_PAGE_ID,
                oldPasswordRequestMode);
        userPasswdPage.setTitle(Messages.getString("ChangePasswordWizard.Insert_new_password_3")); //$NON-NLS-1$
        addPage(userPasswdPage);
    }

    /**
     * Major method from IWizard
     */
    public boolean performFinish() {
        // A JFace wizard only finishes when its pages are complete, and this page becomes complete
        // only after both new-password fields match.
        newUserPassword = userPasswdPage.getNewPassword();
        oldUserPassword = userPasswdPage.getOldPassword();

        return true;
    }

    public void setDialog(WizardDialog theDialog) {
        dialog = theDialog;
    }

    /* --------------- Override Members for the ChangePasswordWizardIF ------------- */

    public void invokeWizard(int oldPasswordRequestMode) {
        // Set before open, because opening builds the page through addPages and the page keeps the
        // mode fixed from its constructor.
        this.oldPasswordRequestMode = oldPasswordRequestMode;
        dialog.open();
    }

    /**
     * Null until performFinish has run, for example when the dialog was cancelled.
     */
    public String getNewPassword() {
        return newUserPassword;
    }

    public String getOldPassword() {
        return oldUserPassword;
    }

}
