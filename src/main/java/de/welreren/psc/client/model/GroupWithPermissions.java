/*
 * Pairs a UserGroup with its permissions as held in an EOGroupAndPermissions message object, and
 * exposes those permissions as plain lists.
 */
package de.welreren.psc.client.model;

import de.welreren.psc.shared.message.EOGroupAndPermissions;

import java.util.ArrayList;
import java.util.List;

public class GroupWithPermissions extends UserGroup {

    private final EOGroupAndPermissions groupData;

    public GroupWithPermissions() {
        // Hands the new message object the EOGroup that the superclass constructor created.
        groupData = new EOGroupAndPermissions();
        groupData.setGroup(getEOGroup());
    }

    public GroupWithPermissions(final EOGroupAndPermissions groupData) {
        super(groupData.getGroup());
        this.groupData = groupData;
    }

	public EOGroupAndPermissions getEOGroupAndPrivileges() {
        return groupData;
    }

    /**
     * Returns a new list on each call, so adding or removing entries in it leaves groupData
     * unchanged until setPermissions is called.
     */
    public List getPermissions() {

        final List eomPrivileges = groupData.getPermissions();
        final ArrayList privileges = new ArrayList();

        for (int i = 0; i < eomPrivileges.size(); i++) {
			privileges.add(eomPrivileges.get(i));
		}
        return privileges;
    }

    public void setPermissions(final List privileges) {

        // The given elements are copied into a new list before it is stored.
        final ArrayList eomPrivileges = new ArrayList();

        for (int i = 0; i < privileges.size(); i++) {
			eomPrivileges.add(privileges.get(i));
		}

        groupData.setPermissions(eomPrivileges);
    }
}
