package de.welreren.psc.client.dialogs.admin;

import de.welreren.psc.client.model.GroupWithUsers;
import de.welreren.psc.client.model.UserListModel;

/**
 * Interface for a wizard assigning users to groups.
 */
public interface AssignUsersToGroupWizardIF
{
	/**
	 * The construction method. Dependencies are passed.
	 */
	public void construct(GroupWithUsers group, UserListModel userList);
	
	/**
	 * Explicitly invokes the wizard.
	 */
	public void invokeWizard();
	
	/**
	 * @return The group with associated users after wizard execution, null
	 *         in case the wizard was canceled.
	 */
	public GroupWithUsers getResult();
}
