/*
 * Controls the group administration dialog. A notification on "admin.admingroups" creates and
 * shows the dialog, and setServer, after an admin check, loads the group and permission lists of
 * the chosen server into models shared with that dialog; the notification must come first, since
 * setServer calls construct on the stored dialog. The dialog then calls the do-methods. These
 * check userAdmin and, in all but doAssignPermissions, a writable user realm, open wizards from
 * the factory, send "User" requests to the server, and reload or patch the local models.
 * Permission edits go through add and delete on permissionListModel followed by commitChanges, or
 * discardChanges. EXServerException is shown to the user; the other server exceptions end the
 * operation without a message.
 */
package de.welreren.psc.client.dialogs.admin;

import org.eclipse.jface.window.Window;
import de.welreren.lib.util.INotificationBusListener;
import de.welreren.lib.util.Notification;
import de.welreren.lib.xml.encoding.EOValue;
import de.welreren.psc.client.PSCClientServiceFacade;
import de.welreren.psc.client.ServerOperationsPermissionChecker;
import de.welreren.psc.client.communication.LoginCanceledException;
import de.welreren.psc.client.communication.ServerConnection;
import de.welreren.psc.client.communication.ServerNotAvailableException;
import de.welreren.psc.client.communication.UnknownServerException;
import de.welreren.psc.client.model.GroupListModel;
import de.welreren.psc.client.model.GroupWithUsers;
import de.welreren.psc.client.model.PermissionListModel;
import de.welreren.psc.client.model.UserGroup;
import de.welreren.psc.client.model.UserListModel;
import de.welreren.psc.shared.PSCPermissionConstants;
import de.welreren.psc.shared.message.EOClientRequest;
import de.welreren.psc.shared.message.EOPermission;
import de.welreren.psc.shared.serverexceptions.EXServerException;

import java.util.ArrayList;
import java.util.List;

/**
 * Controller from PSC side part of group admin dialogs.
 */
public class CtrlAdminGroups implements INotificationBusListener
{
	// group admin
	private final GroupListModel groupList = new GroupListModel();
	/**
	 * Filled in setServer and again before the new-group wizard; edits are collected in it until
	 * commitChanges or discardChanges.
	 */
	private final PermissionListModel permissionListModel = new PermissionListModel();
	private final UserListModel userList = new UserListModel();
	/**
	 * Null until setServer passes the admin check; isUserRealmWritable returns false while it is
	 * null.
	 */
	private String serverID;
	private DlgAdminGroupsIF dialog;
	private final AdminDialogFactoryIF factory;
	/**
	 * Set in setServer. While false, every do-method except doAssignPermissions shows the
	 * privileges message, and doAssignPermissions does nothing.
	 */
	boolean userAdmin = false;

	/**
	 * Initializes the controller.
	 * 
	 * @param factory		Factory for retrieving dialogs.
	 */
	public CtrlAdminGroups(AdminDialogFactoryIF factory)
	{
		this.factory = factory;
	}

	/**
	 * Subscribes this controller to group admin notifications.
	 */
	public void construct()
	{
		// receiveNotification is only reached after this subscription.
		PSCClientServiceFacade.getFacade().getNotificationBus()
				.subscribeListener(this, "admin.admingroups", null);
	}

	/**
	 * @see de.welreren.lib.util.INotificationBusListener#receiveNotification(de.welreren.lib.util.Notification)
	 */
	public void receiveNotification(Notification notification)
	{
		// Each notification fetches a fresh dialog from the factory and replaces the previous
		// reference.
		dialog = factory.getGroupAdminDialog();
		dialog.construct(this);
		dialog.show();
	}

	/**
	 * The server is switched, lists update, etc.
	 */
	public void setServer(ServerConnection server)
			throws ServerNotAvailableException, EXServerException, LoginCanceledException, UnknownServerException
	{
		boolean hasPermissionToAdminGroups = false;

		// Uses the connection's ID directly, because serverID is only assigned once the check
		// passes; a failed check keeps the previous server's ID.
		hasPermissionToAdminGroups = ServerOperationsPermissionChecker.isAdminUser(server.getServerID(), true);

		if (!hasPermissionToAdminGroups)
		{
			showInsufficentPrivilegesMessage();
		}
		else
		{
			serverID = server.getServerID();
			if (serverID != null)
			{
				doRetrieveGroupList();
				// Recomputed with the one-argument overload for the newly selected server.
				userAdmin = ServerOperationsPermissionChecker.isAdminUser(serverID);
				doRetrievePermissionList();
				// Both lists are loaded before this call, so the dialog is constructed with filled
				// models.
				dialog.construct(serverID, groupList, userAdmin, permissionListModel);
			}
		}
	}

