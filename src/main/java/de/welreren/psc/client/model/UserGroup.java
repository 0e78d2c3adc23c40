/*
 * Client-side view of a group that wraps an EOGroup and adds selected and enabled flags kept only
 * here. The group name is the identity used by equals, which GroupListModel relies on in indexOf
 * and removeElement.
 */
package de.welreren.psc.client.model;

import de.welreren.psc.shared.message.EOGroup;

public class UserGroup {

	private final EOGroup groupData;
	private boolean selected = false;
	private boolean enabled = true;

	public UserGroup() {
		this.groupData = new EOGroup();
	}

	public UserGroup(final EOGroup groupData) {
		this.groupData = groupData;
	}

	public EOGroup getEOGroup() {
		return this.groupData;
	}

	public boolean existsInDatabase() {
		return true;
	}

	/**
	 * Treats null and "" alike as no description; hasDisplayName does the same.
	 */
	public boolean hasDescription() {

		if ((this.groupData.getDescription() == null)
				|| (this.groupData.getDescription().length() == 0)) {
			return false;
		} else {
			return true;
		}
	}

	public boolean hasDisplayName() {
		if (this.groupData.getDisplayName() == null
				|| this.groupData.getDisplayName().length() == 0) {
			return false;
		} else {
			return true;
		}

	}

	@Override
	public boolean equals(final Object obj) {
		if (obj == null) {
			return false;
		}

		if (getClass() != obj.getClass()) {
			return false;
		}

		final UserGroup other = (UserGroup) obj;


		if (getGroupName() == null) {
			if (other.getGroupName() == null) {
				return true;
			} else {
				return false;
			}
		} else {
			return getGroupName().equals(other.getGroupName());
		}
	}

	@Override
	public int hashCode() {
		assert false : "Hashing not supported / implemented most inefficently.";

		return 0;
	}

	public String getGroupName() {
		return this.groupData.getGroupName();
	}

	/**
	 * Unlike User, passes a null display name through as is.
	 */
	public String getDisplayName() {
		return this.groupData.getDisplayName();
	}

	public String getDescription() {
		return this.groupData.getDescription();
	}

	public EOGroup getGroupData() {
		return this.groupData;
	}

	public void setGroupName(final String groupName) {
		this.groupData.setGroupName(groupName);
	}

	public void setDisplayName(final String displayName) {
		this.groupData.setDisplayName(displayName);
	}

	public void setDescription(final String description) {
		this.groupData.setDescription(description);
	}

	/**
	 * True only for the exact, case-sensitive names "Administrators" or "Everyone"; the group name
	 * must be non-null.
	 */
	public boolean isSuperGroup() {
		final boolean isSuperGroup = (getGroupName().compareTo("Administrators") == 0) //$NON-NLS-1$
				|| (getGroupName().compareTo("Everyone") == 0); //$NON-NLS-1$

		return isSuperGroup;
	}

	public boolean isSelected() {
		return this.selected;
	}

	public void setSelected(final boolean selected) {
		this.selected = selected;
	}

	public boolean isEnabled() {
		return this.enabled;
	}

	public void setEnabled(final boolean enabled) {
		this.enabled = enabled;
	}


}
