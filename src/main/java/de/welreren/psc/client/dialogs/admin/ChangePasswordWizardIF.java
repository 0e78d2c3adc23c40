package de.welreren.psc.client.dialogs.admin;

/**
 * This interface specifies a change password wizard.
 */
public interface ChangePasswordWizardIF
{
	/**
	 * This is used to call the  wizard from within an admin dialog. 
	 */
	public void invokeWizard(int changeMode);
	
	/**
	 * @return the value of the old password field
	 */
	public String getOldPassword();
	
	/**
	 * @return the value of the new password field
	 */
	public String getNewPassword();
}
