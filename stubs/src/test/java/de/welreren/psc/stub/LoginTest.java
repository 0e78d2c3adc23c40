package de.welreren.psc.stub;

import static de.welreren.psc.stub.ClientAgainstStandIn.ADMIN;
import static de.welreren.psc.stub.ClientAgainstStandIn.ADMIN_PASSWORD;
import static de.welreren.psc.stub.ClientAgainstStandIn.SERVER_ID;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.welreren.psc.client.communication.LoginCanceledException;
import de.welreren.psc.client.dialogs.swt.DlgLogin;
import de.welreren.psc.shared.message.EOGroup;
import de.welreren.psc.shared.message.EOPermission;
import de.welreren.psc.shared.message.EOUserAndGroupAndPermissions;

import java.io.File;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Logging in to the PSC server: the login dialog the first server action opens, a wrong password
 * refused and asked again, cancel, the right password accepted with the user's data.
 */
class LoginTest {

	@TempDir
	File dir;

	private ClientAgainstStandIn client;

	@BeforeEach
	void start() throws Exception {
		this.client = new ClientAgainstStandIn(this.dir);
	}

	@AfterEach
	void stop() {
		this.client.close();
	}

	@Test
	void wrongPasswordIsRefusedAndTheRightOneAccepted() throws Exception {
		final String[] shownAgain = new String[2];
		this.client.whenOpen(DlgLogin.class, first -> {
			ClientAgainstStandIn.enterLogin(first, ADMIN, "wrong");
			this.client.whenOpen(DlgLogin.class, second -> {
				shownAgain[0] = ((DlgLogin) second.getData()).getMessage();
				shownAgain[1] = ClientAgainstStandIn.editableTexts(second).get(0).getText();
				ClientAgainstStandIn.press(second, IDialogConstants.CANCEL_ID);
			});
		});
		assertThrows(LoginCanceledException.class, () -> this.client.facade.getUserData(SERVER_ID, true));
		assertEquals("Invalid user name or password.", shownAgain[0]);
		assertEquals(ADMIN, shownAgain[1], "the user name is remembered");
		assertFalse(this.client.facade.getServerConnection(SERVER_ID).isConnected());

		this.client.whenOpen(DlgLogin.class, shell -> ClientAgainstStandIn.enterLogin(shell, ADMIN, ADMIN_PASSWORD));
		final EOUserAndGroupAndPermissions user = this.client.facade.getUserData(SERVER_ID, true);
		assertTrue(this.client.facade.getServerConnection(SERVER_ID).isConnected());
		assertEquals(ADMIN, user.getUser().getUserName());
		assertTrue(user.getGroups().stream().map(EOGroup::getGroupName).anyMatch("Administrators"::equals));
		assertTrue(user.getAllPermissions().stream().map(EOPermission::getPermissionUID).anyMatch("admin"::equals));
		assertEquals("PSC-Server", this.client.facade.getUserRealmRepositoryType(SERVER_ID));
	}
}
