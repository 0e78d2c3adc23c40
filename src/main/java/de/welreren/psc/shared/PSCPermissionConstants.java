/*
 * Defines the built-in server permissions and resolves permission display names. Two lazily built
 * static lists hold the server admin and operator templates and the single mandatory admin
 * permission. Registered template providers append their templates to the template list and are
 * asked, in registration order, for names the two built-in checks do not match.
 * isMandatoryPermission treats the Administrator user, the Administrators group, or a permission
 * whose UID matches a mandatory entry as mandatory.
 */
package de.welreren.psc.shared;

import de.welreren.psc.shared.message.EOPermission;

import java.util.ArrayList;
import java.util.List;

/**
 * ServerAdministration permissions related names
 * 
 */
public class PSCPermissionConstants {

	//Constants for system-permissions
	public static final String SUB_SET_UID_SERVER = "SERVER"; //$NON-NLS-1$
	/**
	 * Holds the same text as the subset UID constant, but both fields are compared separately when
	 * matching a permission.
	 */
	public static final String SUB_SET_TYPE_SERVER = "SERVER"; //$NON-NLS-1$
	
	public static final String PERMISSION_UID_ADMIN = "admin"; //$NON-NLS-1$
	public static final String OPERATION_ADMIN = "adminServer"; //$NON-NLS-1$
	public static final String OPERAND_TYPE_ADMIN = "admin"; //$NON-NLS-1$
	
	public static final String PERMISSION_UID_OPERATOR = "operator"; //$NON-NLS-1$
	public static final String OPERATION_OPERATOR = "serverOperator"; //$NON-NLS-1$
	public static final String OPERAND_TYPE_OPERATOR = "operator"; //$NON-NLS-1$

	/**
	 * Both stay null until their getter is first called, then hold the same mutable list for every
	 * later call.
	 */
	private static List<EOPermission> permissionTemplates = null;
	private static List<EOPermission> mandatoryPermissions = null;

	public final static String ADD_GROUP_PERMISSION_NOTIFICATION = "psc.permission.group.add"; //$NON-NLS-1$
	public final static String DELETE_GROUP_PERMISSION_NOTIFICATION = "psc.permission.group.delete"; //$NON-NLS-1$
	public final static String ADD_USER_PERMISSION_NOTIFICATION = "psc.permission.user.add"; //$NON-NLS-1$
	public final static String DELETE_USER_PERMISSION_NOTIFICATION = "psc.permission.user.delete"; //$NON-NLS-1$
	public final static String ADD_STAKEHOLER_ROLE_PERMISSION_NOTIFICATION = "psc.permission.stakeholderrole.add"; //$NON-NLS-1$
	public final static String DELETE_STAKEHOLDER_ROLE_PERMISSION_NOTIFICATION = "psc.permission.stakeholderrole.delete"; //$NON-NLS-1$
		
	/**
	 * Kept in registration order, because getPermissionName returns the answer of the first
	 * provider that recognises a permission.
	 */
	private static List<IPermissionsTemplateProvider> permissionTemplateProviders = new ArrayList<IPermissionsTemplateProvider>();

	public static List<EOPermission> getPermissionTemplates() {

		// Built once, and the same list is returned each time, so anything a caller or
		// addTemplateProvider appends stays visible to all later callers.
		if (permissionTemplates == null) {

			permissionTemplates = new ArrayList<EOPermission>();

			final EOPermission userAdminPermission = new EOPermission();
			userAdminPermission.setSubSetUID(SUB_SET_UID_SERVER);
			userAdminPermission.setSubSetType(SUB_SET_TYPE_SERVER);
			userAdminPermission.setOperation(OPERATION_ADMIN);
			userAdminPermission.setOperandType(OPERAND_TYPE_ADMIN);
			permissionTemplates.add(userAdminPermission);
			
			final EOPermission operatorPermission = new EOPermission();
			operatorPermission.setSubSetUID(SUB_SET_UID_SERVER);
			operatorPermission.setSubSetType(SUB_SET_TYPE_SERVER);
			operatorPermission.setOperation(OPERATION_OPERATOR);
			operatorPermission.setOperandType(OPERAND_TYPE_OPERATOR);
			permissionTemplates.add(operatorPermission);
		}

		return permissionTemplates;
	}
	
