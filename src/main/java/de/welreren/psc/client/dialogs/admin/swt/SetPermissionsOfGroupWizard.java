/*
 * Shows one permission checklist page for a single group inside a JFace wizard and hands back the
 * changes the user made. A caller stores the group and permission model with construct, supplies a
 * dialog with setDialog, and then calls invokeWizard to open it. The wizard framework then calls
 * addPages, which builds the page from the permission templates and the group's current
 * permissions. On Finish the page works out which permissions to add and which to delete, and the
 * caller reads both lists afterwards through the two getters.
 */
package de.welreren.psc.client.dialogs.admin.swt;

import de.welreren.psc.client.dialogs.admin.ISetPermissionsOfGroupWizard;
import de.welreren.psc.client.model.PermissionListModel;
import de.welreren.psc.shared.PSCPermissionConstants;
import de.welreren.psc.shared.message.EOGroup;

import java.util.List;

import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;

public class SetPermissionsOfGroupWizard extends Wizard implements
    ISetPermissionsOfGroupWizard {
    private static final String GROUP_PERMISSIONS_PAGE_ID = "grouppermissions";

    private WizardDialog dialog = null;

    private SetPermissionsWizardPage setPermissionsPage;

    private EOGroup groupData = null;

    /**
     * Package-visible and set by construct; addPages looks up the group's current permissions in
     * it by group name.
     */
    PermissionListModel permissionListModel;

    public void addPages() {
        setWindowTitle(Messages.getString("SetPermissionsOfGroupWizard.Assign_Permission_2")); //$NON-NLS-1$
        // If construct has supplied no group, no page is added, so the wizard has no pages.
        if (this.groupData != null) {
            this.setPermissionsPage = new SetPermissionsWizardPage(
                GROUP_PERMISSIONS_PAGE_ID);
            // owner type 1: group
            this.setPermissionsPage.construct(PSCPermissionConstants
                .getPermissionTemplates(), this.permissionListModel
                .getPermissionsOfGroup(this.groupData.getGroupName()),
                this.groupData.getGroupName(), 1);
            addPage(this.setPermissionsPage);
            this.setPermissionsPage
                .setTitle(Messages.getString("SetPermissionsOfGroupWizard.Set_Group_Permissions_3")); //$NON-NLS-1$
            this.setPermissionsPage
                .setDescription(Messages.getString("SetPermissionsOfGroupWizard.Please_select_permissions_for_group__4") + //$NON-NLS-1$
                    this.groupData.getDisplayName());
        }
    }

    public boolean performFinish() {
        // The added and deleted lists exist only after this call; before Finish both getters
        // return null. Returning true lets the dialog close.
        this.setPermissionsPage.analyzePermissions();
        return true;
    }

    public void setDialog(WizardDialog d) {
        this.dialog = d;
    }

    public void construct(EOGroup group, PermissionListModel privileges) {
        this.groupData = group;
        this.permissionListModel = privileges;
        // The page exists only after addPages has run, so in the usual order, construct before the
        // dialog opens, this branch is skipped and addPages sets the title instead.
        if (this.setPermissionsPage != null) {
            this.setPermissionsPage
                .setTitle(Messages.getString("SetPermissionsOfGroupWizard.Assign_permissions_to__5") + this.groupData.getDisplayName()); //$NON-NLS-1$
        }
    }

    public int invokeWizard() {
        // Returns the dialog's open result code; setDialog must have been called first.
        return this.dialog.open();
    }

    public List getAddedPermissions() {
        return this.setPermissionsPage.getAddedPermissions();
    }

    public List getDeletedPermissions() {
        return this.setPermissionsPage.getDeletedPermissions();
    }
}
