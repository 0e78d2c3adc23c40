/*
 * Creates the SWT versions of the user and group administration dialogs and wizards, all parented
 * to the shell given at construction. Each wizard method builds the wizard, wraps it in a new
 * WizardDialog on that shell, and hands the dialog back to the wizard through setDialog. The
 * returned object can then open itself with invokeWizard. Every call returns a fresh instance, so
 * no wizard or dialog is shared between calls.
 */
package de.welreren.psc.client.dialogs.admin.swt;

import de.welreren.psc.client.dialogs.admin.AdminDialogFactoryIF;
import de.welreren.psc.client.dialogs.admin.AssignGroupsToUserWizardIF;
import de.welreren.psc.client.dialogs.admin.AssignUsersToGroupWizardIF;
import de.welreren.psc.client.dialogs.admin.ChangePasswordWizardIF;
import de.welreren.psc.client.dialogs.admin.DlgAdminGroupsIF;
import de.welreren.psc.client.dialogs.admin.DlgAdminUsersIF;
import de.welreren.psc.client.dialogs.admin.EditGroupDataWizardIF;
import de.welreren.psc.client.dialogs.admin.EditUserDataWizardIF;
import de.welreren.psc.client.dialogs.admin.ISetPermissionsOfGroupWizard;
import de.welreren.psc.client.dialogs.admin.ISetPermissionsOfUserWizard;
import de.welreren.psc.client.dialogs.admin.NewGroupWizardIF;
import de.welreren.psc.client.dialogs.admin.NewUserDataWizardIF;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

public class SWTAdminDialogFactory implements AdminDialogFactoryIF
{
  /**
   * This is the parent shell for every dialog and wizard dialog created here.
   */
  Shell parent;

  public SWTAdminDialogFactory(Shell shell)
  {
    this.parent = shell;
  }

  @Override
  public DlgAdminUsersIF getUserAdminDialog()
  {
    return new DlgAdminUsers(parent);
  }

  /**
   * Same as the parameterless form, but passes a server identifier on to the dialog.
   */
  public DlgAdminUsersIF getUserAdminDialog(String serverID)
  {
    return new DlgAdminUsers(parent, serverID);
  }

  @Override
  public NewUserDataWizardIF getNewUserWizard(DlgAdminUsersIF dialog)
  {
    // The WizardDialog is created here but not opened; the caller still supplies data through
    // construct before invokeWizard, since the pages are added only when the dialog opens.
    NewUserWizard w = new NewUserWizard();
    WizardDialog wd = new WizardDialog(parent, w);
    w.setDialog(wd);
    return w;
  }

  @Override
  public EditUserDataWizardIF getEditUserWizard(DlgAdminUsersIF dialog)
  {
    EditUserDataWizard w = new EditUserDataWizard();
    WizardDialog wd = new WizardDialog(parent, w);
    w.setDialog(wd);
    return w;
  }

  @Override
  public ChangePasswordWizardIF getChangePasswordWizard(DlgAdminUsersIF dialog)
  {
    ChangePasswordWizard w = new ChangePasswordWizard();
    WizardDialog wd = new WizardDialog(parent, w);
    w.setDialog(wd);
    return w;
  }

  @Override
  public ChangePasswordWizardIF getChangePasswordWizard()
  {
    // Without an admin dialog argument this builds the same wizard as the overload above.
    ChangePasswordWizard w = new ChangePasswordWizard();
    WizardDialog wd = new WizardDialog(parent, w);
    w.setDialog(wd);
    return w;
  }

  @Override
  public ISetPermissionsOfUserWizard getSetPermissionsOfUserWizard(DlgAdminUsersIF dialog)
  {
    SetPermissionsOfUserWizard w = new SetPermissionsOfUserWizard();
    WizardDialog wd = new WizardDialog(parent, w);
    w.setDialog(wd);
    return w;
  }

  @Override
  public ISetPermissionsOfGroupWizard getSetPermissionsOfGroupWizard(DlgAdminGroupsIF dialog)
  {
    SetPermissionsOfGroupWizard w = new SetPermissionsOfGroupWizard();
    WizardDialog wd = new WizardDialog(parent, w);
    w.setDialog(wd);
    return w;
  }

  @Override
  public AssignGroupsToUserWizardIF getAssignGroupsToUserWizard(DlgAdminUsersIF dialog)
  {
    AssignGroupsToUserWizard w = new AssignGroupsToUserWizard();
    WizardDialog wd = new WizardDialog(parent, w);
    w.setDialog(wd);
    return w;
  }

  @Override
  public DlgAdminGroupsIF getGroupAdminDialog()
  {
    return new DlgAdminGroups(parent);
  }

  /**
   * Same as the parameterless form, but passes a server identifier on to the group dialog.
   */
  public DlgAdminGroupsIF getGroupAdminDialog(String serverID)
  {
    return new DlgAdminGroups(parent, serverID);
  }

  @Override
  public NewGroupWizardIF getNewGroupWizard(DlgAdminGroupsIF dialog)
  {
    // The wiring is the same as for the user wizard; the group wizard gets its names and users
    // through construct afterwards.
    NewGroupWizard w = new NewGroupWizard();
    WizardDialog wd = new WizardDialog(parent, w);
    w.setDialog(wd);
    return w;
  }

  @Override
  public EditGroupDataWizardIF getEditGroupWizard(DlgAdminGroupsIF dialog)
  {
    EditGroupDataWizard w = new EditGroupDataWizard();
    WizardDialog wd = new WizardDialog(parent, w);
    w.setDialog(wd);
    return w;
  }

  @Override
  public AssignUsersToGroupWizardIF getAssignUsersToGroupWizard(DlgAdminGroupsIF dialog)
  {
    AssignUsersToGroupWizard w = new AssignUsersToGroupWizard();
    WizardDialog wd = new WizardDialog(parent, w);
    w.setDialog(wd);
    return w;
  }

}
