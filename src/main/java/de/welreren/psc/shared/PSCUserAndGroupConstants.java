package de.welreren.psc.shared;

import de.welreren.psc.shared.message.EOAddUserRequest;
import de.welreren.psc.shared.message.EOGroup;
import de.welreren.psc.shared.message.EOUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * ServerAdministration user/group related names
 * 
 */
public class PSCUserAndGroupConstants {

	/**
	 * All collections below are built once in the static initializer and exposed unmodifiable; the
	 * getters return them directly, so the EO objects inside are shared.
	 */
	private static final EOAddUserRequest DefaultAddAdminUserRequest;

	private static final List<EOAddUserRequest> AddUserRequestsForMandatoryUsers;
	private static final Set<String> NamesOfMandatoryUsers;

	private static final List<EOGroup> DefaultGroups;
	private static final Set<String> NamesOfDefaultGroups;
	
	private static final List<EOGroup> MandatoryGroups;
	private static final Set<String> NamesOfMandatoryGroups;


	static {
	
		// Default administrator user request
		EOUser defaultAdminUser = new EOUser();
		// Only the user name counts for isMandatoryUser; display name and description are
		// informational.
		defaultAdminUser.setUserName("Administrator"); //$NON-NLS-1$
		defaultAdminUser.setDisplayName("Main Administrator"); //$NON-NLS-1$
		defaultAdminUser.setDescription("Main Administrator. This user MUST not be deleted!"); //$NON-NLS-1$
		defaultAdminUser.setEmail(""); //No e-mail for the administrator //$NON-NLS-1$
		DefaultAddAdminUserRequest = new EOAddUserRequest();
		DefaultAddAdminUserRequest.setUser(defaultAdminUser);
		DefaultAddAdminUserRequest.setPasswd("PSC"); //$NON-NLS-1$

		List<EOAddUserRequest> m_AddUserRequestsForMandatoryUsers = new ArrayList<EOAddUserRequest>();
		m_AddUserRequestsForMandatoryUsers.add(DefaultAddAdminUserRequest);
		AddUserRequestsForMandatoryUsers = Collections.unmodifiableList(m_AddUserRequestsForMandatoryUsers);		

		// Possible names of users that can't be deleted.
		Set<String> userNames = new HashSet<String>();
		for (EOAddUserRequest addUserRequestsForMandatoryUser : PSCUserAndGroupConstants.AddUserRequestsForMandatoryUsers) {
			userNames.add(addUserRequestsForMandatoryUser.getUser().getUserName());
		}
		NamesOfMandatoryUsers = Collections.unmodifiableSet(userNames);
		
		List<EOGroup> m_defaultGroups = new ArrayList<EOGroup>();
		EOGroup everyoneGroup = new EOGroup();
		everyoneGroup.setGroupName("Everyone"); //$NON-NLS-1$
		// Display texts are resolved from the message bundle once, when the class loads, not on
		// each lookup.
		everyoneGroup.setDisplayName(Messages.getString("PSCUserAndGroupConstants.All_users_1"));	//$NON-NLS-1$
		everyoneGroup.setDescription(Messages.getString("PSCUserAndGroupConstants.All_users_of_the_system._This_group_MUST_not_be_deleted_!_2")); //$NON-NLS-1$
		m_defaultGroups.add(everyoneGroup);
		DefaultGroups = Collections.unmodifiableList(m_defaultGroups);
		
		// Names of the default groups.
		Set<String> groupNames = new HashSet<String>();
		// getDefaultGroups() already returns the list here only because DefaultGroups was assigned
		// just above; the order of the steps in this block matters.
		for (EOGroup group : getDefaultGroups()) {
			groupNames.add(group.getGroupName());
		}
		NamesOfDefaultGroups = Collections.unmodifiableSet(groupNames);
		
		List<EOGroup> m_mandatoryGroups = new ArrayList<EOGroup>();
		
		EOGroup administratorsGroup = new EOGroup();
		administratorsGroup.setGroupName("Administrators"); //$NON-NLS-1$
		administratorsGroup.setDisplayName(Messages.getString("PSCUserAndGroupConstants.Administrators_3")); //$NON-NLS-1$
		administratorsGroup.setDescription(Messages.getString("PSCUserAndGroupConstants.Server_Administrators._This_group_MUST_not_be_deleted_!_4")); //$NON-NLS-1$
		m_mandatoryGroups.add(administratorsGroup);
		
		// A separate Everyone instance from the default group. Both have the same group name, so
		// "Everyone" is both a default and a mandatory group.
		EOGroup everyoneGroup1 = new EOGroup();
		everyoneGroup1.setGroupName("Everyone"); //$NON-NLS-1$
		everyoneGroup1.setDisplayName(Messages.getString("PSCUserAndGroupConstants.All_users_5"));	//$NON-NLS-1$
		everyoneGroup1.setDescription(Messages.getString("PSCUserAndGroupConstants.All_users_of_the_system._This_group_MUST_not_be_deleted_!_6"));	//$NON-NLS-1$
		m_mandatoryGroups.add(everyoneGroup1);
		
		MandatoryGroups = Collections.unmodifiableList(m_mandatoryGroups);
		
		// Possible names of groups that can't be deleted.
		Set<String> groupNames1 = new HashSet<String>();
		// Membership is decided by name alone: any group called "Administrators" or "Everyone"
		// counts as mandatory.
		for (EOGroup group : MandatoryGroups) {
			groupNames1.add(group.getGroupName());
		}
		NamesOfMandatoryGroups= Collections.unmodifiableSet(groupNames1);		
	}
	
	
	
	

	
	
	
	
