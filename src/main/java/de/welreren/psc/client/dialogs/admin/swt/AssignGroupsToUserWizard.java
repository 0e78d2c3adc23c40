/*
 * Runs a one-page wizard for editing which groups a single user belongs to, chosen from a list of
 * all groups. Callers call construct with the user and the group list, then setDialog, then
 * invokeWizard. When the dialog builds its pages, addPages reads the stored user and groups and
 * fills the page with them. performFinish hands the user object to the page's fillIn, and
 * getResult then returns that same object.
 */
package de.welreren.psc.client.dialogs.admin.swt;

import de.welreren.psc.client.dialogs.admin.AssignGroupsToUserWizardIF;
import de.welreren.psc.client.model.GroupListModel;
import de.welreren.psc.client.model.UserWithGroups;

import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;

public class AssignGroupsToUserWizard extends Wizard implements
        AssignGroupsToUserWizardIF {

    // the Wizard's main dialog
    private WizardDialog dialog = null;

    // wizard pages
    private UserWizardAssignGroupsPage userGroupsPage;

    // the data
    private UserWithGroups userData = null;

    /**
     * Full list of selectable groups; stored by construct and handed to the page in addPages.
     */
    GroupListModel groups;

    private static final String USER_GROUPS_PAGE_ID = "usergroups";

    public AssignGroupsToUserWizard() {
        super();
    }

    /**
     * Major method from IWizard
     */
    public void addPages() {

        setWindowTitle(Messages.getString("AssignGroupsToUserWizard.Assign_Groups_2")); //$NON-NLS-1$

        userGroupsPage = new UserWizardAssignGroupsPage(USER_GROUPS_PAGE_ID);
        userGroupsPage.setGroupList(groups);
        addPage(userGroupsPage);

        // assign data to the controls
        if (userData != null) {
            // Only when a user was supplied does the page get the current memberships and a
            // description ending in that user's name; without one it shows just the group list.
            userGroupsPage.setUserAndGroupList(userData, groups);

            userGroupsPage.setTitle(Messages.getString("AssignGroupsToUserWizard.Assign_Groups_3")); //$NON-NLS-1$
            userGroupsPage.setDescription(Messages.getString("AssignGroupsToUserWizard.Please_select_the_groups_for_user__4") //$NON-NLS-1$
                    + userData.getUserName());
        }

    }

    /**
     * Major method from IWizard
     */
    public boolean performFinish() {
        // JFace skips performFinish when the wizard is cancelled, so fillIn only sees the user on
        // Finish; returning true lets the dialog close.
        userGroupsPage.fillIn(userData);

        return true;
    }

    public void setDialog(WizardDialog theDialog) {
        dialog = theDialog;
    }

    /* --------------- Override Members for the AssignGroupsToUserWizardIF ------------- */

    public void construct(UserWithGroups user, GroupListModel groups) {
        this.userData = user;
        this.groups = groups;
    }

    public void invokeWizard() {
        dialog.open();
    }

    /**
     * Same reference that construct received, so the caller sees whatever fillIn wrote into it.
     */
    public UserWithGroups getResult() {
        return userData;
    }

}
