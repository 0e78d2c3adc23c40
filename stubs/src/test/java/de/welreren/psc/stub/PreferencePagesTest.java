package de.welreren.psc.stub;

import static de.welreren.psc.stub.ClientAgainstStandIn.SERVER_ID;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velrevia.lib.logging.Logger;

import de.welreren.fmca.client.FMCAPreferencePage;
import de.welreren.fmca.client.FMCAServerPreferencePage;
import de.welreren.lib.util.Log4jLoggerManager;
import de.welreren.psc.client.PSCClientServiceFacade;
import de.welreren.psc.client.communication.ServerConnection;
import de.welreren.psc.client.dialogs.swt.LoggerPreferencePage;
import de.welreren.psc.client.dialogs.swt.NewLoggerPreferencePage;
import de.welreren.psc.client.dialogs.swt.PSCServerPreferencePage;
import de.welreren.psc.client.eclipseplugin.EclipsePlugin;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The preference pages of Window &gt; Preferences (FMCA, Servers, Logging, Log File, PSC Servers) in a
 * preference dialog: what they change is saved to the parameter file and applied to the running client.
 * <p>
 * Off OSGi, what the pages ask of the platform is given as the program has it: the PSC plug-in with the
 * client's facade and a preference store, and an extension registry read from the bundles' own plugin.xml
 * files (the log categories). FMCA's pages keep the first facade they are given, as the program has only
 * one: a single test uses them.
 */
class PreferencePagesTest {

	@TempDir
	File dir;

	private ClientAgainstStandIn client;
	private final IPreferenceStore store = new PreferenceStore();
	private File parameterFile;

	@BeforeEach
	void start() throws Exception {
		this.client = new ClientAgainstStandIn(this.dir);
		this.parameterFile = new File(this.dir, "client/FMCA.xml");
		final PSCClientServiceFacade facade = this.client.facade;
		new EclipsePlugin() {
			@Override
			public PSCClientServiceFacade getClientServiceFacade() {
				return facade;
			}

			@Override
			public IPreferenceStore getPreferenceStore() {
				return PreferencePagesTest.this.store;
			}
		};
		// Under OSGi the running platform supplies the extension registry, filled from every
		// resolved bundle. Off OSGi there is none, so one is built here from only these two
		// bundles' plugin.xml files and set as the default. It is built only once, because later
		// tests find it already installed.
		if (Platform.getExtensionRegistry() == null) {
			final Object token = new Object();
			final IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
			for (final String bundle : List.of("com.velrevia.lib.ps.client", "com.velrevia.lib.psc.client")) {
				try (InputStream in = new FileInputStream("../bundles/" + bundle + "/plugin.xml")) {
					registry.addContribution(in, ContributorFactorySimple.createContributor(bundle), false, bundle, null, token);
				}
			}
			RegistryFactory.setDefaultRegistryProvider(() -> registry);
		}
		LoggerPreferencePage.initLogger();
	}

	@AfterEach
	void stop() {
		System.clearProperty("javax.net.ssl.trustStore");
		System.clearProperty("javax.net.ssl.trustStorePassword");
		this.client.close();
	}