	/**
	 * Calling getPermissionTemplates here forces the admin and operator entries to exist first, so
	 * provider templates always follow them; registering one provider twice adds its templates
	 * twice and asks it twice for names.
	 */
	public static void addTemplateProvider(IPermissionsTemplateProvider templateProvider) {
		List<EOPermission> newTemplates = templateProvider.getTemplates();
		PSCPermissionConstants.getPermissionTemplates().addAll(newTemplates);
		permissionTemplateProviders.add(templateProvider);
	}
	
	public static String getPermissionName(EOPermission permission) {

		// All four fields must equal the constants; calling equals on the constant side means a
		// null field simply fails the match instead of throwing.
		if (SUB_SET_UID_SERVER.equals(permission.getSubSetUID()) && SUB_SET_TYPE_SERVER.equals(permission.getSubSetType())
				&& OPERATION_ADMIN.equals(permission.getOperation()) && OPERAND_TYPE_ADMIN.equals(permission.getOperandType())) {
			return Messages.getString("PSCPermissionConstants.Administrate_System_10");//$NON-NLS-1$
		}

		if (SUB_SET_UID_SERVER.equals(permission.getSubSetUID()) && SUB_SET_TYPE_SERVER.equals(permission.getSubSetType())
				&& OPERATION_OPERATOR.equals(permission.getOperation()) && OPERAND_TYPE_OPERATOR.equals(permission.getOperandType())) {
			return Messages.getString("PSCPermissionConstants.Operator_(Dump_Server)_1");//$NON-NLS-1$
		}
		
		// Reached only when neither built-in permission matches. For example, with providers A
		// then B, if A returns null and B returns a name, B's name is returned; if every provider
		// returns null, the method returns null.
		for (int i = 0; i < permissionTemplateProviders.size(); i++) {
			IPermissionsTemplateProvider provider = permissionTemplateProviders.get(i);
			String name = provider.getPermissionName(permission);
			if (name != null) {
				return name;
			}
		}

		return null;
	}
	
	/**
	 * Holds one entry: the server admin permission owned by the Administrators group with
	 * permission UID admin.
	 */
	public static List<EOPermission> getMandatoryPermissions() {

		if (mandatoryPermissions == null) {

			mandatoryPermissions = new ArrayList<EOPermission>();

			final EOPermission userAdminPermission = new EOPermission();
			userAdminPermission.setSubSetUID(SUB_SET_UID_SERVER);
			userAdminPermission.setSubSetType(SUB_SET_TYPE_SERVER);
			userAdminPermission.setOperation(OPERATION_ADMIN);
			userAdminPermission.setOperandType(OPERAND_TYPE_ADMIN);
			// The owner is a group name, marked as a group by the next call, which matches the
			// group check in isMandatoryPermission.
			userAdminPermission.setOwnerID("Administrators"); //$NON-NLS-1$
			userAdminPermission.setOwnerTypeGroup();
			userAdminPermission.setPermissionUID(PERMISSION_UID_ADMIN);
			mandatoryPermissions.add(userAdminPermission);
		}

		return mandatoryPermissions;
	}
	
	public static boolean isMandatoryPermission(EOPermission permission) {

		// The permission must have a non-null owner ID, or this throws. A permission owned by the
		// user Administrator or the group Administrators is mandatory whatever operation it
		// grants.
		if(permission.getOwnerID().equals("Administrator") && permission.isOwnerTypeUser()) { //$NON-NLS-1$
			return true;
		}
		
		if(permission.getOwnerID().equals("Administrators") && permission.isOwnerTypeGroup()) { //$NON-NLS-1$
			return true;
		}
		
		// Otherwise only the permission UID is compared, so any permission with UID admin counts
		// as mandatory whatever its owner; the UID must be non-null.
		for (EOPermission mandatoryPermission : getMandatoryPermissions()) {
			if(permission.getPermissionUID().equals(mandatoryPermission.getPermissionUID())) {
				return true; 
			}
		}
		
		return false;
	}
}