	/**
	 * Returns whether the user realm is writable or read-only.
	 * 
	 * @return true, if the user realm (e.g. the password) can be modified, false otherwise.
	 */
	public boolean isUserRealmWritable()
	{
		boolean writeable = false;
		if (serverID != null)
		{
			String userRealmRepositoryType = PSCClientServiceFacade.getFacade().getUserRealmRepositoryType(serverID);
			// Only the repository type "PSC-Server" counts as writable; any other value, including
			// null, gives false.
			if ("PSC-Server".equals(userRealmRepositoryType))
			{
				writeable = true;
			}
		}
		return writeable;
	}

	//
	// Interface for Dialog interaction
	//

	/**
	 * The refresh button has been pushed. Reload group list from server.
	 */
	public void doRefresh()
	{
		try
		{
			doRetrieveGroupList();
		}
		catch (EXServerException e)
		{
			PSCClientServiceFacade.getFacade().showException(e, serverID);
		}
		catch (ServerNotAvailableException | LoginCanceledException | UnknownServerException e)
		{
		}
	}

	/**
	 * Add addButton has been pressed.
	 */
	public UserGroup doAddGroup()
	{
		GroupWithUsers newGroup = null;

		if (userAdmin && isUserRealmWritable())
		{
			try
			{
				// Users and permissions are reloaded so the wizard works on the server's current
				// state; the existing group names are passed along with them.
				doRetrieveUserList();
				doRetrievePermissionList();
				String[] names = groupList.getGroupNames();
				NewGroupWizardIF wizard = factory.getNewGroupWizard(dialog);
				wizard.construct(Messages.getString("CtrlAdminGroups.New_Group_1"), userList, names, //$NON-NLS-1$
						permissionListModel);
				int result = wizard.invokeWizard();
				// A result other than Window.OK skips the server requests and leaves the
				// permission model as it is.
				if (result == Window.OK)
				{
					newGroup = wizard.getNewGroup();
					if (newGroup != null)
					{
						// The group is created first and its members are added in a second
						// request; an exception from either skips the permission commit and the
						// group reload.
						EOClientRequest request = new EOClientRequest("User", "AddGroup", newGroup.getEOGroup()); //$NON-NLS-1$ //$NON-NLS-2$
						PSCClientServiceFacade.getFacade().sendRequest(serverID, request);
						request = new EOClientRequest("User", "AddUsersToGroup", newGroup.getEOGroupUsers()); //$NON-NLS-1$ //$NON-NLS-2$
						PSCClientServiceFacade.getFacade().sendRequest(serverID, request);
						List addedPermissions = wizard.getAddedPermissions();
						if (addedPermissions != null)
						{
							for (int i = 0; i < addedPermissions.size(); i++)
							{
								EOPermission addedPermission = (EOPermission) addedPermissions.get(i);
								permissionListModel.addPermission(addedPermission);
							}
						}

						List deletedPermissions = wizard.getDeletedPermissions();
						if (deletedPermissions != null)
						{
							for (int i = 0; i < deletedPermissions.size(); i++)
							{
								EOPermission deletedPermission = (EOPermission) deletedPermissions.get(i);
								// Permissions for which isMandatoryPermission is true are kept
								// even when the wizard reports them as deleted.
								if (!PSCPermissionConstants.isMandatoryPermission(deletedPermission))
								{
									permissionListModel.deletePermission(deletedPermission);
								}
							}
						}
						permissionListModel.commitChanges();
						doRetrieveGroupList(); // updates group name etc.
					}
					else
					{
						// The wizard was confirmed but returned no group, so its permission edits
						// are dropped.
						permissionListModel.discardChanges();
					}
				}
			}
			catch (EXServerException e)
			{
				PSCClientServiceFacade.getFacade().showException(e, serverID);
			}
			catch (ServerNotAvailableException | UnknownServerException | LoginCanceledException e)
			{
			}
		}
		else
		{
			showInsufficentPrivilegesMessage();
		}

		// Null unless the wizard was confirmed with a group. Because newGroup is assigned before
		// the requests are sent, it is returned even if sending throws.
		return newGroup;
	}

