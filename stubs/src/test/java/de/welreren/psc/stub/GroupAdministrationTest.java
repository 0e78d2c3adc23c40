package de.welreren.psc.stub;

import static de.welreren.psc.stub.ClientAgainstStandIn.ADMIN;
import static de.welreren.psc.stub.ClientAgainstStandIn.ADMIN_PASSWORD;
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

import de.welreren.psc.client.dialogs.admin.swt.DlgAdminGroups;
import de.welreren.psc.client.dialogs.admin.swt.SWTAdminDialogFactory;
import de.welreren.psc.client.dialogs.swt.DlgLogin;
import de.welreren.psc.client.eclipseplugin.AdminGroupsAction;
import de.welreren.psc.shared.message.EOPermission;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Group administration from Administration &gt; Groups: the dialog and its wizards against the stand-in,
 * the result read from the stand-in's saved state; the mandatory groups and permissions kept.
 */
class GroupAdministrationTest {

	private static final String DEVS = "devs";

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

	private static Set<String> operations(final StateStore state, final String group) {
		return state.permissions.values().stream().filter(p -> group.equals(p.getOwnerID()) && p.isOwnerTypeGroup())
				.map(EOPermission::getOperation).collect(Collectors.toSet());
	}

	private static boolean deletable(final Shell shell, final String row) {
		select(shell, 0, row);
		return ScreenSteps.enabled(shell, "Delete");
	}

	@Test
	void addFilterEditUsersPermissionsAndDeleteAGroup() {
		final StateStore[] added = new StateStore[1];
		final StateStore[] changed = new StateStore[1];
		final String[][] shown = new String[2][];
		ScreenSteps.run(this.client, () -> new AdminGroupsAction().run(null),
				on(DlgLogin.class, shell -> ClientAgainstStandIn.enterLogin(shell, ADMIN, ADMIN_PASSWORD)),
				on(DlgAdminGroups.class, shell -> click(shell, "Add...", 0)),
				on(WizardDialog.class, shell -> {
					// group data, users (>> adds Administrator), permissions
					fill(shell, DEVS, "Developers", "Dev team");
					ClientAgainstStandIn.press(shell, IDialogConstants.NEXT_ID);
					click(shell, ">>", 0);
					ClientAgainstStandIn.press(shell, IDialogConstants.NEXT_ID);
					ScreenSteps.tick(shell, "Operator (Dump Server)");
					ClientAgainstStandIn.press(shell, IDialogConstants.FINISH_ID);
				}),
				on(DlgAdminGroups.class, shell -> {
					added[0] = ScreenSteps.saved(this.client);
					shown[0] = rows(shell, 0).getSelection();
					fill(shell, "EVERY");
					shown[1] = rows(shell, 0).getItems();
					fill(shell, "");
					select(shell, 0, "Developers   (devs)");
					click(shell, "Edit...", 0);
				}),
				on(WizardDialog.class, shell -> {
					fill(shell, "Dev people");
					ClientAgainstStandIn.press(shell, IDialogConstants.FINISH_ID);
				}),
				on(DlgAdminGroups.class, shell -> click(shell, "Edit...", 1)),
				on(WizardDialog.class, shell -> {
					click(shell, "<<", 0);
					ClientAgainstStandIn.press(shell, IDialogConstants.FINISH_ID);
				}),
				on(DlgAdminGroups.class, shell -> click(shell, "Edit...", 2)),
				on(WizardDialog.class, shell -> {
					ScreenSteps.tick(shell, "Administrate System");
					ClientAgainstStandIn.press(shell, IDialogConstants.FINISH_ID);
				}),
				on(DlgAdminGroups.class, shell -> {
					changed[0] = ScreenSteps.saved(this.client);
					select(shell, 0, "Dev people   (devs)");
					click(shell, "Delete", 0);
					ClientAgainstStandIn.press(shell, IDialogConstants.CLOSE_ID);
				}));

		assertArrayEquals(new String[] { "Developers   (devs)" }, shown[0], "the new group is selected");
		assertArrayEquals(new String[] { "All users   (Everyone)" }, shown[1], "the filter");
		assertEquals("Developers", added[0].groups.get(DEVS).getDisplayName());
		assertEquals("Dev team", added[0].groups.get(DEVS).getDescription());
		assertEquals(Set.of(ADMIN), added[0].members.get(DEVS));
		assertEquals(Set.of("serverOperator"), operations(added[0], DEVS));

		assertEquals("Dev people", changed[0].groups.get(DEVS).getDisplayName());
		assertTrue(changed[0].members.get(DEVS).isEmpty(), "<< removed all users");
		assertEquals(Set.of("adminServer"), operations(changed[0], DEVS));

		final StateStore deleted = ScreenSteps.saved(this.client);
		assertNull(deleted.groups.get(DEVS));
		assertTrue(operations(deleted, DEVS).isEmpty());
		assertTrue(this.messages.isEmpty(), "no message or error: " + this.messages);
	}

	@Test
	void mandatoryGroupsAndPermissionsAreKept() throws Exception {
		this.client.login();
		final List<Object> shown = new ArrayList<>();
		ScreenSteps.run(this.client, () -> new AdminGroupsAction().run(null),
				on(DlgAdminGroups.class, shell -> {
					shown.add(deletable(shell, "All users   (Everyone)"));
					shown.add(deletable(shell, "Administrators   (Administrators)"));
					click(shell, "Edit...", 2);
				}),
				on(WizardDialog.class, shell -> {
					ScreenSteps.tick(shell);
					ClientAgainstStandIn.press(shell, IDialogConstants.FINISH_ID);
				}),
				on(DlgAdminGroups.class, shell -> {
					shown.add(List.of(rows(shell, 2).getItems()));
					ClientAgainstStandIn.press(shell, IDialogConstants.CLOSE_ID);
				}));
		assertEquals(List.of(false, false, List.of("Administrate System")), shown);
		assertEquals(Set.of("adminServer"), operations(ScreenSteps.saved(this.client), "Administrators"));
		assertTrue(this.messages.isEmpty(), "the client does not ask to delete it: " + this.messages);
	}

	@Test
	void groupSelectionForOneServerIsBuiltBeforeItsController() {
		final DlgAdminGroups selection = (DlgAdminGroups) new SWTAdminDialogFactory(null).getGroupAdminDialog(ClientAgainstStandIn.SERVER_ID);
		assertFalse(ScreenSteps.enabled(selection.getShell(), "Add..."));
		selection.close();
	}
}
