package de.welreren.psc.stub;

import static de.welreren.psc.stub.ClientAgainstStandIn.ADMIN;
import static de.welreren.psc.stub.ClientAgainstStandIn.ADMIN_PASSWORD;
import static de.welreren.psc.stub.ClientAgainstStandIn.SERVER_ID;
import static de.welreren.psc.stub.ScreenSteps.click;
import static de.welreren.psc.stub.ScreenSteps.fill;
import static de.welreren.psc.stub.ScreenSteps.on;
import static de.welreren.psc.stub.ScreenSteps.rows;
import static de.welreren.psc.stub.ScreenSteps.select;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.welreren.lib.clientserver.UserRealmRepositoryTypes;
import de.welreren.lib.util.PasswordEncoder2;
import de.welreren.psc.client.dialogs.admin.swt.DlgAdminUsers;
import de.welreren.psc.client.dialogs.swt.DlgLogin;
import de.welreren.psc.client.eclipseplugin.AdminUsersAction;
import de.welreren.psc.shared.message.EOGroup;
import de.welreren.psc.shared.message.EOPermission;
import de.welreren.psc.shared.message.EOServerInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Button;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * User administration from Administration &gt; Users: the dialog and its wizards against the stand-in,
 * the result read from the stand-in's saved state; the Administrator kept; a user realm that is not the
 * PSC server's refuses changes.
 */
class UserAdministrationTest {

	private static final String JDOE = "jdoe";

	@TempDir
	File dir;

	private ClientAgainstStandIn client;
	private final List<String> messages = new ArrayList<>();

	@BeforeEach
	void start() throws Exception {
		this.client = new ClientAgainstStandIn(this.dir);
		this.client.facade.getNotificationBus().subscribeListener(n -> this.messages.add(n.getType()), ".show.infomsg", null);
		this.client.facade.getNotificationBus().subscribeListener(n -> this.messages.add(n.getType()), ".show.exception", null);
	}

	@AfterEach
	void stop() {
		this.client.close();
	}

	private static Set<String> operations(final StateStore state, final String owner) {
		return state.permissions.values().stream().filter(p -> owner.equals(p.getOwnerID()) && p.isOwnerTypeUser())
				.map(EOPermission::getOperation).collect(Collectors.toSet());
	}

