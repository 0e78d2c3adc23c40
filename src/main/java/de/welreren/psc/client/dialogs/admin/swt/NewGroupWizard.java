/*
 * Wizard that collects a new group in three pages: name and description, member users, and initial
 * permissions. construct stores the existing group names and the assignable users, and setDialog
 * stores the dialog that hosts the wizard. invokeWizard opens that dialog, and JFace then calls
 * addPages, which uses the stored values. performFinish gathers the pages' input into a new group
 * and has the permission page compute its added and deleted permissions, which the getters then
 * return.
 */
package de.welreren.psc.client.dialogs.admin.swt;

import de.welreren.psc.client.dialogs.admin.NewGroupWizardIF;
import de.welreren.psc.client.model.GroupWithUsers;
import de.welreren.psc.client.model.PermissionListModel;
import de.welreren.psc.client.model.UserListModel;
import de.welreren.psc.shared.PSCPermissionConstants;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;

public class NewGroupWizard extends Wizard implements NewGroupWizardIF
{
  private WizardDialog dialog;

  private GroupWizardGroupDataPage groupDataPage;

  private final static String GROUP_DATA_PAGE_ID = "groupdata"; //$NON-NLS-1$

  private GroupWizardAssignUsersPage groupUsersPage;

  private final static String GROUP_USERS_PAGE_ID = "groupusers"; //$NON-NLS-1$

  private SetPermissionsWizardPage setPermissionPage;

  private final static String GROUP_PERMISSIONS_PAGE_ID = "grouppermissions"; //$NON-NLS-1$

  private GroupWithUsers newGroupData = null;

  /**
   * List of different names of already existing groups
   */
  String[] groupNames;

  /**
   * List of (all) users, which can be assigned to the new group
   */
  UserListModel users;

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.jface.wizard.IWizard#addPages()
   */
  @Override
  public void addPages()
  {
    setWindowTitle(Messages.getString("NewGroupWizard.Insert_new_group_4")); //$NON-NLS-1$

    groupDataPage = new GroupWizardGroupDataPage(GROUP_DATA_PAGE_ID);
    // Names from construct are passed on for the duplicate check, so construct must run before the
    // dialog is opened.
    groupDataPage.setGroupNames(groupNames);
    addPage(groupDataPage);

    groupUsersPage = new GroupWizardAssignUsersPage(GROUP_USERS_PAGE_ID);
    groupUsersPage.setUserList(users);
    addPage(groupUsersPage);

    groupUsersPage.setTitle(Messages.getString("NewGroupWizard.Group_users_5")); //$NON-NLS-1$
    groupUsersPage
        .setDescription(Messages
            .getString("NewGroupWizard.Please_select_the_users_for_the_new_group._6")); //$NON-NLS-1$

    setPermissionPage = new SetPermissionsWizardPage(GROUP_PERMISSIONS_PAGE_ID);

    // The permission page starts from the permission templates with an empty list of current
    // permissions, since a new group has none yet.
    setPermissionPage.construct(PSCPermissionConstants.getPermissionTemplates(), new ArrayList());
    addPage(setPermissionPage);
    setPermissionPage.setTitle(Messages
        .getString("NewGroupWizard.Group_permissions_7")); //$NON-NLS-1$
    setPermissionPage
        .setDescription(Messages
            .getString("NewGroupWizard.Please_select_the_basic_permissions_for_the_new_group._8")); //$NON-NLS-1$
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.jface.wizard.IWizard#performFinish()
   */
  @Override
  public boolean performFinish()
  {

    newGroupData = new GroupWithUsers();
    // The data page fills in the name fields first, because setOwner below reads the group name
    // from this object.
    groupDataPage.fillIn(newGroupData);
    groupUsersPage.fillIn(newGroupData);

    // owner type 1: group
    setPermissionPage.setOwner(newGroupData.getGroupName(), 1);
    // This must follow setOwner so the computed permissions belong to the new group.
    setPermissionPage.analyzePermissions();

    return true;
  }

  public void setDialog(WizardDialog wizardDialog)
  {
    this.dialog = wizardDialog;
  }

  /*
   * (non-Javadoc)
   * 
   * @see de.welreren.psc.client.dialogs.admin.NewGroupWizardIF#construct(java.lang.String,
   * de.welreren.psc.client.model.UserListModel, java.lang.String[],
   * de.welreren.psc.client.model.PermissionListModel)
   */
  @Override
  public void construct(String title, UserListModel users, String[] groupNames,
      PermissionListModel permissionListModel)
  {
    this.groupNames = groupNames;
    this.users = users;
  }

  /*
   * (non-Javadoc)
   * 
   * @see de.welreren.psc.client.dialogs.admin.NewGroupWizardIF#invokeWizard()
   */
  @Override
  public int invokeWizard()
  {
    // setDialog must have been called first; the result is the dialog's own return code.
    return dialog.open();
  }

  /*
   * (non-Javadoc)
   * 
   * @see de.welreren.psc.client.dialogs.admin.NewGroupWizardIF#getNewGroup()
   */
  @Override
  public GroupWithUsers getNewGroup()
  {
    // This stays null until performFinish runs, for example when the wizard is cancelled.
    return newGroupData;
  }

  /*
   * (non-Javadoc)
   * 
   * @see de.welreren.psc.client.dialogs.admin.NewGroupWizardIF#getAddedPermissions()
   */
  @Override
  public List getAddedPermissions()
  {
    // These are the results that analyzePermissions computed during performFinish.
    return setPermissionPage.getAddedPermissions();
  }

  /*
   * (non-Javadoc)
   * 
   * @see de.welreren.psc.client.dialogs.admin.NewGroupWizardIF#getDeletedPermissions()
   */
  @Override
  public List getDeletedPermissions()
  {
    return setPermissionPage.getDeletedPermissions();
  }

}
