/*
 * Shows one permission checklist page for a single user and reports which permissions were ticked
 * on or off. construct stores the user and permission model, and setDialog followed by
 * invokeWizard shows the dialog. addPages builds the page from the permission templates and the
 * user's current permissions. After Finish the page's diff is available through the two getters.
 */
package de.welreren.psc.client.dialogs.admin.swt;

import de.welreren.psc.client.dialogs.admin.ISetPermissionsOfUserWizard;
import de.welreren.psc.client.model.PermissionListModel;
import de.welreren.psc.shared.PSCPermissionConstants;
import de.welreren.psc.shared.message.EOUser;

import java.util.List;

import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;

public class SetPermissionsOfUserWizard extends Wizard implements
    ISetPermissionsOfUserWizard {
    private static final String USER_PERMISSIONS_PAGE_ID = "userpermissions";

    private WizardDialog dialog;

    private SetPermissionsWizardPage setPermissionsPage;

    private EOUser userData = null;

    /**
     * Package-visible and set by construct; addPages reads the user's current permissions from it
     * by user name.
     */
    PermissionListModel permissionListModel;

    public void addPages() {
        setWindowTitle(Messages.getString("SetPermissionsOfUserWizard.Assign_Privileges_2")); //$NON-NLS-1$

        // The page is built from userData, so construct must have been given a user before the
        // framework calls addPages.
        this.setPermissionsPage = new SetPermissionsWizardPage(
            USER_PERMISSIONS_PAGE_ID);
        // owner type 0: user
        this.setPermissionsPage.construct(PSCPermissionConstants
            .getPermissionTemplates(), this.permissionListModel
            .getPermissionsOfUser(this.userData.getUserName()),
            this.userData.getUserName(), 0);
        addPage(this.setPermissionsPage);

        // The title and description are set only when a user was supplied.
        if (this.userData != null) {
            this.setPermissionsPage
                .setTitle(Messages.getString("SetPermissionsOfUserWizard.Set_User_Permissions_3")); //$NON-NLS-1$
            this.setPermissionsPage
                .setDescription(Messages.getString("SetPermissionsOfUserWizard.Please_select_permissions_for_user__4") + //$NON-NLS-1$
                    this.userData.getDisplayName());
        }
    }

    public boolean performFinish() {
        // This fills the lists returned by getAddedPermissions and getDeletedPermissions, which
        // are null before Finish. Returning true lets the dialog close.
        this.setPermissionsPage.analyzePermissions();
        return true;
    }

    public void setDialog(WizardDialog d) {
        this.dialog = d;
    }

    public void construct(EOUser user, PermissionListModel privileges) {
        this.userData = user;
        this.permissionListModel = privileges;
        // The page exists only after addPages, so a construct call made before the dialog opens
        // skips this and leaves the title to addPages.
        if (this.setPermissionsPage != null) {
            this.setPermissionsPage
                .setTitle(Messages.getString("SetPermissionsOfUserWizard.Assign_Privileges_to__5") + user.getDisplayName()); //$NON-NLS-1$
        }
    }

    public int invokeWizard() {
        return this.dialog.open();
    }

    public List getAddedPermissions() {
        return this.setPermissionsPage.getAddedPermissions();
    }

    public List getDeletedPermissions() {
        return this.setPermissionsPage.getDeletedPermissions();
    }
}
