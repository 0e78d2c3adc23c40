/*
 * Keeps the client's list of user groups, sorted case-insensitively by group name, and tells
 * registered PSCListDataListener objects about changes. Both load methods send a request through
 * PSCClientServiceFacade and empty the list. They then insert each returned group through
 * addElement, which fires one add event per group, and finish with one change event over the whole
 * range. removeElement and setGroups also notify. clear, set and clearSelectedFlag change the list
 * or its entries without any event.
 */
package de.welreren.psc.client.model;

import de.welreren.lib.xml.encoding.EOList;
import de.welreren.psc.client.PSCClientServiceFacade;
import de.welreren.psc.client.communication.LoginCanceledException;
import de.welreren.psc.client.communication.ServerNotAvailableException;
import de.welreren.psc.client.communication.UnknownServerException;
import de.welreren.psc.shared.message.EOClientRequest;
import de.welreren.psc.shared.message.EOGroup;
import de.welreren.psc.shared.message.EOGroupAndUsers;
import de.welreren.psc.shared.message.EOServerResponse;
import de.welreren.psc.shared.serverexceptions.EXServerException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.text.StringMatcher;

public class GroupListModel implements PSCListModel {
	/**
	 * Raw list of UserGroup entries; setGroups can replace it, so its order depends on whoever
	 * filled it last.
	 */
	protected List groups = new ArrayList();
	private final List listeners = new ArrayList();

	public GroupListModel() {
		// empty
	}

	public void clear() {
		this.groups.clear();
	}

	@Override
	public int getSize() {
		return this.groups.size();
	}

	public UserGroup getElement(final int index) {
		return (UserGroup) this.groups.get(index);
	}

	@Override
	public Object getElementAt(final int index) {
		return this.groups.get(index);
	}

	public Object[] toArray() {
		return this.groups.toArray();
	}

	public Object set(final int index, final UserGroup o) {
		return this.groups.set(index, o);
	}

	public int indexOf(final Object priv) {
		return this.groups.indexOf(priv);
	}

	/**
	 * Returns false and fires nothing when no entry is equal to the group; UserGroup equality is
	 * by exact group name.
	 */
	public boolean removeElement(final UserGroup group) {

		// The index is read before removal because remove shifts later entries down, and the event
		// must report the old position.
		final int index = this.groups.indexOf(group);
		final boolean success = this.groups.remove(group);

		if (success) {
			postRemoveEventToListeners(index, index);
		}

		return success;
	}

	/**
	 * Adopts the caller's list itself, so later edits by the caller reach this model; its order is
	 * not checked against the sort rule that addElement keeps.
	 */
	public void setGroups(final List groups) {
		this.groups = groups;
		postChangeEventToListeners(0, groups.size());
	}

	/**
	 * Clearing happens only after the response arrives, so if sendRequest throws, the current
	 * entries stay; a null response leaves the list empty.
	 */
	public void loadGroupsFromServer(final String serverID) throws ServerNotAvailableException,
	UnknownServerException, EXServerException, LoginCanceledException {
		final EOClientRequest request = new EOClientRequest("User", "GetAllGroups", null);

		final EOServerResponse response = PSCClientServiceFacade.getFacade()
		.sendRequest(serverID, request);
		this.groups.clear();

		if (response != null) {
			// The response data is cast to an EOList whose elements are cast to EOGroup; any other
			// element type fails that cast.
			final EOList list = (EOList) response.getResponseData();

			for (int i = 0; i < list.size(); i++) {
				addElement(new UserGroup((EOGroup) list.get(i)));
			}
		}
		postChangeEventToListeners(0, this.groups.size());
	}

	/**
	 * Builds new GroupWithUsers objects by copying name, display name and description from each
	 * EOGroupAndUsers, then attaching its users.
	 */
	public void loadGroupsWithUsersAndPrivilegesFromServer(final String serverID)
	throws ServerNotAvailableException, EXServerException, LoginCanceledException,
	UnknownServerException {
		final EOClientRequest request = new EOClientRequest("User", "GetAllGroupsWithUsers", null);

		final EOServerResponse response = PSCClientServiceFacade.getFacade()
		.sendRequest(serverID, request);
		this.groups.clear();

		if (response != null) {
			final EOList list = (EOList) response.getResponseData();

			for (int i = 0; i < list.size(); i++) {
				final EOGroupAndUsers groupUsers = (EOGroupAndUsers) list.get(i);
				final GroupWithUsers group = new GroupWithUsers();
				group.setGroupName(groupUsers.getGroup().getGroupName());
				group.setDisplayName(groupUsers.getGroup().getDisplayName());
				group.setDescription(groupUsers.getGroup().getDescription());
				group.setUsers(groupUsers.getUsers());

				addElement(group);
			}
		}

		postChangeEventToListeners(0, this.groups.size());
	}

