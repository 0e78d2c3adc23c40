/*
 * Pairs a UserGroup with its members as held in an EOGroupAndUsers, converting between EOUser
 * message objects and User wrappers.
 */
package de.welreren.psc.client.model;

import de.welreren.psc.shared.message.EOGroupAndUsers;
import de.welreren.psc.shared.message.EOUser;

import java.util.ArrayList;
import java.util.List;

public class GroupWithUsers extends UserGroup {

    private final EOGroupAndUsers group;

    public GroupWithUsers() {
        group = new EOGroupAndUsers();
        group.setGroup(getEOGroup());
    }

    public GroupWithUsers(final EOGroupAndUsers group) {
        super(group.getGroup());
        this.group = group;
    }

	public EOGroupAndUsers getEOGroupUsers() {
        return group;
    }

    /**
     * Wraps each EOUser in a new User on every call, so selected and enabled flags set on returned
     * objects are not kept between calls.
     */
    public List<User> getUsers() {
        final List<? extends EOUser> eomUsers = group.getUsers();
        final ArrayList<User> users = new ArrayList<User>(eomUsers.size());

        for (final EOUser eoUser : eomUsers) {
			users.add(new User(eoUser));
		}

        return users;
    }

	/**
	 * Accepts EOUser and User entries, even mixed; a User contributes its underlying EOUser. Any
	 * other type fails the assertion when assertions are enabled and is otherwise dropped.
	 */
	public void setUsers(final List<?> users) {

		final ArrayList<EOUser> eomUsers = new ArrayList<EOUser>(users.size());

		for (int i = 0; i < users.size(); i++) {
			final Object user = users.get(i);

			if (user instanceof EOUser) {
				eomUsers.add((EOUser) user);
			} else if (user instanceof User) {
				eomUsers.add(((User) user).getEOMUser());
			} else {
				assert false;
			}
		}

		group.setUsers(eomUsers);
	}
}
