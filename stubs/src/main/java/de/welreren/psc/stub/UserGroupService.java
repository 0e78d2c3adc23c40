// Stand-in for the PSC server, which cannot be had. This file: the requests of the group "User" that
// the user and group administration sends: lists, users, groups, memberships and passwords.
package de.welreren.psc.stub;

import de.welreren.lib.xml.encoding.EOGenericMessage;
import de.welreren.lib.xml.encoding.EOList;
import de.welreren.lib.xml.encoding.EOValue;
import de.welreren.lib.xml.encoding.EncodableObjectBase;
import de.welreren.lib.xml.primitiveTypes.EOBoolean;
import de.welreren.psc.shared.PSCUserAndGroupConstants;
import de.welreren.psc.shared.message.ClientRequestIDs;
import de.welreren.psc.shared.message.EOAddUserRequest;
import de.welreren.psc.shared.message.EOGroup;
import de.welreren.psc.shared.message.EOGroupAndUsers;
import de.welreren.psc.shared.message.EOUser;
import de.welreren.psc.shared.message.EOUserAndGroups;
import de.welreren.psc.stub.Sessions.Session;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Reads are open to every session; changes need the admin permission, except a user's change of the own
 * password, which needs the old one. Mandatory users and groups cannot be deleted, and Administrator cannot
 * leave Administrators. Callers hold the lock of the store.
 */
final class UserGroupService {

	private final StateStore store;

	UserGroupService(final StateStore store) {
		this.store = store;
	}

	EncodableObjectBase handle(final Session session, final String subID, final EncodableObjectBase parameter) throws ServerFault, IOException {
		switch (subID) {
		case ClientRequestIDs.MSG_SUBID_GET_ALL_USERS:
			return list(this.store.users.values());
		case ClientRequestIDs.MSG_SUBID_GET_ALL_USERS_WITH_GROUPS: {
			final EOList<EOUserAndGroups> result = new EOList<>();
			for (final EOUser user : this.store.users.values()) {
				result.add(new EOUserAndGroups(user, this.store.groupsOf(user.getUserName())));
			}
			return result;
		}
		case ClientRequestIDs.MSG_SUBID_GET_ALL_GROUPS:
			return list(this.store.groups.values());
		case ClientRequestIDs.MSG_SUBID_GET_ALL_GROUPS_WITH_USERS: {
			final EOList<EOGroupAndUsers> result = new EOList<>();
			for (final EOGroup group : this.store.groups.values()) {
				result.add(new EOGroupAndUsers(group, this.store.membersOf(group.getGroupName())));
			}
			return result;
		}
		case ClientRequestIDs.MSG_SUBID_CHANGE_PASSWORD:
			changePassword(session, ServerFault.expect(parameter, EOGenericMessage.class));
			break;
		default:
			requireAdmin(session, this.store);
			change(subID, parameter);
		}
		this.store.save();
		return new EOBoolean(Boolean.TRUE);
	}

	private static <T extends EncodableObjectBase> EOList<T> list(final Iterable<T> elements) {
		final EOList<T> result = new EOList<>();
		for (final T element : elements) {
			result.add(element);
		}
		return result;
	}

	static void requireAdmin(final Session session, final StateStore store) throws ServerFault {
		if (!store.isAdmin(session.userName)) {
			throw ServerFault.insufficientPrivileges("User " + session.userName + " may not administrate the server.");
		}
	}

