// Stand-in for the PSC server, which cannot be had. This file: the users, groups, memberships,
// passwords and permissions, kept in one EO XML file of the data folder and rewritten on each change.
package de.welreren.psc.stub;

import com.velrevia.lib.codec.EXDecoderException;

import de.welreren.lib.util.PasswordEncoder2;
import de.welreren.lib.xml.encoding.EOList;
import de.welreren.lib.xml.encoding.EncodableObjectBase;
import de.welreren.psc.shared.PSCPermissionConstants;
import de.welreren.psc.shared.PSCUserAndGroupConstants;
import de.welreren.psc.shared.message.EOAddUserRequest;
import de.welreren.psc.shared.message.EOGroup;
import de.welreren.psc.shared.message.EOGroupAndUsers;
import de.welreren.psc.shared.message.EOPermission;
import de.welreren.psc.shared.message.EOUser;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The user realm of the stand-in. The file is a root {@code List} holding {@code List role="users"} of
 * {@code AddUserRequest} (password stored encoded), {@code List role="groups"} of {@code GroupWithUsers} and
 * {@code List role="permissions"} of {@code psc.permission}. Missing mandatory users, groups and permissions
 * of the shared constants are created at start. Callers hold the lock of this object.
 */
final class StateStore {

	static final String STATE_FILE = "psc-stub-state.xml";

	final Map<String, EOUser> users = new LinkedHashMap<>();
	/** Encoded passwords by user name. */
	final Map<String, String> passwords = new HashMap<>();
	final Map<String, EOGroup> groups = new LinkedHashMap<>();
	/** Member user names by group name. */
	final Map<String, Set<String>> members = new HashMap<>();
	/** Permissions by permissionUID. */
	final Map<String, EOPermission> permissions = new LinkedHashMap<>();

	private final File file;

	StateStore(final File dataDir) throws IOException, EXDecoderException {
		this.file = new File(dataDir, STATE_FILE);
		if (this.file.exists()) {
			load();
		}
		addMissingMandatoryEntries();
		save();
	}

	/** The form in which passwords are compared and kept: encoded, whether the client sent it encoded or not. */
	static String canon(final String password) {
		return PasswordEncoder2.isEncoded(password) ? password : PasswordEncoder2.encodePassword(password);
	}

	private void load() throws IOException, EXDecoderException {
		for (final Object list : (List<?>) MessageCodec.decodeFile(this.file)) {
			for (final Object element : (List<?>) list) {
				if (element instanceof EOAddUserRequest) {
					final EOAddUserRequest request = (EOAddUserRequest) element;
					this.users.put(request.getUser().getUserName(), request.getUser());
					this.passwords.put(request.getUser().getUserName(), canon(request.getPasswd()));
				} else if (element instanceof EOGroupAndUsers) {
					final EOGroupAndUsers groupAndUsers = (EOGroupAndUsers) element;
					final String groupName = groupAndUsers.getGroup().getGroupName();
					this.groups.put(groupName, groupAndUsers.getGroup());
					final Set<String> names = new LinkedHashSet<>();
					for (final EOUser member : groupAndUsers.getUsers()) {
						names.add(member.getUserName());
					}
					this.members.put(groupName, names);
				} else if (element instanceof EOPermission) {
					this.permissions.put(((EOPermission) element).getPermissionUID(), (EOPermission) element);
				}
			}
		}
	}

	private void addMissingMandatoryEntries() {
		for (final EOAddUserRequest request : PSCUserAndGroupConstants.getAddUserRequestsForMandatoryUsers()) {
			final String userName = request.getUser().getUserName();
			if (!this.users.containsKey(userName)) {
				this.users.put(userName, new EOUser(request.getUser()));
				this.passwords.put(userName, canon(request.getPasswd()));
				this.members.computeIfAbsent(EOGroup.GROUP_NAME_EVERYONE, g -> new LinkedHashSet<>()).add(userName);
			}
		}
		for (final EOGroup group : PSCUserAndGroupConstants.getMandatoryGroups()) {
			this.groups.putIfAbsent(group.getGroupName(), new EOGroup(group));
			this.members.computeIfAbsent(group.getGroupName(), g -> new LinkedHashSet<>());
		}
		this.members.get(EOGroup.GROUP_NAME_ADMINS).add(EOUser.USER_NAME_ADMIN);
		for (final EOPermission permission : PSCPermissionConstants.getMandatoryPermissions()) {
			this.permissions.putIfAbsent(permission.getPermissionUID(), new EOPermission(permission));
		}
	}

	/** Rewrites the file: written beside it, then moved over it. */
	void save() throws IOException {
		final EOList<EOAddUserRequest> userList = new EOList<>("users");
		for (final EOUser user : this.users.values()) {
			final EOAddUserRequest entry = new EOAddUserRequest();
			entry.setUser(user);
			entry.setPasswd(this.passwords.get(user.getUserName()));
			userList.add(entry);
		}
		final EOList<EOGroupAndUsers> groupList = new EOList<>("groups");
		for (final EOGroup group : this.groups.values()) {
			groupList.add(new EOGroupAndUsers(group, membersOf(group.getGroupName())));
		}
		final EOList<EOPermission> permissionList = new EOList<>("permissions");
		permissionList.addAll(this.permissions.values());
		final EOList<EncodableObjectBase> root = new EOList<>();
		root.add(userList);
		root.add(groupList);
		root.add(permissionList);
		final File newFile = new File(this.file.getPath() + ".new");
		root.writeToFile(newFile);
		Files.move(newFile.toPath(), this.file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
	}

	List<EOUser> membersOf(final String groupName) {
		final List<EOUser> result = new ArrayList<>();
		for (final String userName : this.members.getOrDefault(groupName, Set.of())) {
			result.add(this.users.get(userName));
		}
		return result;
	}

	List<EOGroup> groupsOf(final String userName) {
		final List<EOGroup> result = new ArrayList<>();
		for (final EOGroup group : this.groups.values()) {
			if (this.members.get(group.getGroupName()).contains(userName)) {
				result.add(group);
			}
		}
		return result;
	}

	/** The user's own permissions and those of the user's groups. */
	List<EOPermission> effectivePermissions(final String userName) {
		final Set<String> groupNames = new LinkedHashSet<>();
		for (final EOGroup group : groupsOf(userName)) {
			groupNames.add(group.getGroupName());
		}
		final List<EOPermission> result = new ArrayList<>();
		for (final EOPermission permission : this.permissions.values()) {
			if ((permission.isOwnerTypeUser() && userName.equals(permission.getOwnerID()))
					|| (permission.isOwnerTypeGroup() && groupNames.contains(permission.getOwnerID()))) {
				result.add(permission);
			}
		}
		return result;
	}

	/** Whether the user holds the server administration permission (SERVER/SERVER/adminServer/admin). */
	boolean isAdmin(final String userName) {
		for (final EOPermission permission : effectivePermissions(userName)) {
			if (PSCPermissionConstants.SUB_SET_UID_SERVER.equals(permission.getSubSetUID())
					&& PSCPermissionConstants.SUB_SET_TYPE_SERVER.equals(permission.getSubSetType())
					&& PSCPermissionConstants.OPERATION_ADMIN.equals(permission.getOperation())
					&& PSCPermissionConstants.OPERAND_TYPE_ADMIN.equals(permission.getOperandType())) {
				return true;
			}
		}
		return false;
	}
}
