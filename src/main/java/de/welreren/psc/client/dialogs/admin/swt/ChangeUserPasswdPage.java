/*
 * Builds a wizard page around a password panel and checks the new password as it is typed. The
 * request mode, fixed at construction, decides whether the panel shows an old-password field and
 * whether the page opens with an error message. Every text change runs modifyText, which checks
 * the entered values in order and sets the message and the page-complete flag. The wizard reads
 * the two passwords through the protected getters.
 */
package de.welreren.psc.client.dialogs.admin.swt;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class ChangeUserPasswdPage extends WizardPage implements ModifyListener {

    /**
     * The three request-mode values passed in by ChangePasswordWizard; only
     * DONT_REQUEST_OLD_PASSWORD and REQUEST_OLD_PASSWORD_AGAIN are tested by name in this class.
     */
    public static final int REQUEST_OLD_PASSWORD = 1;

    public static final int REQUEST_OLD_PASSWORD_AGAIN = 2;

    public static final int DONT_REQUEST_OLD_PASSWORD = 3;

    private UIPnlUserPassword panelPassword;

    private final int oldPasswordRequestMode;

    public ChangeUserPasswdPage(String s, int oldPasswordRequestMode) {
        super(s);
        this.oldPasswordRequestMode = oldPasswordRequestMode;
    }

    public void createControl(Composite parent) {
        Composite panel = new Composite(parent, SWT.NONE);
        panel.setLayout(new GridLayout());
        panel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL
                | GridData.VERTICAL_ALIGN_FILL));

        panelPassword = new UIPnlUserPassword(panel,
                oldPasswordRequestMode != DONT_REQUEST_OLD_PASSWORD);
        GridData panelPasswordLayoutData = new GridData(GridData.HORIZONTAL_ALIGN_CENTER
                | GridData.VERTICAL_ALIGN_CENTER | GridData.GRAB_HORIZONTAL
                | GridData.GRAB_VERTICAL);
        panelPassword.setLayoutData(panelPasswordLayoutData);
        // Every edit in the panel calls modifyText below, which is what later allows the page to
        // complete.
        panelPassword.setModifyListener(this);

        setTitle(Messages.getString("ChangeUserPasswdPage.Change_Password_1")); //$NON-NLS-1$
        setDescription(Messages.getString("ChangeUserPasswdPage.Please_enter_your_old_password_and_your_new_password._2")); //$NON-NLS-1$

        if (oldPasswordRequestMode == REQUEST_OLD_PASSWORD_AGAIN) {
            // This error stays visible until a modify event reaches a branch that sets or clears
            // the error message, which typing into the new-password field does at once.
            setErrorMessage(Messages.getString("ChangeUserPasswdPage.Your_old_password_was_not_correct._3")); //$NON-NLS-1$
        }

        // we do not want to allow navigation to the next page at the beginning,
        // because the
        // password has to be entered first
        setPageComplete(false);

        setControl(panel);
    }

    /**
     * Ties the Next button to the same completeness flag that modifyText maintains.
     */
    public boolean canFlipToNextPage() {
        return isPageComplete();
    }

    /**
     * Only the new password and its confirmation are checked here; the old password is never
     * inspected. The checks run in a fixed order and the first one that fails wins, so a
     * 33-character password reports the length error even if the confirmation differs. For
     * example, "abc" with the confirmation "abd" passes the first three checks and fails on
     * equality.
     */
    public void modifyText(ModifyEvent evt) {

        if (panelPassword.getPassword() != null
                && panelPassword.getPassword().length() > 32) {
            setErrorMessage(Messages.getString("ChangeUserPasswdPage.Password_must_not_be_longer_than_32_characters._4")); //$NON-NLS-1$
            setPageComplete(false);

            return;
        }

        // An empty field is treated as still being entered: the error is cleared and a hint is
        // shown instead, so the page does not shout at the user before they have typed.
        if (panelPassword.getPassword() == null
                || panelPassword.getPassword().length() == 0) {
            setErrorMessage(null);
            setMessage(Messages.getString("ChangeUserPasswdPage.Please_enter_your_new_user_password._6")); //$NON-NLS-1$
            setPageComplete(false);

            return;
        }

        if (panelPassword.getPasswordConfirm() == null
                || panelPassword.getPasswordConfirm().length() == 0) {
            setErrorMessage(null);
            setMessage(Messages.getString("ChangeUserPasswdPage.Please_confirm_the_password._7")); //$NON-NLS-1$
            setPageComplete(false);

            return;
        }

        if (!panelPassword.getPassword().equals(
                panelPassword.getPasswordConfirm())) {
            setErrorMessage(Messages.getString("ChangeUserPasswdPage.The_entered_passwords_are_not_identical_9")); //$NON-NLS-1$
            setPageComplete(false);

            return;
        }

        // Reached only when the password is 1 to 32 characters long and equals a non-empty
        // confirmation.
        setErrorMessage(null);
        setMessage(Messages.getString("ChangeUserPasswdPage.You_have_successfully_entered_the_password._8")); //$NON-NLS-1$
        setPageComplete(true);

    }

    protected String getOldPassword() {
        return panelPassword.getOldPassword();
    }

    protected String getNewPassword() {
        return panelPassword.getPassword();
    }

}