	/**
	 * Inserts before the first entry whose lower-cased name sorts after the new one, which keeps
	 * the list ordered. An empty name, or one equal ignoring case to an existing name, is refused
	 * with false and no event; the name must be non-null. Example: with "admins" and "users"
	 * present, "Staff" compares negative against "admins", then positive against "users", so it
	 * lands at index 1 and fires an add event for 1..1.
	 */
	public boolean addElement(final UserGroup group) {
		boolean inserted = false;
		int i = 0;

		final String insertString = group.getGroupName().toLowerCase();
		int j;

		if (insertString.length() == 0) {
			return false;
		}

		for (i = 0; i < this.groups.size(); i++) {
			j = ((UserGroup) this.groups.get(i)).getGroupName().toLowerCase()
			.compareTo(insertString);

			if (j == 0) {
				return false;
			} else if (j > 0) {
				this.groups.add(i, group);
				inserted = true;
				break;
			}
		}

		// When no larger name is found, the loop leaves i equal to the old size, which is the
		// index the append uses, so the event index is right on both paths.
		if (!inserted) {
			this.groups.add(group);
		}

		postAddEventToListeners(i , i);

		return true;
	}

	/**
	 * Matches a case-insensitive prefix, because "*" is appended and wildcards inside searchString
	 * stay active. Only GroupWithUsers entries are checked; the first hit in list order wins, or
	 * null when none matches.
	 */
	public GroupWithUsers find(final String searchString) {
		final StringMatcher sm = new StringMatcher(searchString + "*", true, false);

		for (final Iterator i = this.groups.iterator(); i.hasNext();) {
			final Object element = i.next();

			if (!(element instanceof GroupWithUsers)) {
				continue;
			}

			final GroupWithUsers group = (GroupWithUsers) element;

			if (sm.match(group.getGroupName())) {
				return group;
			}
		}

		return null;
	}

	/**
	 * The array is as long as the list; entries that are not UserGroup leave null slots.
	 */
	public String[] getGroupNames() {
		final String[] names = new String[this.groups.size()];

		for (int i = 0; i < names.length; i++) {
			try {
				names[i] = ((UserGroup) this.groups.get(i)).getGroupName();
			} catch (final ClassCastException cce) {
				// entries that are no groups keep a null name
			}
		}

		return names;
	}

	/**
	 * Requires every entry to be a UserGroup; fires no event.
	 */
	public void clearSelectedFlag() {
		for (int i = 0; i < this.groups.size(); i++) {
			final UserGroup group = (UserGroup) this.groups.get(i);
			group.setSelected(false);
		}
	}

	private void postAddEventToListeners(final int index0, final int index1) {
		// Each listener gets its own new event object, in registration order.
		for (int i = 0; i < this.listeners.size(); i++) {
			final PSCListDataListener l = (PSCListDataListener) this.listeners.get(i);
			l.intervalAdded(new PSCListDataEvent(this, PSCListDataEvent.INTERVAL_ADDED, index0,
					index1));
		}
	}

	private void postRemoveEventToListeners(final int index0, final int index1) {
		for (int i = 0; i < this.listeners.size(); i++) {
			final PSCListDataListener l = (PSCListDataListener) this.listeners.get(i);
			l.intervalRemoved(new PSCListDataEvent(this, PSCListDataEvent.INTERVAL_REMOVED, index0,
					index1));
		}
	}

	private void postChangeEventToListeners(final int index0, final int index1) {
		for (int i = 0; i < this.listeners.size(); i++) {
			final PSCListDataListener l = (PSCListDataListener) this.listeners.get(i);
			l.contentsChanged(new PSCListDataEvent(this, PSCListDataEvent.CONTENTS_CHANGED, index0,
					index1));
		}
	}

	@Override
	public void addListDataListener(final PSCListDataListener l) {
		// Duplicates are allowed, so a listener added twice is notified twice;
		// removeListDataListener removes one occurrence.
		this.listeners.add(l);
	}

	@Override
	public void removeListDataListener(final PSCListDataListener l) {
		this.listeners.remove(l);
	}
}