	/**
	 * The delete button has been pushed. Send request to server and update group list.
	 * 
	 * @param group		selected group from group list.
	 */
	public void doDeleteGroup(UserGroup group)
	{
		if (userAdmin && isUserRealmWritable())
		{
			// The group is identified to the server only by its name, wrapped in an EOValue.
			EOClientRequest request = new EOClientRequest("User", "DeleteGroup", new EOValue( //$NON-NLS-1$ //$NON-NLS-2$
					group.getGroupName()));
			try
			{
				PSCClientServiceFacade.getFacade().sendRequest(serverID, request);

				// After the server accepts the delete, every permission of the group is removed
				// from the model, with no mandatory check.
				List deletedPermissions = permissionListModel.getPermissionsOfGroup(group.getGroupName());
				if (deletedPermissions != null)
				{
					for (int i = 0; i < deletedPermissions.size(); i++)
					{
						EOPermission deletedPermission = (EOPermission) deletedPermissions.get(i);
						permissionListModel.deletePermission(deletedPermission);
					}
				}
				permissionListModel.commitChanges();

				// The local list changes only after the request and the permission commit succeed.
				groupList.removeElement(group);
			}
			catch (EXServerException e)
			{
				PSCClientServiceFacade.getFacade().showException(e, serverID);
			}
			catch (ServerNotAvailableException | UnknownServerException | LoginCanceledException e)
			{
			}
		}
		else
		{
			showInsufficentPrivilegesMessage();
		}
	}

	/**
	 * Edit group data (name, description, fullname).
	 * 
	 * @param group			Group to edit data for.
	 */
	public UserGroup doEditGroupData(UserGroup group)
	{
		if (userAdmin && isUserRealmWritable())
		{
			EditGroupDataWizardIF wizard = factory.getEditGroupWizard(dialog);
			wizard.construct(group);
			// getResult returns null when the wizard was canceled; in that case no request is
			// sent.
			wizard.invokeWizard(); // set from within admin dialog
			UserGroup editedGroup = wizard.getResult();
			if (editedGroup != null)
			{
				EOClientRequest request = new EOClientRequest("User", "UpdateGroup", editedGroup.getEOGroup()); //$NON-NLS-1$ //$NON-NLS-2$
				try
				{
					PSCClientServiceFacade.getFacade().sendRequest(serverID, request);
					// After the reload, the edited fields are copied into the caller's object, so
					// the returned reference shows the new name, display name and description.
					doRetrieveGroupList(); // beautify table, take update of name/descr into account.
					group.setGroupName(editedGroup.getGroupName());
					group.setDisplayName(editedGroup.getDisplayName());
					group.setDescription(editedGroup.getDescription());
				}
				catch (EXServerException e)
				{
					PSCClientServiceFacade.getFacade().showException(e, serverID);
				}
				catch (ServerNotAvailableException | UnknownServerException | LoginCanceledException e)
				{
				}
			}
		}
		else
		{
			showInsufficentPrivilegesMessage();
		}

		// Always the argument object: edited in place on success and unchanged otherwise.
		return group;
	}

	/**
	 * Edit permissions for the selected group.
	 * 
	 * @param group		Group to edit permissions for.
	 */
	public void doAssignPermissions(GroupWithUsers group)
	{
		try
		{
			// Needs only admin rights, not a writable realm; if userAdmin is false, nothing
			// happens and no message is shown.
			if (userAdmin)
			{
				ISetPermissionsOfGroupWizard wizard = factory.getSetPermissionsOfGroupWizard(dialog);
				wizard.construct(group.getEOGroup(), permissionListModel);
				// Window.OK applies the wizard's additions and deletions, while any other result
				// discards pending model changes.
				int result = wizard.invokeWizard();
				if (result == Window.OK)
				{
					List addedPermissions = wizard.getAddedPermissions();

					if (addedPermissions != null)
					{
						for (int i = 0; i < addedPermissions.size(); i++)
						{
							EOPermission addedPermission = (EOPermission) addedPermissions.get(i);
							permissionListModel.addPermission(addedPermission);
						}
					}

					List deletedPermissions = wizard.getDeletedPermissions();
					if (deletedPermissions != null)
					{
						for (int i = 0; i < deletedPermissions.size(); i++)
						{
							EOPermission deletedPermission = (EOPermission) deletedPermissions.get(i);
							if (!PSCPermissionConstants.isMandatoryPermission(deletedPermission))
							{
								permissionListModel.deletePermission(deletedPermission);
							}
						}
					}
					permissionListModel.commitChanges();
				}
				else
				{
					permissionListModel.discardChanges();
				}
			}
		}
		catch (EXServerException e)
		{
			PSCClientServiceFacade.getFacade().showException(e, serverID);
		}
		catch (ServerNotAvailableException | UnknownServerException | LoginCanceledException e)
		{
		}
	}

