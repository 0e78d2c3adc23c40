// Stand-in for the PSC server, which cannot be had. This file: the requests of the group "permission"
// (list, add, delete) and the notifications that tell subscribed sessions of each added or deleted permission.
package de.welreren.psc.stub;

import de.welreren.lib.xml.encoding.EOGenericMessage;
import de.welreren.lib.xml.encoding.EOList;
import de.welreren.lib.xml.encoding.EncodableObjectBase;
import de.welreren.lib.xml.primitiveTypes.EOBoolean;
import de.welreren.psc.shared.PSCPermissionConstants;
import de.welreren.psc.shared.message.ClientRequestIDs;
import de.welreren.psc.shared.message.EOPermission;
import de.welreren.psc.stub.Sessions.Session;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * Lists are open to every session, changes need the admin permission; the mandatory permissions
 * ({@link PSCPermissionConstants#isMandatoryPermission}) cannot be deleted. Callers hold the lock of the store.
 */
final class PermissionService {

	private final StateStore store;
	private final Sessions sessions;

	PermissionService(final StateStore store, final Sessions sessions) {
		this.store = store;
		this.sessions = sessions;
	}

	EncodableObjectBase handle(final Session session, final String subID, final EncodableObjectBase parameter) throws ServerFault, IOException {
		if (ClientRequestIDs.MSG_SUBID_GET_PERMISSION_OF_SUB_SET.equals(subID)) {
			final EOGenericMessage subSet = ServerFault.expect(parameter, EOGenericMessage.class);
			final EOList<EOPermission> result = new EOList<>();
			for (final EOPermission permission : this.store.permissions.values()) {
				if (Objects.equals(subSet.getAttribute("permissionSubSetUID"), permission.getSubSetUID())
						&& Objects.equals(subSet.getAttribute("permissionSubSetType"), permission.getSubSetType())) {
					result.add(permission);
				}
			}
			return result;
		}
		final boolean add = ClientRequestIDs.MSG_SUBID_ADD_PERMISSIONS.equals(subID);
		if (!add && !ClientRequestIDs.MSG_SUBID_DELETE_PERMISSIONS.equals(subID)) {
			throw ServerFault.invalidRequest("Unknown request permission/" + subID);
		}
		UserGroupService.requireAdmin(session, this.store);
		final List<EOPermission> changed = add ? checkNew(parameter) : checkDeletable(parameter);
		for (final EOPermission permission : changed) {
			if (add) {
				this.store.permissions.put(permission.getPermissionUID(), permission);
			} else {
				this.store.permissions.remove(permission.getPermissionUID());
			}
			final String type = notificationType(permission, add);
			for (final Session receiver : this.sessions.all()) {
				receiver.queueNotification(type, permission);
			}
		}
		this.store.save();
		return new EOBoolean(Boolean.TRUE);
	}

	/** The new permissions: unused unique ids, owners that exist (roles are not checked). */
	private List<EOPermission> checkNew(final EncodableObjectBase parameter) throws ServerFault {
		final List<EOPermission> result = new ArrayList<>();
		final Set<String> ids = new HashSet<>();
		for (final Object element : ServerFault.expect(parameter, List.class)) {
			final EOPermission permission = ServerFault.expect(element, EOPermission.class);
			final String owner = permission.getOwnerID();
			final boolean ownerKnown = permission.isOwnerTypeUser() ? this.store.users.containsKey(owner)
					: permission.isOwnerTypeGroup() ? this.store.groups.containsKey(owner)
					: permission.getOwnerType() == EOPermission.OWNER_TYPE_ROLE;
			if (permission.getPermissionUID() == null || this.store.permissions.containsKey(permission.getPermissionUID())
					|| !ids.add(permission.getPermissionUID()) || !ownerKnown) {
				throw ServerFault.invalidRequest("Permission " + permission.getPermissionUID() + " exists or has an unknown owner.");
			}
			result.add(permission);
		}
		return result;
	}

	/** The stored permissions of the given ids; none of them mandatory. */
	private List<EOPermission> checkDeletable(final EncodableObjectBase parameter) throws ServerFault {
		final List<EOPermission> result = new ArrayList<>();
		for (final Object element : ServerFault.expect(parameter, List.class)) {
			final String id = ServerFault.expect(element, EOPermission.class).getPermissionUID();
			final EOPermission stored = id == null ? null : this.store.permissions.get(id);
			if (stored == null) {
				throw ServerFault.invalidRequest("Unknown permission " + id);
			}
			if (PSCPermissionConstants.isMandatoryPermission(stored)) {
				throw ServerFault.forbiddenModification("The permission " + id + " cannot be deleted.");
			}
			result.add(stored);
		}
		return result;
	}

	/** psc.permission.{user|group}.{add|delete}.&lt;owner&gt;, or psc.permission.stakeholderrole.{add|delete}. */
	private static String notificationType(final EOPermission permission, final boolean add) {
		if (permission.isOwnerTypeUser()) {
			return (add ? PSCPermissionConstants.ADD_USER_PERMISSION_NOTIFICATION : PSCPermissionConstants.DELETE_USER_PERMISSION_NOTIFICATION) + "." + permission.getOwnerID();
		}
		if (permission.isOwnerTypeGroup()) {
			return (add ? PSCPermissionConstants.ADD_GROUP_PERMISSION_NOTIFICATION : PSCPermissionConstants.DELETE_GROUP_PERMISSION_NOTIFICATION) + "." + permission.getOwnerID();
		}
		return add ? PSCPermissionConstants.ADD_STAKEHOLER_ROLE_PERMISSION_NOTIFICATION : PSCPermissionConstants.DELETE_STAKEHOLDER_ROLE_PERMISSION_NOTIFICATION;
	}
}
