package de.welreren.psc.client.dialogs.admin;

import de.welreren.psc.client.model.GroupListModel;
import de.welreren.psc.client.model.UserWithGroups;

/**
 * This is the interface to the assign groups to user wizard.
 */
public interface AssignGroupsToUserWizardIF
{
	/**
	 * The construction method. Dependencies are passed.
	 */
	public void construct(UserWithGroups user, GroupListModel groupList);

	/**
	 * Explicitly invokes the wizard.
	 */
	public void invokeWizard();
	
	/**
	 * @return The group with associated users after wizard execution, null
	 *         in case the wizard was canceled.
	 */
	public UserWithGroups getResult();
}
