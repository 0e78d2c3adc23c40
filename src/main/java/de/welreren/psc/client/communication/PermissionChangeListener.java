/*
 * Keeps the permission set in the connection's user data in step with the server. The constructor
 * subscribes this listener on the server, through the facade's notification bus, to add and delete
 * notification types for the logged-in user, for each of the user's groups and for stakeholder
 * roles, and it remembers those type strings. receiveNotification matches an incoming type against
 * the remembered strings and adds the notification's permission to the user data or removes it.
 * unsubscribeAllEventsAtServerDisconnect clears the remembered types, after which no type matches.
 */
package de.welreren.psc.client.communication;

import com.velrevia.lib.logging.ILogger;
import com.velrevia.lib.logging.Logger;

import de.welreren.lib.util.INotificationBusListener;
import de.welreren.lib.util.Notification;
import de.welreren.psc.client.PSCClientServiceFacade;
import de.welreren.psc.shared.message.EOGroup;
import de.welreren.psc.shared.message.EOPermission;
import de.welreren.psc.shared.message.EOUserAndGroupAndPermissions;
import de.welreren.psc.shared.serverexceptions.EXServerException;

import java.util.HashSet;
import java.util.Set;

public class PermissionChangeListener implements INotificationBusListener {

	private static final ILogger logger = Logger.getLogger(PermissionChangeListener.class);

	/**
	 * Supplies the server ID that notifications are checked against and the user data whose
	 * permissions are changed in place; the user data must already exist when this object is
	 * built.
	 */
	private final ServerConnection connection;

	/**
	 * Type strings built in the constructor and compared in receiveNotification; the user types
	 * end with the user name, while the role types have no suffix.
	 */
	private String notificationTypeAddUserPermission;
	private String notificationTypeDeleteUserPermission;
	private String notificationTypeAddRolePermission;
	private String notificationTypeDeleteRolePermission;
	/**
	 * Holds one add type and one delete type per group of the user; for example, a group named X
	 * gives psc.permission.group.add.X. Sets make the group lookup a single contains call.
	 */
	private final Set<String> notificationTypesAddGroup = new HashSet<>();
	private final Set<String> notificationTypesDeleteGroup = new HashSet<>();

