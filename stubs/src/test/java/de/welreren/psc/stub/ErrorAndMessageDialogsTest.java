package de.welreren.psc.stub;

import static de.welreren.psc.stub.ClientAgainstStandIn.ADMIN;
import static de.welreren.psc.stub.ClientAgainstStandIn.SERVER_ID;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.velrevia.lib.eclipse.gui.ModificationProblemsDialog;

import de.welreren.lib.util.Notification;
import de.welreren.lib.xml.encoding.EOValue;
import de.welreren.psc.client.communication.ServerNotAvailableException;
import de.welreren.psc.client.dialogs.swt.HTTPResponseProblemDialog;
import de.welreren.psc.client.eclipseplugin.ExceptionListener;
import de.welreren.psc.client.eclipseplugin.MessageListener;
import de.welreren.psc.shared.message.EOClientRequest;
import de.welreren.psc.shared.message.EOServer;
import de.welreren.psc.shared.serverexceptions.EXServerException;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.internal.Workbench;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sun.reflect.ReflectionFactory;

/**
 * The error and message dialogs: the listeners the PSC plug-in starts show a change the server refuses,
 * the <code>.show.infomsg</code> and <code>.show.errormsg</code> messages and a server that cannot be
 * reached, each posted on the client's notification bus as the client's callers post them.
 * <p>
 * Off OSGi there is no workbench; the two listeners ask it only for its display, so a workbench object
 * that holds the test's display and nothing else stands in for it.
 */
class ErrorAndMessageDialogsTest {

	@TempDir
	File dir;

	private ClientAgainstStandIn client;

	@BeforeEach
	void start() throws Exception {
		this.client = new ClientAgainstStandIn(this.dir);
		// No Workbench constructor runs here, so every field except the display set below keeps
		// its default null, false or zero. Any workbench call the listeners make beyond asking for
		// the display would meet those empty fields.
		final Workbench workbench = (Workbench) ReflectionFactory.getReflectionFactory()
				.newConstructorForSerialization(Workbench.class, Object.class.getDeclaredConstructor()).newInstance();
		field("display").set(workbench, this.client.display);
		field("instance").set(null, workbench);
		new ExceptionListener();
		new MessageListener();
	}

	@AfterEach
	void stop() throws Exception {
		field("instance").set(null, null);
		this.client.close();
	}

	@Test
	void refusedChangeMessagesAndUnreachableServerAreShown() throws Exception {
		this.client.login();
		final EXServerException refused = assertThrows(EXServerException.class,
				() -> this.client.facade.sendRequest(SERVER_ID, new EOClientRequest("User", "DelUser", new EOValue(ADMIN))));
		assertEquals(List.of("Server Problem", "The server reported a problem.", "The user Administrator cannot be deleted.", "The server could not carry out the request."),
				shown(ModificationProblemsDialog.class, () -> this.client.facade.showException(refused, SERVER_ID)));
		assertTrue(Files.readString(new File(this.client.serverDir, "psc-stub-state.xml").toPath()).contains("userName=\"" + ADMIN + "\""));

		assertEquals(List.of("Information", "Done."), shown(MessageDialog.class, () -> this.client.facade.showInfoMessage("Done.", SERVER_ID)));
		assertEquals(List.of("Error", "Failed."), shown(MessageDialog.class,
				() -> this.client.facade.getNotificationBus().postNotification(new Notification(".show.errormsg", SERVER_ID, "Failed."))));

		this.client.forwarder.disconnectAll();
		this.client.server.stop();
		final ServerNotAvailableException unreachable = assertThrows(ServerNotAvailableException.class, () -> this.client.facade.getUserData(SERVER_ID, true));
		assertEquals(List.of("Server Connection Problem", "The communication with the server failed.", "The server is not available.", unreachable.getLocalizedMessage()),
				shown(ModificationProblemsDialog.class, () -> this.client.facade.showException(unreachable, SERVER_ID)));
	}

	@Test
	void serverURLOfAnotherKindOfServerShowsItsResponse() throws Exception {
		final HttpServer other = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		other.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, 0);
			exchange.getResponseBody().write("<html>Welcome</html>".getBytes(StandardCharsets.UTF_8));
			exchange.close();
		});
		other.start();
		try {
			final EOServer server = new EOServer();
			server.setServerID("other");
			server.setServerName("Other");
			server.setServerURL("http://127.0.0.1:" + other.getAddress().getPort() + "/psc");
			this.client.forwarder.addServerConnection(server);
			final ServerNotAvailableException alien = assertThrows(ServerNotAvailableException.class, () -> this.client.facade.getUserData("other", true));
			final List<String> texts = shown(HTTPResponseProblemDialog.class, () -> this.client.facade.showException(alien, "other"));
			assertEquals("Server Connection Problem", texts.get(0));
			assertTrue(texts.get(2).startsWith("The server returned an unexpected response."), texts.get(2));
			assertTrue(texts.get(4).contains("200 OK"), texts.get(4));
		} finally {
			other.stop(0);
		}
	}

	/**
	 * Posts, waits for the dialog of the given type, closes it and returns what it showed: its title, its
	 * labels, the text cells of its table and its text fields.
	 */
	private List<String> shown(final Class<?> dialogType, final Runnable post) {
		final List<String> texts = new ArrayList<>();
		this.client.whenOpen(dialogType, shell -> {
			texts.add(shell.getText());
			for (final Label label : ClientAgainstStandIn.find(shell, Label.class)) {
				if (!label.getText().isEmpty()) {
					texts.add(label.getText());
				}
			}
			for (final Table table : ClientAgainstStandIn.find(shell, Table.class)) {
				for (final TableItem item : table.getItems()) {
					texts.add(item.getText(1));
					texts.add(item.getText(2));
				}
			}
			for (final Text text : ClientAgainstStandIn.find(shell, Text.class)) {
				texts.add(text.getText());
			}
			shell.close();
		});
		post.run();
		this.client.spinUntil(() -> !texts.isEmpty());
		return texts;
	}

	private static Field field(final String name) throws NoSuchFieldException {
		final Field field = Workbench.class.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}
}
