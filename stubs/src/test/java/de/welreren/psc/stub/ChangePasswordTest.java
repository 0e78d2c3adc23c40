package de.welreren.psc.stub;

import static de.welreren.psc.stub.ClientAgainstStandIn.ADMIN;
import static de.welreren.psc.stub.ClientAgainstStandIn.ADMIN_PASSWORD;
import static de.welreren.psc.stub.ClientAgainstStandIn.SERVER_ID;
import static org.junit.jupiter.api.Assertions.assertEquals;

import de.welreren.lib.util.Notification;
import de.welreren.psc.client.dialogs.swt.DlgLogin;

import java.io.File;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Changing one's own login password: the notification {@code admin.change_login_password} logs in if
 * need be and opens the change password wizard; a wrong old password is refused and asked again, the right
 * one changes the password on the server.
 */
class ChangePasswordTest {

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

	/** Types the old password and the new one twice into the wizard and presses Finish. */
	private static void enterPasswords(final Shell wizard, final String oldPassword, final String newPassword) {
		final List<Text> fields = ClientAgainstStandIn.editableTexts(wizard);
		fields.get(0).setText(oldPassword);
		fields.get(1).setText(newPassword);
		fields.get(2).setText(newPassword);
		ClientAgainstStandIn.press(wizard, IDialogConstants.FINISH_ID);
	}

	@Test
	void wrongOldPasswordIsRefusedAndTheRightOneAccepted() throws Exception {
		final String[] shownAgain = new String[1];
		this.client.whenOpen(DlgLogin.class, shell -> ClientAgainstStandIn.enterLogin(shell, ADMIN, ADMIN_PASSWORD));
		this.client.whenOpen(WizardDialog.class, first -> {
			enterPasswords(first, "wrong", "new-secret");
			this.client.whenOpen(WizardDialog.class, second -> {
				shownAgain[0] = ((WizardDialog) second.getData()).getCurrentPage().getErrorMessage();
				enterPasswords(second, ADMIN_PASSWORD, "new-secret");
			});
		});
		this.client.facade.getNotificationBus().postNotification(new Notification("admin.change_login_password", SERVER_ID, null));
		assertEquals("Your old password was not correct.", shownAgain[0]);

		// the server takes the new password now
		this.client.forwarder.disconnect(SERVER_ID);
		this.client.whenOpen(DlgLogin.class, shell -> ClientAgainstStandIn.enterLogin(shell, ADMIN, "new-secret"));
		assertEquals(ADMIN, this.client.facade.getUserData(SERVER_ID, true).getUser().getUserName());
	}
}
