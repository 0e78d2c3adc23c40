/*
 * Wizard that collects a new user in four pages: user data, password, group membership and
 * permissions. construct stores the existing user names and the assignable groups, and setDialog
 * stores the hosting dialog. invokeWizard opens that dialog, and JFace then calls addPages, which
 * uses the stored values. performFinish reads every page into a new user and a password string and
 * has the permission page work out which permissions to add and delete; the getters return these
 * results afterwards.
 */
package de.welreren.psc.client.dialogs.admin.swt;

import de.welreren.psc.client.dialogs.admin.NewUserDataWizardIF;
import de.welreren.psc.client.model.GroupListModel;
import de.welreren.psc.client.model.PermissionListModel;
import de.welreren.psc.client.model.UserWithGroups;
import de.welreren.psc.shared.PSCPermissionConstants;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;

public class NewUserWizard extends Wizard implements NewUserDataWizardIF
{
  private final static String USER_DATA_PAGE_ID = "userdata"; //$NON-NLS-1$

  private final static String USER_PASSWD_PAGE_ID = "userpassword"; //$NON-NLS-1$

  private final static String USER_GROUPS_PAGE_ID = "usergroups"; //$NON-NLS-1$

  private final static String USER_PERMISSIONS_PAGE_ID = "userpermissions"; //$NON-NLS-1$

  private WizardDialog dialog;

  private UserWizardUserDataPage userDataPage;

  private UserWizardUserPasswdPage userPasswdPage;

  private UserWizardAssignGroupsPage userGroupsPage;

  private SetPermissionsWizardPage setPermissionPage;

  private UserWithGroups newUserData = null;

  private String newUserPassword = null;

  /**
   * List of different names of already existing users
   */
  String[] userNames;

  /**
   * List of (all) groups, which can be assigned to the new user
   */
  GroupListModel groups;

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.jface.wizard.IWizard#addPages()
   */
  @Override
  public void addPages()
  {
    setWindowTitle(Messages.getString("NewUserWizard.Insert_new_user_5")); //$NON-NLS-1$

    userDataPage = new UserWizardUserDataPage(USER_DATA_PAGE_ID);
    // Existing names go to the data page for its checks, so construct must run before invokeWizard
    // opens the dialog.
    userDataPage.setUserNames(userNames);
    addPage(userDataPage);

    userPasswdPage = new UserWizardUserPasswdPage(USER_PASSWD_PAGE_ID);
    // The password page receives no data up front; its input is read only at finish.
    addPage(userPasswdPage);

    userGroupsPage = new UserWizardAssignGroupsPage(USER_GROUPS_PAGE_ID);
    userGroupsPage.setGroupList(groups);
    addPage(userGroupsPage);

    userGroupsPage.setTitle(Messages.getString("NewUserWizard.User_Groups_6")); //$NON-NLS-1$
    userGroupsPage
        .setDescription(Messages
            .getString("NewUserWizard.Please_select_the_groups_for_the_new_user._7")); //$NON-NLS-1$

    setPermissionPage = new SetPermissionsWizardPage(USER_PERMISSIONS_PAGE_ID);

    // The page starts from the permission templates with an empty current-permission list, since a
    // new user has none yet.
    setPermissionPage.construct(PSCPermissionConstants.getPermissionTemplates(), new ArrayList());
    addPage(setPermissionPage);
    setPermissionPage.setTitle(Messages.getString("NewUserWizard.User_Permissions_8")); //$NON-NLS-1$
    setPermissionPage
        .setDescription(Messages
            .getString("NewUserWizard.Please_select_the_permissions_for_the_new_user._9")); //$NON-NLS-1$
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.jface.wizard.IWizard#performFinish()
   */
  @Override
  public boolean performFinish()
  {
    // The password page writes into this buffer rather than into the user object, so the password
    // is kept apart from the user data.
    StringBuffer password = new StringBuffer();

    newUserData = new UserWithGroups();
    // User data is read first because setOwner below needs the user name.
    userDataPage.fillIn(newUserData);
    userPasswdPage.fillIn(password);
    userGroupsPage.fillIn(newUserData);
    // owner type 0: user
    setPermissionPage.setOwner(newUserData.getUserName(), 0);
    // This runs after setOwner so the added and deleted lists refer to the new user.
    setPermissionPage.analyzePermissions();

    // The password is stored only after all pages are read; getUserPassword returns null until a
    // finish has run.
    newUserPassword = password.toString();
    return true;
  }

  public void setDialog(WizardDialog wizardDialog)
  {
    this.dialog = wizardDialog;
  }

  /*
   * (non-Javadoc)
   * 
   * @see de.welreren.psc.client.dialogs.admin.NewUserDataWizardIF#construct(java.lang.String,
   * de.welreren.psc.client.model.GroupListModel, boolean, java.lang.String[],
   * de.welreren.psc.client.model.PermissionListModel)
   */
  @Override
  public void construct(String title, GroupListModel groups, boolean showAssignGroupsPage,
      String[] userNames, PermissionListModel permissionListModel)
  {
    this.userNames = userNames;
    this.groups = groups;
  }

  /*
   * (non-Javadoc)
   * 
   * @see de.welreren.psc.client.dialogs.admin.NewUserDataWizardIF#invokeWizard()
   */
  @Override
  public int invokeWizard()
  {
    // setDialog must be called beforehand, as the factory does.
    return dialog.open();
  }

  /*
   * (non-Javadoc)
   * 
   * @see de.welreren.psc.client.dialogs.admin.NewUserDataWizardIF#getNewUser()
   */
  @Override
  public UserWithGroups getNewUser()
  {
    // This stays null until performFinish runs, for example after a cancel.
    return newUserData;
  }

  /*
   * (non-Javadoc)
   * 
   * @see de.welreren.psc.client.dialogs.admin.NewUserDataWizardIF#getUserPassword()
   */
  @Override
  public String getUserPassword()
  {
    return newUserPassword;
  }

  /*
   * (non-Javadoc)
   * 
   * @see de.welreren.psc.client.dialogs.admin.NewUserDataWizardIF#getAddedPermissions()
   */
  @Override
  public List getAddedPermissions()
  {
    return setPermissionPage.getAddedPermissions();
  }

  /*
   * (non-Javadoc)
   * 
   * @see de.welreren.psc.client.dialogs.admin.NewUserDataWizardIF#getDeletedPermissions()
   */
  @Override
  public List getDeletedPermissions()
  {
    return setPermissionPage.getDeletedPermissions();
  }

}
