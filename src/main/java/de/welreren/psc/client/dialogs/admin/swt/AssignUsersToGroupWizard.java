/*
 * Runs a one-page wizard for editing which users belong to a single group, chosen from a list of
 * all users. Callers call construct with the group and the user list, then setDialog, then
 * invokeWizard. When the dialog builds its pages, addPages reads the stored group and users and
 * fills the page with them. performFinish hands the group object to the page's fillIn, and
 * getResult returns that same object.
 */
package de.welreren.psc.client.dialogs.admin.swt;

import de.welreren.psc.client.dialogs.admin.AssignUsersToGroupWizardIF;
import de.welreren.psc.client.model.GroupWithUsers;
import de.welreren.psc.client.model.UserListModel;

import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;

public class AssignUsersToGroupWizard extends Wizard implements
        AssignUsersToGroupWizardIF {

    // the Wizard's main dialog
    private WizardDialog dialog = null;

    // wizard pages
    private GroupWizardAssignUsersPage groupUsersPage;

    // the data
    private GroupWithUsers groupData = null;

    /**
     * Full list of selectable users; stored by construct and handed to the page in addPages.
     */
    UserListModel users;

    private static final String GROUP_USERS_PAGE_ID = "groupusers";

    public AssignUsersToGroupWizard() {
        super();
    }

    /**
     * Major method from IWizard
     */
    public void addPages() {

        setWindowTitle(Messages.getString("AssignUsersToGroupWizard.Assign_Users_2")); //$NON-NLS-1$

        groupUsersPage = new GroupWizardAssignUsersPage(GROUP_USERS_PAGE_ID);
        groupUsersPage.setUserList(users);
        addPage(groupUsersPage);

        // assign data to the controls
        if (groupData != null) {
            // Only when a group was supplied does the page get the current members and a
            // description ending in the group's display name; otherwise it shows just the user
            // list.
            groupUsersPage.setGroupAndUserList(groupData, users);

            groupUsersPage.setTitle(Messages.getString("AssignUsersToGroupWizard.Assign_users_3")); //$NON-NLS-1$
            groupUsersPage.setDescription(Messages.getString("AssignUsersToGroupWizard.Please_select_the_users_for_group__4") //$NON-NLS-1$
                    + groupData.getDisplayName());
        }

    }

    /**
     * Major method from IWizard
     */
    public boolean performFinish() {
        // JFace skips performFinish on cancel, so fillIn only sees the group after Finish;
        // returning true closes the dialog.
        groupUsersPage.fillIn(groupData);

        return true;
    }

    public void setDialog(WizardDialog theDialog) {
        this.dialog = theDialog;
    }

    /* --------------- Override Members for the AssignUsersToGroupWizardIF ------------- */

    public void construct(GroupWithUsers group, UserListModel users) {
        this.groupData = group;
        this.users = users;
    }

    public void invokeWizard() {
        dialog.open();
    }

    /**
     * Returns the reference given to construct, carrying whatever fillIn wrote into it.
     */
    public GroupWithUsers getResult() {
        return groupData;
    }

}