	public final static List<EOAddUserRequest> getAddUserRequestsForMandatoryUsers() {
		return AddUserRequestsForMandatoryUsers;
	}
	
	
	
	
	
	public static Set<String> getNamesOfMandatoryUsers() {
		return NamesOfMandatoryUsers;
	}

	/**
	 * Checked by user name only; the null check runs only when assertions are enabled.
	 */
	public static boolean isMandatoryUser(final EOUser user) {
		assert user != null : "user must not be null"; //$NON-NLS-1$
		return PSCUserAndGroupConstants.isMandatoryUser(user.getUserName());
	}

	/**
	 * With assertions disabled, a null name returns false, because the set never holds null.
	 */
	public static boolean isMandatoryUser(final String userName) {
		assert userName != null : "user name must not be null"; //$NON-NLS-1$
		return PSCUserAndGroupConstants.NamesOfMandatoryUsers.contains(userName);
	}
	
	
	/**
	 * See {@link #getMandatoryGroups()}
	 */
	static public List<EOGroup> getDefaultGroups() {
		return DefaultGroups;
	}	
	
	
	
	
	/**
	 * Returns all groups that are mandatory, i.e. that must always
	 * exist in the PSC.
	 * 
	 * @see #isMandatoryGroup(EOGroup)
	 * @see #isMandatoryGroup(String)
	 * 
	 * @return The list of all mandatory groups.
	 */
	static public List<EOGroup> getMandatoryGroups() {
		return MandatoryGroups;
	}
	
	static public Set<String> getNamesOfMandatoryGroups() {
		return PSCUserAndGroupConstants.NamesOfMandatoryGroups;
	}
	
	/**
	 * Checks whether a group belongs to the set of groups that
	 * are mandatory, i.e. that must always exist in the PSC.
	 * 
	 * @see #getMandatoryGroups()
	 * @see #isMandatoryGroup(String)
	 * 
	 * @param group the group to check.
	 * @return <i>true</i>, if group belongs to the mandatory groups.
	 */
	public static boolean isMandatoryGroup(final EOGroup group) {
		assert group != null : "group must not be null"; //$NON-NLS-1$
		return PSCUserAndGroupConstants.isMandatoryGroup(group.getGroupName());
	}
	
	/**
	 * Checks whether a group belongs to the set of groups that
	 * are mandatory, i.e. that must always exist in the PSC.
	 * 
	 * @see #getMandatoryGroups()
	 * @see #isMandatoryGroup(EOGroup)
	 * 
	 * @param groupName the name of the group to check.
	 * @return <i>true</i>, if groupName is the name of a mandatory group.
	 */
	public static boolean isMandatoryGroup(final String groupName) {
		assert groupName != null : "group name must not be null"; //$NON-NLS-1$
		return PSCUserAndGroupConstants.NamesOfMandatoryGroups.contains(groupName);
	}
	
	/**
	 * Compared by group name, like isMandatoryGroup.
	 */
	public static boolean isDefaultGroup(final EOGroup group) {
		assert group != null : "group must not be null"; //$NON-NLS-1$
		return PSCUserAndGroupConstants.NamesOfDefaultGroups.contains(group.getGroupName());
	}	
}