	private void change(final String subID, final EncodableObjectBase parameter) throws ServerFault {
		switch (subID) {
		case ClientRequestIDs.MSG_SUBID_ADD_USER: {
			final EOAddUserRequest request = ServerFault.expect(parameter, EOAddUserRequest.class);
			final String userName = newName(request.getUser() == null ? null : request.getUser().getUserName(), this.store.users.keySet());
			this.store.users.put(userName, new EOUser(request.getUser()));
			this.store.passwords.put(userName, StateStore.canon(request.getPasswd() == null ? "" : request.getPasswd()));
			this.store.members.get(EOGroup.GROUP_NAME_EVERYONE).add(userName);
			break;
		}
		case ClientRequestIDs.MSG_SUBID_DELETE_USER: {
			final String userName = ServerFault.expect(parameter, EOValue.class).getValue();
			if (userName != null && PSCUserAndGroupConstants.isMandatoryUser(userName)) {
				throw ServerFault.forbiddenModification("The user " + userName + " cannot be deleted.");
			}
			knownUser(userName);
			this.store.users.remove(userName);
			this.store.passwords.remove(userName);
			for (final Set<String> names : this.store.members.values()) {
				names.remove(userName);
			}
			break;
		}
		case ClientRequestIDs.MSG_SUBID_UPDATE_USERDATA: {
			final EOUser user = ServerFault.expect(parameter, EOUser.class);
			this.store.users.put(knownUser(user.getUserName()), new EOUser(user));
			break;
		}
		case ClientRequestIDs.MSG_SUBID_ADD_GROUP: {
			final EOGroup group = ServerFault.expect(parameter, EOGroup.class);
			final String groupName = newName(group.getGroupName(), this.store.groups.keySet());
			this.store.groups.put(groupName, new EOGroup(group));
			this.store.members.put(groupName, new LinkedHashSet<>());
			break;
		}
		case ClientRequestIDs.MSG_SUBID_DELETE_GROUP: {
			final String groupName = ServerFault.expect(parameter, EOValue.class).getValue();
			if (groupName != null && PSCUserAndGroupConstants.isMandatoryGroup(groupName)) {
				throw ServerFault.forbiddenModification("The group " + groupName + " cannot be deleted.");
			}
			knownGroup(groupName);
			this.store.groups.remove(groupName);
			this.store.members.remove(groupName);
			break;
		}
		case ClientRequestIDs.MSG_SUBID_UPDATE_GROUP: {
			final EOGroup group = ServerFault.expect(parameter, EOGroup.class);
			this.store.groups.put(knownGroup(group.getGroupName()), new EOGroup(group));
			break;
		}
		case ClientRequestIDs.MSG_SUBID_ADD_USERS_TO_GROUP:
		case ClientRequestIDs.MSG_SUBID_REMOVE_USERS_FROM_GROUP: {
			final EOGroupAndUsers groupAndUsers = ServerFault.expect(parameter, EOGroupAndUsers.class);
			final List<String> userNames = new ArrayList<>();
			for (final EOUser user : groupAndUsers.getUsers()) {
				userNames.add(user.getUserName());
			}
			final String groupName = groupAndUsers.getGroup() == null ? null : groupAndUsers.getGroup().getGroupName();
			changeMemberships(userNames, Collections.singletonList(groupName), subID.equals(ClientRequestIDs.MSG_SUBID_ADD_USERS_TO_GROUP));
			break;
		}
		case ClientRequestIDs.MSG_SUBID_ADD_USER_TO_GROUPS:
		case ClientRequestIDs.MSG_SUBID_REMOVE_USER_FROM_GROUPS: {
			final EOUserAndGroups userAndGroups = ServerFault.expect(parameter, EOUserAndGroups.class);
			final List<String> groupNames = new ArrayList<>();
			for (final EOGroup group : userAndGroups.getGroups()) {
				groupNames.add(group.getGroupName());
			}
			final String userName = userAndGroups.getUser() == null ? null : userAndGroups.getUser().getUserName();
			changeMemberships(Collections.singletonList(userName), groupNames, subID.equals(ClientRequestIDs.MSG_SUBID_ADD_USER_TO_GROUPS));
			break;
		}
		default:
			throw ServerFault.invalidRequest("Unknown request User/" + subID);
		}
	}

	/** Own password: the old one must match; another user's: admin only. */
	private void changePassword(final Session session, final EOGenericMessage message) throws ServerFault {
		final String userName = knownUser(message.getAttribute("username"));
		final String newPassword = message.getAttribute("newPassword");
		if (newPassword == null) {
			throw ServerFault.invalidRequest("The new password is missing.");
		}
		if (userName.equals(session.userName)) {
			final String oldPassword = message.getAttribute("oldPassword2");
			if (oldPassword == null || !StateStore.canon(oldPassword).equals(this.store.passwords.get(userName))) {
				throw ServerFault.insufficientPrivileges("The old password is wrong.");
			}
		} else {
			requireAdmin(session, this.store);
		}
		this.store.passwords.put(userName, StateStore.canon(newPassword));
	}

	private void changeMemberships(final List<String> userNames, final List<String> groupNames, final boolean join) throws ServerFault {
		for (final String userName : userNames) {
			knownUser(userName);
		}
		for (final String groupName : groupNames) {
			knownGroup(groupName);
		}
		if (!join && userNames.contains(EOUser.USER_NAME_ADMIN) && groupNames.contains(EOGroup.GROUP_NAME_ADMINS)) {
			throw ServerFault.forbiddenModification(EOUser.USER_NAME_ADMIN + " cannot leave " + EOGroup.GROUP_NAME_ADMINS + ".");
		}
		for (final String groupName : groupNames) {
			if (join) {
				this.store.members.get(groupName).addAll(userNames);
			} else {
				this.store.members.get(groupName).removeAll(userNames);
			}
		}
	}

	private static String newName(final String name, final Set<String> existing) throws ServerFault {
		if (name == null || name.isEmpty() || existing.contains(name)) {
			throw ServerFault.invalidRequest("The name \"" + name + "\" is empty or taken.");
		}
		return name;
	}

	private String knownUser(final String userName) throws ServerFault {
		if (userName == null || !this.store.users.containsKey(userName)) {
			throw ServerFault.invalidRequest("Unknown user " + userName);
		}
		return userName;
	}

	private String knownGroup(final String groupName) throws ServerFault {
		if (groupName == null || !this.store.groups.containsKey(groupName)) {
			throw ServerFault.invalidRequest("Unknown group " + groupName);
		}
		return groupName;
	}
}