	@Test
	void addFilterEditPasswordGroupsPermissionsAndDeleteAUser() {
		final StateStore[] added = new StateStore[1];
		final StateStore[] changed = new StateStore[1];
		final String[][] shown = new String[3][];
		ScreenSteps.run(this.client, () -> new AdminUsersAction().run(null),
				on(DlgLogin.class, shell -> ClientAgainstStandIn.enterLogin(shell, ADMIN, ADMIN_PASSWORD)),
				on(DlgAdminUsers.class, shell -> click(shell, "Add...", 0)),
				on(WizardDialog.class, shell -> {
					// user data, password, groups (Everyone preset, >> adds Administrators), permissions
					shown[0] = new String[] { ClientAgainstStandIn.editableTexts(shell).get(3).getText() };
					fill(shell, JDOE, "John Doe", "jdoe@example.org", "Tester", "secret1", "secret1");
					ClientAgainstStandIn.press(shell, IDialogConstants.NEXT_ID);
					ClientAgainstStandIn.press(shell, IDialogConstants.NEXT_ID);
					click(shell, ">>", 0);
					ClientAgainstStandIn.press(shell, IDialogConstants.NEXT_ID);
					ScreenSteps.tick(shell, "Operator (Dump Server)");
					ClientAgainstStandIn.press(shell, IDialogConstants.FINISH_ID);
				}),
				on(DlgAdminUsers.class, shell -> {
					added[0] = ScreenSteps.saved(this.client);
					shown[1] = rows(shell, 0).getSelection();
					fill(shell, "ADM");
					shown[2] = rows(shell, 0).getItems();
					fill(shell, "");
					select(shell, 0, "John Doe   (jdoe)");
					click(shell, "Edit...", 0);
				}),
				on(WizardDialog.class, shell -> {
					fill(shell, "Johnny Doe");
					ClientAgainstStandIn.press(shell, IDialogConstants.FINISH_ID);
				}),
				on(DlgAdminUsers.class, shell -> click(shell, "Change Password...", 0)),
				on(WizardDialog.class, shell -> {
					fill(shell, "secret2", "secret2");
					ClientAgainstStandIn.press(shell, IDialogConstants.FINISH_ID);
				}),
				on(DlgAdminUsers.class, shell -> click(shell, "Edit...", 2)),
				on(WizardDialog.class, shell -> {
					click(shell, "<<", 0);
					ClientAgainstStandIn.press(shell, IDialogConstants.FINISH_ID);
				}),
				on(DlgAdminUsers.class, shell -> click(shell, "Edit...", 1)),
				on(WizardDialog.class, shell -> {
					ScreenSteps.tick(shell, "Administrate System");
					ClientAgainstStandIn.press(shell, IDialogConstants.FINISH_ID);
				}),
				on(DlgAdminUsers.class, shell -> {
					changed[0] = ScreenSteps.saved(this.client);
					select(shell, 0, "Johnny Doe   (jdoe)");
					click(shell, "Delete", 0);
					ClientAgainstStandIn.press(shell, IDialogConstants.CLOSE_ID);
				}));

		assertArrayEquals(new String[] { "" }, shown[0], "the new user's description starts empty");
		assertArrayEquals(new String[] { "John Doe   (jdoe)" }, shown[1], "the new user is selected");
		assertArrayEquals(new String[] { "Main Administrator   (Administrator)" }, shown[2], "the filter");
		assertEquals("John Doe", added[0].users.get(JDOE).getDisplayName());
		assertEquals("jdoe@example.org", added[0].users.get(JDOE).getEmail());
		assertEquals("Tester", added[0].users.get(JDOE).getDescription());
		assertEquals(PasswordEncoder2.encodePassword("secret1"), added[0].passwords.get(JDOE));
		assertEquals(Set.of("Administrators", "Everyone"), added[0].groupsOf(JDOE).stream().map(EOGroup::getGroupName).collect(Collectors.toSet()));
		assertEquals(Set.of("serverOperator"), operations(added[0], JDOE));

		assertEquals("Johnny Doe", changed[0].users.get(JDOE).getDisplayName());
		assertEquals(PasswordEncoder2.encodePassword("secret2"), changed[0].passwords.get(JDOE));
		assertTrue(changed[0].groupsOf(JDOE).isEmpty(), "<< left all groups");
		assertEquals(Set.of("adminServer"), operations(changed[0], JDOE));

		final StateStore deleted = ScreenSteps.saved(this.client);
		assertNull(deleted.users.get(JDOE));
		assertTrue(operations(deleted, JDOE).isEmpty());
		assertTrue(this.messages.isEmpty(), "no message or error: " + this.messages);
	}

	@Test
	void administratorIsKeptAndARealmNotOfThePscServerRefusesChanges() throws Exception {
		this.client.login();
		final boolean[] deletable = new boolean[1];
		final List<String> enabled = new ArrayList<>();
		ScreenSteps.run(this.client, () -> new AdminUsersAction().run(null),
				on(DlgAdminUsers.class, shell -> {
					select(shell, 0, "Main Administrator   (Administrator)");
					deletable[0] = ScreenSteps.enabled(shell, "Delete");
					// the same user realm as held by a directory service
					this.client.facade.getServerConnection(SERVER_ID).setServerInfo(new EOServerInfo(UserRealmRepositoryTypes.DIRECTORYTYPE_LDAP, "ldap://127.0.0.1"));
					select(shell, 0, "Main Administrator   (Administrator)");
					for (final Button button : ClientAgainstStandIn.find(shell, Button.class)) {
						if (button.isEnabled()) {
							enabled.add(button.getText());
						}
					}
					// the controller refuses too, should the button be enabled
					ClientAgainstStandIn.find(shell, Button.class).stream().filter(b -> "Add...".equals(b.getText())).forEach(b -> b.setEnabled(true));
					click(shell, "Add...", 0);
					ClientAgainstStandIn.press(shell, IDialogConstants.CLOSE_ID);
				}));
		assertFalse(deletable[0], "Administrator cannot be deleted");
		assertEquals(List.of("Edit...", IDialogConstants.CLOSE_LABEL), enabled, "only the permissions stay editable");
		assertEquals(List.of(".show.infomsg"), this.messages);
		assertEquals(Set.of(ADMIN), ScreenSteps.saved(this.client).users.keySet());
	}
}
