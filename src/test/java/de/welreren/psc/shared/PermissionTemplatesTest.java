/*
 * Checks the static data of PSCPermissionConstants and PSCUserAndGroupConstants. It covers the
 * order and display names of the permission templates, and how a registered
 * IPermissionsTemplateProvider appends its templates and adds names for them. It also checks which
 * permissions count as mandatory and which users and groups are mandatory or default. The helper
 * permission builds an EOPermission from just an id and a user or group owner, for the mandatory
 * checks. addTemplateProvider changes static state that outlives the test, so the template test
 * measures the list size before registering instead of assuming a size.
 */
package de.welreren.psc.shared;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.welreren.psc.shared.message.EOAddUserRequest;
import de.welreren.psc.shared.message.EOGroup;
import de.welreren.psc.shared.message.EOPermission;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * The permission templates: built-in and contributed templates and their names, the
 * mandatory permissions, users and groups that the admin dialogs must not delete.
 */
class PermissionTemplatesTest {

	/**
	 * Only the id and the owner are set; operation and sub set stay empty, so the mandatory checks
	 * can turn only on the id, the owner name and the owner type.
	 */
	private static EOPermission permission(final String uid, final String ownerID, final boolean ownerIsGroup) {
		final EOPermission permission = new EOPermission();
		permission.setPermissionUID(uid);
		permission.setOwnerID(ownerID);
		if (ownerIsGroup) {
			permission.setOwnerTypeGroup();
		} else {
			permission.setOwnerTypeUser();
		}
		return permission;
	}

	@Test
	void builtInAndContributedTemplatesWithTheirNames() {
		// The template list has a fixed order: index 0 is the admin template and index 1 the
		// dump-server operator template.
		final List<EOPermission> templates = PSCPermissionConstants.getPermissionTemplates();
		final EOPermission admin = templates.get(0);
		assertEquals("adminServer", admin.getOperation());
		assertEquals("Administrate System", PSCPermissionConstants.getPermissionName(admin));
		assertEquals("Operator (Dump Server)", PSCPermissionConstants.getPermissionName(templates.get(1)));

		final EOPermission projectTemplate = new EOPermission();
		projectTemplate.setSubSetType("PROJECT");
		projectTemplate.setOperation("read");
		// getPermissionName gives null when neither the built-in names nor any registered provider
		// name the permission.
		assertNull(PSCPermissionConstants.getPermissionName(projectTemplate));
		// The size is measured rather than written as a number, since providers registered earlier
		// in the same JVM stay in the static list.
		final int before = templates.size();
		PSCPermissionConstants.addTemplateProvider(new IPermissionsTemplateProvider() {
			@Override
			public List<EOPermission> getTemplates() {
				return List.of(projectTemplate);
			}

			@Override
			public String getPermissionName(final EOPermission permission) {
				// The provider names only PROJECT permissions and gives null for the rest, so
				// every other permission falls back to the built-in names.
				return "PROJECT".equals(permission.getSubSetType()) ? "Read project" : null;
			}
		});
		assertEquals(before + 1, PSCPermissionConstants.getPermissionTemplates().size());
		// The contributed template is appended after all earlier ones, at index before, and the
		// list holds the very object the provider returned.
		assertSame(projectTemplate, PSCPermissionConstants.getPermissionTemplates().get(before));
		assertEquals("Read project", PSCPermissionConstants.getPermissionName(projectTemplate));
		assertEquals("Administrate System", PSCPermissionConstants.getPermissionName(admin), "built-in names come first");
	}

	@Test
	void mandatoryPermissions() {
		final EOPermission mandatory = PSCPermissionConstants.getMandatoryPermissions().get(0);
		assertEquals("admin", mandatory.getPermissionUID());
		assertEquals("Administrators", mandatory.getOwnerID());
		assertTrue(mandatory.isOwnerTypeGroup());

		// The cases show the rule: the user Administrator, the group Administrators, or the id
		// admin with any owner makes a permission mandatory. The owner type must match the name,
		// so p4 and p5 are not mandatory.
		assertTrue(PSCPermissionConstants.isMandatoryPermission(permission("p1", "Administrator", false)));
		assertTrue(PSCPermissionConstants.isMandatoryPermission(permission("p2", "Administrators", true)));
		assertTrue(PSCPermissionConstants.isMandatoryPermission(permission("admin", "bob", false)));
		assertFalse(PSCPermissionConstants.isMandatoryPermission(permission("p3", "bob", false)));
		assertFalse(PSCPermissionConstants.isMandatoryPermission(permission("p4", "Administrator", true)), "a group named like the user");
		assertFalse(PSCPermissionConstants.isMandatoryPermission(permission("p5", "Administrators", false)), "a user named like the group");
	}

	@Test
	void mandatoryUsersAndGroups() {
		// The first add-user request creates Administrator with a preset password that travels
		// inside the request.
		final EOAddUserRequest addAdministrator = PSCUserAndGroupConstants.getAddUserRequestsForMandatoryUsers().get(0);
		assertEquals("Administrator", addAdministrator.getUser().getUserName());
		assertEquals("PSC", addAdministrator.getPasswd());
		assertEquals(Set.of("Administrator"), PSCUserAndGroupConstants.getNamesOfMandatoryUsers());
		// isMandatoryUser is overloaded: it takes either the user object or a plain user name.
		assertTrue(PSCUserAndGroupConstants.isMandatoryUser(addAdministrator.getUser()));
		assertFalse(PSCUserAndGroupConstants.isMandatoryUser("bob"));

		assertEquals(Set.of("Administrators", "Everyone"), PSCUserAndGroupConstants.getNamesOfMandatoryGroups());
		final EOGroup administrators = PSCUserAndGroupConstants.getMandatoryGroups().get(0);
		assertEquals("Administrators", administrators.getDisplayName());
		assertTrue(PSCUserAndGroupConstants.isMandatoryGroup(administrators));
		assertFalse(PSCUserAndGroupConstants.isMandatoryGroup("staff"));
		// The default groups are a list of their own: Administrators is mandatory but not default,
		// as the last assertion shows.
		final EOGroup everyone = PSCUserAndGroupConstants.getDefaultGroups().get(0);
		assertEquals("All users", everyone.getDisplayName());
		assertTrue(PSCUserAndGroupConstants.isDefaultGroup(everyone));
		assertFalse(PSCUserAndGroupConstants.isDefaultGroup(administrators));
	}
}
