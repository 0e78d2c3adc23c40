/*
 * Client-side view of a user that wraps an EOUser and adds selected and enabled flags, which live
 * only in this object. The user name is the identity that equals compares.
 */
package de.welreren.psc.client.model;

import de.welreren.psc.shared.message.EOUser;

public class User {
	private final EOUser userData;
	private boolean selected = false;
	private boolean enabled = true;

	public User() {
		this.userData = new EOUser();
	}
	
	public User ( final EOUser userData ) {
		this.userData = userData;
	}

	public EOUser getEOMUser() {
		return this.userData;
	}

	/**
	 * Always true here.
	 */
	public boolean existsInDatabase() { return true; } 

	public boolean hasEmail() {
		if ((this.userData.getEmail() == null) || (this.userData.getEmail().length() == 0)) {
			return false;
		} else {
			return true;
		}
	}

	public boolean hasDisplayName() {
		if ((this.userData.getDisplayName() == null) || (this.userData.getDisplayName().length() == 0)) {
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

		final User other = (User) obj;

		if (getUserName() == null) {
			if (other.getUserName() == null) {
				return true;
			} else {
				return false;
			}
		} else {
			return getUserName().equals(other.getUserName());
		}
	}

	@Override
	public int hashCode() {
		assert false : "Hashing not supported / implemented most inefficently.";

		return 0;
	}

	public String getUserName() {
		return this.userData.getUserName();
	}

	/**
	 * Writes "" into the wrapped EOUser when the display name is null, so this getter changes the
	 * data it reads; getEMail and getDescription do the same.
	 */
	public String getDisplayName() {
		if(this.userData.getDisplayName() == null) {
			this.userData.setDisplayName("");
		}
		return this.userData.getDisplayName();
	}

	public String getEMail() {
		if(this.userData.getEmail() == null) {
			this.userData.setEmail("");
		}
		return this.userData.getEmail();
	}

	public String getDescription() {
		if(this.userData.getDescription() == null) {
			this.userData.setDescription("");
		}
		return this.userData.getDescription();
	}

	public EOUser getUserData() {
		return this.userData;
	}

	public void setUserName(final String userName) {
		this.userData.setUserName(userName);
	}

	public void setDisplayName(final String displayName) {
		this.userData.setDisplayName(displayName);
	}

	public void setEmail(final String email) {
		this.userData.setEmail(email);
	}

	public void setDescription(final String description) {
		this.userData.setDescription(description);
	}

	public boolean isSelected() {
		return this.selected;
	}

	public void setSelected(final boolean selected) {
		this.selected = selected;
	}

	/**
	 * Exact, case-sensitive comparison with "Administrator"; the user name must be non-null.
	 */
	public boolean isSuperAdmin()
	{
		if((getUserName().compareTo ("Administrator")) == 0)//$NON-NLS-1$
			return true;
		else
			return false;
	}
	
	public boolean isEnabled() {
		return this.enabled;
	}

	public void setEnabled(final boolean enabled) {
		this.enabled = enabled;
	}
}