	protected PermissionChangeListener(final ServerConnection c) {
		// register for receiving notifications about changed user data
		assert c != null : "Connection not given";
		this.connection = c;

		// The user data is read only once, to build the type names; a group the user joins later
		// gets no subscription from this constructor.
		final EOUserAndGroupAndPermissions userData = connection.getUserData();

		assert userData != null : "user data not available, login must have failed";

		// Subscriptions are made one after another. If any of the four caught exceptions is
		// thrown, the subscriptions after it are skipped, and only the types assigned before it
		// stay set.
		try {

			this.notificationTypeAddUserPermission = "psc.permission.user.add." + userData.getUser().getUserName(); //$NON-NLS-1$
			PSCClientServiceFacade.getFacade().getNotificationBus().subscribeListenerOnServer(this, this.notificationTypeAddUserPermission, c.getServerID());

			this.notificationTypeDeleteUserPermission = "psc.permission.user.delete." + userData.getUser().getUserName(); //$NON-NLS-1$
			PSCClientServiceFacade.getFacade().getNotificationBus().subscribeListenerOnServer(this, this.notificationTypeDeleteUserPermission, c.getServerID());

			this.notificationTypeAddRolePermission = "psc.permission.stakeholderrole.add"; //$NON-NLS-1$
			PSCClientServiceFacade.getFacade().getNotificationBus().subscribeListenerOnServer(this, this.notificationTypeAddRolePermission, c.getServerID());

			this.notificationTypeDeleteRolePermission = "psc.permission.stakeholderrole.delete"; //$NON-NLS-1$
			PSCClientServiceFacade.getFacade().getNotificationBus().subscribeListenerOnServer(this, this.notificationTypeDeleteRolePermission, c.getServerID());

			// A null group list means no group subscriptions, and both group sets stay empty.
			if (userData.getGroups() != null) {
				for (final EOGroup group : userData.getGroups()) {

					final String notificationTypeAddGroup = "psc.permission.group.add." + group.getGroupName(); //$NON-NLS-1$
					PSCClientServiceFacade.getFacade().getNotificationBus().subscribeListenerOnServer(this, notificationTypeAddGroup, c.getServerID());
					this.notificationTypesAddGroup.add(notificationTypeAddGroup);

					final String notificationTypeDeleteGroup = "psc.permission.group.delete." + group.getGroupName(); //$NON-NLS-1$
					PSCClientServiceFacade.getFacade().getNotificationBus().subscribeListenerOnServer(this, notificationTypeDeleteGroup, c.getServerID());
					this.notificationTypesDeleteGroup.add(notificationTypeDeleteGroup);
				}
			}
		} catch (final ServerNotAvailableException e) {
			logger.error("PermissionChangeListener() - Server not available when subscribing for permission change notifications.", new Exception(e)); //$NON-NLS-1$
		} catch (final EXServerException e) {
			logger.error("PermissionChangeListener() - Server exception when subscribing for permission change notifications.", new Exception(e)); //$NON-NLS-1$
		} catch (final LoginCanceledException e) {
			logger.fatal("PermissionChangeListener() - Login canceled when subscribing for permission change notifications.", new Exception(e)); //$NON-NLS-1$
		} catch (final UnknownServerException e) {
			logger.fatal("PermissionChangeListener() - Unknown server when subscribing for permission change notifications.", new Exception(e)); //$NON-NLS-1$
		}
	}

	@Override
	public void receiveNotification(final Notification notification) {

		final String serverID = notification.getServerID();
		if (!this.connection.getServerID().equals(serverID)) {
			logger.error("receiveNotification() - received invalid permission change notification."); //$NON-NLS-1$
		}

		// The parameter is cast to EOPermission, so a notification that carries another parameter
		// class throws ClassCastException here.
		final EOPermission permission = (EOPermission) notification.getParameter();
		if (permission == null) {
			logger.error("receiveNotification() - received permission change notification without permission."); //$NON-NLS-1$
		}

		final String notificationType = notification.getType();

		// check notification type (user)
		if (notificationType.equals(this.notificationTypeAddUserPermission)) {
			addPermission(permission);
		} else if (notificationType.equals(this.notificationTypeDeleteUserPermission)) {
			deletePermission(permission);
		}

		// check notification type (group)
		else if (this.notificationTypesAddGroup.contains(notificationType)) {
			addPermission(permission);
		} else if (this.notificationTypesDeleteGroup.contains(notificationType)) {
			deletePermission(permission);
		}

		// check notification type (role)
		else if (notificationType.equals(this.notificationTypeAddRolePermission)) {
			addPermission(permission);
		} else if (notificationType.equals(this.notificationTypeDeleteRolePermission)) {
			deletePermission(permission);
		}
	}

	@Override
	public void unsubscribeAllEventsAtServerDisconnect() {
		// After this call, equals against the null fields is false and both sets are empty, so
		// receiveNotification dispatches nothing.
		this.notificationTypeAddUserPermission = null;
		this.notificationTypeDeleteUserPermission = null;
		this.notificationTypeAddRolePermission = null;
		this.notificationTypeDeleteRolePermission = null;

		this.notificationTypesAddGroup.clear();
		this.notificationTypesDeleteGroup.clear();
	}

	// Process permission changes

	private void addPermission(final EOPermission permission) {
		// Both helpers fetch the user data from the connection on each call and change that object
		// in place.
		this.connection.getUserData().addPermission(permission);
	}

	private void deletePermission(final EOPermission permission) {
		this.connection.getUserData().removePermission(permission);
	}

}