	@Test
	void changesAreSavedAndApplied() throws Exception {
		final FMCAPreferencePage trust = new FMCAPreferencePage();
		final FMCAServerPreferencePage servers = new FMCAServerPreferencePage();
		final LoggerPreferencePage logging = new LoggerPreferencePage();
		final NewLoggerPreferencePage logFile = new NewLoggerPreferencePage();
		final File log = new File(this.dir, "logs/client.log");
		preferences(List.of(trust, servers, logging, logFile), dialog -> {
			show(dialog, servers);
			click(servers, "Add");
			fields(servers, "Second", "http://127.0.0.1:1/psc/");
			click(servers, "Apply");
			show(dialog, trust);
			fields(trust, "/keys/trust.jks", "secret");
			show(dialog, logging);
			final Combo level = ClientAgainstStandIn.find((Composite) logging.getControl(), Combo.class).get(0);
			level.select(level.indexOf("Trace"));
			level.notifyListeners(SWT.Selection, new Event());
			final Tree categories = ClientAgainstStandIn.find((Composite) logging.getControl(), Tree.class).get(0);
			final Event expand = new Event();
			expand.item = categories.getItem(0);
			categories.notifyListeners(SWT.Expand, expand);
			final Event check = new Event();
			check.item = categories.getItem(0).getItem(0);
			check.detail = SWT.CHECK;
			((TreeItem) check.item).setChecked(true);
			categories.notifyListeners(SWT.Selection, check);
			show(dialog, logFile);
			fields(logFile, log.getPath(), "");
			click(logFile, "Apply"); // an empty size keeps the size
			final Text size = ClientAgainstStandIn.editableTexts((Composite) logFile.getControl()).get(1);
			for (final String key : new String[] { "6", "4", "c" }) { // the letter is taken out again after its key
				size.notifyListeners(SWT.KeyDown, new Event());
				size.insert(key);
				size.notifyListeners(SWT.KeyUp, new Event());
			}
		});
		final String saved = Files.readString(this.parameterFile.toPath(), StandardCharsets.UTF_8);
		assertTrue(saved.contains("serverName=\"Second\" serverURL=\"http://127.0.0.1:1/psc/\""), saved);
		assertTrue(saved.contains("<TrustedParameter trustStore=\"/keys/trust.jks\" trustStorePassword=\"secret\"/>"), saved);
		assertTrue(saved.contains("<LogFile logFilePath=\"" + log.getAbsolutePath() + "\" maxFileLength=\"65536\"/>"), saved);
		assertEquals(List.of("Second", "Stand-in"), serverNames());
		assertEquals("/keys/trust.jks", System.getProperty("javax.net.ssl.trustStore"));
		assertTrue(Log4jLoggerManager.getVerboseLevelEnabled(Log4jLoggerManager.LEVEL_TRACE));
		assertTrue(Logger.getLogger(getClass()).isDebugEnabled(ServerConnection.LOG_CATEGORY));
		assertEquals(Log4jLoggerManager.LEVEL_TRACE, this.store.getString("logging.verboselevel"));
		assertTrue(this.store.getBoolean("LoggerPreferencePage171"));
		Logger.getLogger(getClass()).error("into the new log file");
		assertTrue(Files.readString(log.toPath()).contains("into the new log file"));

		// a second visit: the server of the parameter file renamed, the added one removed
		final FMCAServerPreferencePage again = new FMCAServerPreferencePage();
		preferences(List.of(again), dialog -> {
			show(dialog, again);
			select(again, 0);
			click(again, "Modify");
			fields(again, "Renamed");
			click(again, "Apply");
			select(again, 1);
			this.client.whenOpen(MessageDialog.class, question -> ClientAgainstStandIn.press(question, 0));
			click(again, "Delete");
		});
		assertEquals(List.of("Renamed"), serverNames());
		final String savedAgain = Files.readString(this.parameterFile.toPath(), StandardCharsets.UTF_8);
		assertTrue(savedAgain.contains("serverName=\"Renamed\"") && !savedAgain.contains("Second"), savedAgain);

		// a third visit: the server modified, deleted, and each time the defaults restored
		final FMCAServerPreferencePage restored = new FMCAServerPreferencePage();
		preferences(List.of(restored), dialog -> {
			show(dialog, restored);
			select(restored, 0);
			click(restored, "Modify");
			fields(restored, "Modified");
			click(restored, "Apply");
			click(restored, "Restore Defaults");
			select(restored, 0);
			this.client.whenOpen(MessageDialog.class, question -> ClientAgainstStandIn.press(question, 0));
			click(restored, "Delete");
			click(restored, "Restore Defaults");
		});
		assertEquals(List.of("Renamed"), serverNames());
		assertTrue(Files.readString(this.parameterFile.toPath(), StandardCharsets.UTF_8).contains("serverName=\"Renamed\""));

		// a fourth visit: the server modified and applied, then the dialog cancelled
		assertEquals("Renamed", nameAfterApplyAndCancel(new FMCAServerPreferencePage(), SERVER_ID));
	}

	@Test
	void pscServersPageSavesAddedEditedAndRemovedServers() throws Exception {
		final PSCServerPreferencePage page = new PSCServerPreferencePage();
		final boolean[] valid = new boolean[2];
		preferences(List.of(page), dialog -> {
			show(dialog, page);
			click(page, "Add");
			valid[0] = page.isValid();
			fields(page, "Other", "http://127.0.0.1:2/psc", "other");
			click(page, "Apply");
			click(page, "Add");
			fields(page, "Third", "http://127.0.0.1:3/psc", "other");
			valid[1] = page.isValid();
			fields(page, "Third", "http://127.0.0.1:3/psc", "third");
			click(page, "Apply");
			select(page, 1);
			click(page, "Modify");
			fields(page, "Renamed");
			click(page, "Apply");
			select(page, 0);
			click(page, "Delete");
		});
		final String saved = Files.readString(this.parameterFile.toPath(), StandardCharsets.UTF_8);
		assertTrue(saved.contains("<Server serverID=\"other\" serverName=\"Renamed\" serverURL=\"http://127.0.0.1:2/psc\"") && !saved.contains("Stand-in"), saved);
		assertTrue(saved.contains("<Server serverID=\"third\""), saved);
		assertFalse(valid[0], "nothing typed after Add");
		assertFalse(valid[1], "the ID of a server added on the page");

		// a server modified and applied, then the dialog cancelled
		assertEquals("Renamed", nameAfterApplyAndCancel(new PSCServerPreferencePage(), "other"));
	}

