package de.welreren.psc.stub;

import static org.junit.jupiter.api.Assertions.assertTrue;

import de.welreren.psc.client.PSCApplicationIdentifier;
import de.welreren.psc.client.PSCClientLicenseInfo;
import de.welreren.psc.client.PSCClientServiceFacade;
import de.welreren.psc.client.communication.RequestForwarder;
import de.welreren.psc.client.communication.ServerConnection;
import de.welreren.psc.client.dialogs.swt.DlgLogin;
import de.welreren.psc.client.eclipseplugin.EclipsePluginClientFactory;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * The PSC client against the server stand-in, joined as the program joins them, for tests (under Xvfb).
 * <p>
 * {@code new ClientAgainstStandIn(tempDir)} starts the stand-in in-process on a free loopback port with its
 * data in {@code tempDir/server} (user {@code Administrator}, password {@code PSC}), writes the client's
 * parameter file {@code tempDir/client/FMCA.xml} naming it as server {@link #SERVER_ID} (log file beside it)
 * and sets the client up through the program's own factory, {@link EclipsePluginClientFactory}: the real
 * RequestForwarder, facade, notification bus, SWT GUI factory, message factory, exception decoder and
 * controllers. Only what that factory reads from the extension registry, which is not there off OSGi, is
 * given here: FMCA's application attributes and the working directory. The licence setting is the
 * program's (asks for FMCA's licence, claims none). Nothing is connected until the first login.
 * <p>
 * The test thread owns the SWT display: the client opens its dialogs on it and delivers server
 * notifications through {@code Display.asyncExec}. So call the client on the test thread, act in its
 * dialogs with {@link #whenOpen} (run from the dialog's own event loop), wait with {@link #spinUntil}
 * (runs the event loop), and {@link #close()} in {@code @AfterEach} (logs out, stops the stand-in).
 * Assertion errors thrown inside a dialog's event loop are swallowed by JFace: record what a dialog shows,
 * assert after it closed.
 */
final class ClientAgainstStandIn implements AutoCloseable {

	static final String SERVER_ID = "standin";
	static final String ADMIN = "Administrator";
	static final String ADMIN_PASSWORD = "PSC";
	/** The JFace button id of the login dialog's Login button. */
	static final int LOGIN_BUTTON_ID = 900;

	private static final long TIMEOUT_MILLIS = 15000;

	final Display display = Display.getDefault();
	final PSCStubServer server;
	/** The stand-in's data folder. */
	final File serverDir;
	final PSCClientServiceFacade facade;
	final RequestForwarder forwarder;
	/** What went wrong in a dialog action; rethrown by {@link #close()}. */
	private Throwable failure;
	private boolean closed;

	/** The program's client factory with FMCA's application attributes and working directory given. */
	private static final class Factory extends EclipsePluginClientFactory {
		private final PSCApplicationIdentifier fmca = new PSCApplicationIdentifier("FMCA", "FMCA Client", "1.0.0", "1", "1.0.0");
		private final File workingDirectory;

		Factory(final File workingDirectory) {
			this.workingDirectory = workingDirectory;
		}

		@Override
		protected PSCApplicationIdentifier getApplicationIdentifier() {
			return this.fmca;
		}

		@Override
		protected File getWorkingDirectory() {
			return this.workingDirectory;
		}

		PSCClientServiceFacade start() {
			return setupClient();
		}
	}

	static {
		// the product the program's configuration names (run.sh, config.ini)
		System.setProperty("eclipse.product", "com.velrevia.cockpit.fmca.product");
		// the program's workbench has ended the splash screen before any dialog opens, so the dialogs' own
		// Platform.endSplash() calls return at once; off OSGi the first call throws after marking it ended
		try {
			Platform.endSplash();
		} catch (final IllegalStateException e) {
			// no splash service without the OSGi framework
		}
	}

	ClientAgainstStandIn(final File dir) throws Exception {
		this.serverDir = new File(dir, "server");
		this.server = new PSCStubServer(0, this.serverDir, PSCStubServer.DEFAULT_PATH, TimeUnit.MINUTES.toMillis(30));
		this.server.start();
		final File clientDir = new File(dir, "client");
		clientDir.mkdirs();
		Files.writeString(new File(clientDir, "FMCA.xml").toPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?><?com.velrevia.eobase urlencoding=\"false\"?>\n"
				+ "<ClientParameter><serverList><Server serverID=\"" + SERVER_ID + "\" serverName=\"Stand-in\" serverURL=\"" + this.server.getURL()
				+ "\" isLocal=\"false\" timerInterval=\"60000\"/></serverList>"
				+ "<LogFile logFilePath=\"" + new File(clientDir, "client.log").getAbsolutePath() + "\" maxFileLength=\"1048576\"/></ClientParameter>\n",
				StandardCharsets.UTF_8);
		this.facade = new Factory(clientDir).start();
		this.forwarder = this.facade.getRequestForwarder();
		this.forwarder.setClientLicenseSetting(new PSCClientLicenseInfo(false, "FMCA"));
		this.facade.getServerConnections();
	}

	/** Logs in as Administrator through the login dialog and returns the connection. */
	ServerConnection login() throws Exception {
		whenOpen(DlgLogin.class, shell -> enterLogin(shell, ADMIN, ADMIN_PASSWORD));
		this.facade.getUserData(SERVER_ID, true);
		final ServerConnection connection = this.facade.getServerConnection(SERVER_ID);
		assertTrue(connection.isConnected(), "not logged in");
		return connection;
	}

	/** Types the user name and password into the open login dialog and presses Login. */
	static void enterLogin(final Shell loginShell, final String userName, final String password) {
		final List<Text> fields = editableTexts(loginShell);
		fields.get(0).setText(userName);
		fields.get(1).setText(password);
		press(loginShell, LOGIN_BUTTON_ID);
	}

	/**
	 * Runs the action on the UI thread as soon as a visible shell whose JFace window is of the given type is
	 * open (polled every 50 ms while an event loop runs, until {@link #close()}). If the action fails, the
	 * dialog is closed; if no such dialog opens within 15 s, the polling ends. {@link #close()} reports both.
	 */
	void whenOpen(final Class<?> windowType, final Consumer<Shell> action) {
		final long end = System.currentTimeMillis() + TIMEOUT_MILLIS;
		this.display.timerExec(50, new Runnable() {
			@Override
			public void run() {
				if (ClientAgainstStandIn.this.closed) {
					return;
				}
				for (final Shell shell : ClientAgainstStandIn.this.display.getShells()) {
					if (windowType.isInstance(shell.getData()) && shell.isVisible()) {
						try {
							action.accept(shell);
						} catch (final RuntimeException | Error e) {
							ClientAgainstStandIn.this.failure = e;
							shell.close();
						}
						return;
					}
				}
				if (System.currentTimeMillis() < end) {
					ClientAgainstStandIn.this.display.timerExec(50, this);
				} else {
					ClientAgainstStandIn.this.failure = new IllegalStateException("No " + windowType.getSimpleName() + " opened");
				}
			}
		});
	}

	/** Runs the event loop until the condition holds; fails after 15 s. */
	void spinUntil(final BooleanSupplier condition) {
		final long end = System.currentTimeMillis() + TIMEOUT_MILLIS;
		while (!condition.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < end, "timed out");
			if (!this.display.readAndDispatch()) {
				this.display.timerExec(20, () -> { });
				this.display.sleep();
			}
		}
	}

	/** The controls of the given type under the composite, depth first in creation order. */
	static <T extends Control> List<T> find(final Composite parent, final Class<T> type) {
		final List<T> found = new ArrayList<>();
		for (final Control child : parent.getChildren()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof Composite) {
				found.addAll(find((Composite) child, type));
			}
		}
		return found;
	}

	/** The text fields one can type into (not the read-only message lines of JFace dialogs). */
	static List<Text> editableTexts(final Composite parent) {
		final List<Text> texts = find(parent, Text.class);
		texts.removeIf(text -> (text.getStyle() & SWT.READ_ONLY) != 0);
		return texts;
	}

	/** Presses the dialog button with the given JFace button id (e.g. IDialogConstants.FINISH_ID). */
	static void press(final Shell shell, final int buttonID) {
		for (final Button button : find(shell, Button.class)) {
			if (Integer.valueOf(buttonID).equals(button.getData())) {
				if (!button.isEnabled()) {
					throw new IllegalStateException("Button " + button.getText() + " is disabled");
				}
				button.notifyListeners(SWT.Selection, new Event());
				return;
			}
		}
		throw new IllegalStateException("No button " + buttonID + " in " + shell.getText());
	}

	@Override
	public void close() {
		this.closed = true;
		this.forwarder.disconnectAll();
		for (final ServerConnection connection : this.facade.getServerConnections()) {
			connection.shutdownAndFreeResources();
		}
		this.server.stop();
		if (this.failure != null) {
			throw new AssertionError("A dialog action failed", this.failure);
		}
	}
}
