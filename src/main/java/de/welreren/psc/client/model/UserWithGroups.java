package de.welreren.psc.client.model;

import de.welreren.psc.shared.message.EOGroup;
import de.welreren.psc.shared.message.EOUserAndGroups;

import java.util.ArrayList;
import java.util.List;

/**
 * Joins a User to an EOUserAndGroups: the user part goes to User, and the groups are converted
 * between UserGroup and EOGroup each time they are read or written. getGroups returns a new list
 * on every call, so changes to that list reach userData only when it is passed back through
 * setGroups.
 */
public class UserWithGroups extends User {
    private final EOUserAndGroups userData;

    /**
     * Creates a new UserWithGroups object.
     */
    public UserWithGroups() {
        super();
        userData = new EOUserAndGroups();
        // Links the new EOUserAndGroups to the user object the superclass just created, so both
        // refer to the same user data.
        userData.setUser(getEOMUser());
    }

    /**
     * Creates a new UserWithGroups object.
     */
    public UserWithGroups(EOUserAndGroups eoUserAndGroups) {
        super(eoUserAndGroups.getUser());
        this.userData = eoUserAndGroups;
    }

    public EOUserAndGroups getEOMUserAndGroups() {
        return this.userData;
    }

    public List<UserGroup> getGroups() {
        List<? extends EOGroup> eoGroups = this.userData.getGroups();
        ArrayList<UserGroup> groups = new ArrayList<UserGroup>(eoGroups.size());

        for (EOGroup eoGroup : eoGroups) {
            groups.add(new UserGroup(eoGroup));
        }

        return groups;
    }

    /**
     * Setzt UserGroup objekten oder EOMGruppen
     *
     * @param groups
     */
    public void setGroups(List<?> groups) {
        ArrayList<EOGroup> eoGroups = new ArrayList<EOGroup>();

        for (int i = 0; i < groups.size(); i++) {
            Object o = groups.get(i);

            if (o instanceof UserGroup) {
                eoGroups.add(((UserGroup) o).getEOGroup());
            }
            else if (o instanceof EOGroup) {
                eoGroups.add((EOGroup) o);
            }
            else {
                // With assertions disabled, an element of any other type is skipped without
                // notice.
                assert (false);
            }
        }

        this.userData.setGroups(eoGroups);
    }
}