	@Test
	void logFileThatCannotBeWrittenIsRefused() throws Exception {
		final NewLoggerPreferencePage page = new NewLoggerPreferencePage();
		final String[] message = new String[2];
		preferences(List.of(page), dialog -> {
			show(dialog, page);
			fields(page, this.dir.getPath());
			click(page, "Apply");
			message[0] = page.getMessage();
			message[1] = ClientAgainstStandIn.editableTexts((Composite) page.getControl()).get(0).getText();
		});
		assertEquals("Unable to write the log file to " + this.dir.getAbsolutePath(), message[0]);
		assertEquals(new File(this.dir, "client/client.log").getAbsolutePath(), message[1], "the log file stays");
		assertTrue(Files.readString(this.parameterFile.toPath()).contains("client.log\""));
	}

	/** Opens a preference dialog on the pages (initialised as the workbench does), acts and presses OK. */
	private void preferences(final List<PreferencePage> pages, final Consumer<PreferenceDialog> action) {
		preferences(pages, action, IDialogConstants.OK_ID);
	}

	/** Opens a preference dialog on the pages, acts and presses the dialog button with the given id. */
	private void preferences(final List<PreferencePage> pages, final Consumer<PreferenceDialog> action, final int buttonID) {
		final PreferenceManager manager = new PreferenceManager();
		for (final PreferencePage page : pages) {
			((IWorkbenchPreferencePage) page).init(null);
			page.setTitle(page.getClass().getSimpleName());
			manager.addToRoot(new PreferenceNode(page.getClass().getSimpleName(), page));
		}
		final PreferenceDialog dialog = new PreferenceDialog(null, manager);
		this.client.whenOpen(PreferenceDialog.class, shell -> {
			action.accept(dialog);
			ClientAgainstStandIn.press(shell, buttonID);
		});
		dialog.open();
	}

	/**
	 * Renames the page's first server, applies and cancels the dialog.
	 *
	 * @return the running client's name of the server with the given ID
	 */
	private String nameAfterApplyAndCancel(final PreferencePage page, final String serverID) {
		preferences(List.of(page), dialog -> {
			show(dialog, page);
			select(page, 0);
			click(page, "Modify");
			fields(page, "Cancelled");
			click(page, "Apply");
		}, IDialogConstants.CANCEL_ID);
		return this.client.facade.getRequestForwarder().getServerName(serverID);
	}

	private static void show(final PreferenceDialog dialog, final PreferencePage page) {
		dialog.getTreeViewer().setSelection(new StructuredSelection(dialog.getPreferenceManager().find(page.getClass().getSimpleName())));
	}

	/** Types the values into the page's text fields, in their order. */
	private static void fields(final PreferencePage page, final String... values) {
		final List<Text> fields = ClientAgainstStandIn.editableTexts((Composite) page.getControl());
		for (int i = 0; i < values.length; i++) {
			fields.get(i).setText(values[i]);
		}
	}

	/** Presses the page's button with the given label. */
	private static void click(final PreferencePage page, final String label) {
		for (final Button button : ClientAgainstStandIn.find((Composite) page.getControl(), Button.class)) {
			if (button.getText().replace("&", "").equals(label)) {
				button.notifyListeners(SWT.Selection, new Event());
				return;
			}
		}
		throw new IllegalStateException("No button " + label);
	}

	/** Selects the server at the index in the page's list. */
	private static void select(final PreferencePage page, final int index) {
		final org.eclipse.swt.widgets.List list = ClientAgainstStandIn.find((Composite) page.getControl(), org.eclipse.swt.widgets.List.class).get(0);
		list.select(index);
		list.notifyListeners(SWT.Selection, new Event());
	}

	/** The names of the running client's servers, sorted. */
	private List<String> serverNames() {
		return this.client.facade.getServerConnections().stream().map(ServerConnection::getServerName).sorted().collect(Collectors.toList());
	}
}
