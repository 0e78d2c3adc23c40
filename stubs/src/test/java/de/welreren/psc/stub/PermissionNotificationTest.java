package de.welreren.psc.stub;

import static de.welreren.psc.stub.ClientAgainstStandIn.ADMIN;
import static de.welreren.psc.stub.ClientAgainstStandIn.SERVER_ID;

import com.velrevia.lib.UUIDGenerator;

import de.welreren.psc.client.model.PermissionListModel;
import de.welreren.psc.shared.PSCPermissionConstants;
import de.welreren.psc.shared.message.EOPermission;

import java.io.File;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Server notifications: permissions an administrator adds for the logged-in user or one of the user's
 * groups, or deletes, arrive through Notification/Fetch and change the cached user data of the connection
 * (PermissionChangeListener).
 */
class PermissionNotificationTest {

	@TempDir
	File dir;

	private ClientAgainstStandIn client;

	@BeforeEach
	void start() throws Exception {
		this.client = new ClientAgainstStandIn(this.dir);
		this.client.login();
	}

	@AfterEach
	void stop() {
		this.client.close();
	}

	private static EOPermission operatorPermission(final int ownerType, final String ownerID) {
		final EOPermission permission = new EOPermission();
		permission.setPermissionUID(new UUIDGenerator().getUUID());
		permission.setSubSetUID(PSCPermissionConstants.SUB_SET_UID_SERVER);
		permission.setSubSetType(PSCPermissionConstants.SUB_SET_TYPE_SERVER);
		permission.setOperandType(PSCPermissionConstants.OPERAND_TYPE_OPERATOR);
		permission.setOperation(PSCPermissionConstants.OPERATION_OPERATOR);
		permission.setOwnerType(ownerType);
		permission.setOwnerID(ownerID);
		return permission;
	}

	private Set<String> cachedPermissionUIDs() {
		return this.client.facade.getUserData(SERVER_ID).getAllPermissions().stream().map(EOPermission::getPermissionUID).collect(Collectors.toSet());
	}

	@Test
	void permissionChangesArriveAsNotificationsAndUpdateTheCachedUserData() throws Exception {
		final EOPermission own = operatorPermission(EOPermission.OWNER_TYPE_USER, ADMIN);
		final EOPermission ofGroup = operatorPermission(EOPermission.OWNER_TYPE_GROUP, "Everyone");
		final PermissionListModel permissions = new PermissionListModel();
		permissions.loadPermissionsFromServer(SERVER_ID);
		permissions.addPermission(own);
		permissions.addPermission(ofGroup);
		permissions.commitChanges();
		this.client.spinUntil(() -> cachedPermissionUIDs().containsAll(Set.of(own.getPermissionUID(), ofGroup.getPermissionUID())));

		// the Administrator's own permissions are mandatory (PSCPermissionConstants.isMandatoryPermission)
		permissions.deletePermission(ofGroup);
		permissions.commitChanges();
		this.client.spinUntil(() -> !cachedPermissionUIDs().contains(ofGroup.getPermissionUID()));
	}
}