	/**
	 * Assign users to selected group.
	 * 
	 * @param group		Group to assign users to.
	 */
	public void doAssignUsers(GroupWithUsers group)
	{
		if (userAdmin && isUserRealmWritable())
		{
			try
			{
				doRetrieveUserList();
				// The membership before the wizard runs, used below to compute the difference.
				List oldUsers = group.getUsers();
				AssignUsersToGroupWizardIF wizard = factory.getAssignUsersToGroupWizard(dialog);
				wizard.construct(group, userList);
				wizard.invokeWizard(); // set from within admin dialog
				GroupWithUsers editedGroup = wizard.getResult();
				if (editedGroup != null)
				{
					List newUsers = editedGroup.getUsers();
					List addedUsers = new ArrayList();
					List removedUsers = new ArrayList();
					// Two passes with contains, which compares by equals. For example, old [a, b]
					// and new [b, c] give removed [a] and added [c].
					for (int i = 0; i < oldUsers.size(); i++)
					{
						if (!newUsers.contains(oldUsers.get(i)))
						{
							removedUsers.add(oldUsers.get(i));
						}
					}
					for (int i = 0; i < newUsers.size(); i++)
					{
						if (!oldUsers.contains(newUsers.get(i)))
						{
							addedUsers.add(newUsers.get(i));
						}
					}

					// add new users to group
					editedGroup.setUsers(addedUsers);
					// The edited group's user list is overwritten, first with the added users and
					// then with the removed ones, so the same object builds both requests;
					// additions are sent before removals.
					EOClientRequest request = new EOClientRequest("User", "AddUsersToGroup", editedGroup //$NON-NLS-1$ //$NON-NLS-2$
							.getEOGroupUsers());
					PSCClientServiceFacade.getFacade().sendRequest(serverID, request);

					// remove users from group
					editedGroup.setUsers(removedUsers);
					request = new EOClientRequest("User", "RemoveUsersFromGroup", editedGroup.getEOGroupUsers()); //$NON-NLS-1$ //$NON-NLS-2$
					PSCClientServiceFacade.getFacade().sendRequest(serverID, request);

					doRetrieveGroupList(); // update view
					// After the reload, the caller's group receives the full new member list.
					group.setUsers(newUsers);
				}
			}
			catch (EXServerException e)
			{
				PSCClientServiceFacade.getFacade().showException(e, serverID);
			}
			catch (ServerNotAvailableException | UnknownServerException | LoginCanceledException e)
			{
			}
		}
		else
		{
			showInsufficentPrivilegesMessage();
		}
	}

	//
	// Methods communiating with the server
	//

	private void doRetrieveGroupList()
			throws ServerNotAvailableException, EXServerException, LoginCanceledException, UnknownServerException
	{
		// Loads groups together with their users and privileges for the current serverID; the
		// do-methods call it after a change to refresh the view.
		groupList.loadGroupsWithUsersAndPrivilegesFromServer(serverID);
	}

	private void doRetrievePermissionList()
			throws ServerNotAvailableException, EXServerException, LoginCanceledException, UnknownServerException
	{
		permissionListModel.loadPermissionsFromServer(serverID);
	}

	private void doRetrieveUserList()
			throws ServerNotAvailableException, EXServerException, LoginCanceledException, UnknownServerException
	{
		userList.loadUsersFromServer(serverID);
	}

	//
	// Error message methods
	//

	private void showInsufficentPrivilegesMessage()
	{
		// The message is two localized strings joined without a separator.
		PSCClientServiceFacade.getFacade().showInfoMessage(
				Messages.getString("CtrlAdminGroups.You_don__t_have_sufficient_permissions_for_that_action_!__2") + //$NON-NLS-1$
						Messages.getString("CtrlAdminGroups.You_must_have_administrator_permissions_in_at_least_one_of_the_currently_connected_servers._3"), //$NON-NLS-1$
				serverID);
	}
}
