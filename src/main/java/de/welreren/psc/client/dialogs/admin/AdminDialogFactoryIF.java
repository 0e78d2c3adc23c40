/*
 * Declares the factory the admin controllers use to obtain the group and user admin dialogs and
 * their wizards. Every wizard getter takes the owning admin dialog as parent, except one
 * change-password overload.
 */
package de.welreren.psc.client.dialogs.admin;

/**
 * This interface specifies a factory for admin dialogs and wizards.
 */
public interface AdminDialogFactoryIF
{
	// group admin
	public DlgAdminGroupsIF getGroupAdminDialog();
	
	public NewGroupWizardIF getNewGroupWizard(DlgAdminGroupsIF parent);
	
	public EditGroupDataWizardIF getEditGroupWizard(DlgAdminGroupsIF parent);
	
	public AssignUsersToGroupWizardIF getAssignUsersToGroupWizard(DlgAdminGroupsIF parent);
	
	public ISetPermissionsOfGroupWizard getSetPermissionsOfGroupWizard(DlgAdminGroupsIF parent);
	
	// user admin
	public DlgAdminUsersIF getUserAdminDialog();
	
	public NewUserDataWizardIF getNewUserWizard(DlgAdminUsersIF parent);
	
	public EditUserDataWizardIF getEditUserWizard(DlgAdminUsersIF parent);
	
	public ChangePasswordWizardIF getChangePasswordWizard(DlgAdminUsersIF parent);

	/**
	 * Overload returning the change-password wizard without a parent admin dialog.
	 */
	public ChangePasswordWizardIF getChangePasswordWizard();

	public ISetPermissionsOfUserWizard getSetPermissionsOfUserWizard(DlgAdminUsersIF parent);

	public AssignGroupsToUserWizardIF getAssignGroupsToUserWizard(DlgAdminUsersIF parent);

}
