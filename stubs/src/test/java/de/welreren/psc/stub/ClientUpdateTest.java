package de.welreren.psc.stub;

import static de.welreren.psc.stub.ClientAgainstStandIn.SERVER_ID;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velrevia.psc.eclipse.client.update.updateurl.PSCClientUpdateURLConnection;
import com.velrevia.psc.eclipse.client.update.updateurl.PSCClientUpdateURLHandler;

import de.welreren.psc.client.PSCClientServiceFacade;
import de.welreren.psc.client.WorkspaceUIDAccessAgent;
import de.welreren.psc.client.communication.ServerAccessRestrictedToUpdatesException;
import de.welreren.psc.client.communication.ServerConnection;
import de.welreren.psc.client.eclipseplugin.EclipsePlugin;
import de.welreren.psc.shared.message.EOClientRequest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipFile;

import org.eclipse.core.internal.registry.RegistryProviderFactory;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Text;
import org.eclipse.update.configurator.IPlatformConfigurationFactory;
import org.eclipse.update.internal.configurator.ConfigurationActivator;
import org.eclipse.update.internal.configurator.PlatformConfigurationFactory;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;
import org.osgi.service.url.URLConstants;
import org.osgi.service.url.URLStreamHandlerService;

/**
 * Client update, in a client logged in to the stand-in: the software configuration archived after
 * login, the compatibility check with its announcement and the requests an incompatible client may
 * send, update: URLs. Around the client is what the program gives it: an OSGi framework holding
 * the program's bundle com.velrevia.cockpit.fmca 1.0.0, the update configurator's platform configuration
 * (no features), the PSC client plug-in started in it with this client and the update: URL handler service
 * it registers, and an extension registry.
 */
class ClientUpdateTest {

	private static final String FMCA_BELOW_2 = "<pluginConstraint id=\"com.velrevia.cockpit.fmca\"><versionConstraints>"
			+ "<isGreaterOrEqualTo version=\"2.0.0\"/></versionConstraints></pluginConstraint>";
	private static final String FMCA_1 = "<featureConstraint id=\"com.velrevia.cockpit.base\"><mandatory/><versionConstraints>"
			+ "<isCompatibleWith version=\"1.0.0\"/></versionConstraints></featureConstraint>";

	@TempDir
	File dir;

	private ClientAgainstStandIn client;
	private Framework framework;
	private final Object registryKey = new Object();
	private IExtensionRegistry registry;

	@BeforeEach
	void start() throws Exception {
		this.client = new ClientAgainstStandIn(this.dir);
		this.framework = ServiceLoader.load(FrameworkFactory.class).iterator().next()
				.newFramework(Map.of(Constants.FRAMEWORK_STORAGE, new File(this.dir, "osgi").getPath()));
		this.framework.start();
		final BundleContext context = this.framework.getBundleContext();
		final Manifest manifest = new Manifest();
		manifest.getMainAttributes().putValue("Manifest-Version", "1.0");
		manifest.getMainAttributes().putValue(Constants.BUNDLE_MANIFESTVERSION, "2");
		manifest.getMainAttributes().putValue(Constants.BUNDLE_SYMBOLICNAME, "com.velrevia.cockpit.fmca");
		manifest.getMainAttributes().putValue(Constants.BUNDLE_VERSION, "1.0.0");
		final ByteArrayOutputStream jar = new ByteArrayOutputStream();
		new JarOutputStream(jar, manifest).close();
		context.installBundle("fmca", new ByteArrayInputStream(jar.toByteArray())).start();
		new ConfigurationActivator().start(context);
		final PlatformConfigurationFactory configurations = new PlatformConfigurationFactory();
		configurations.startup();
		context.registerService(IPlatformConfigurationFactory.class, configurations, null);
		final PSCClientServiceFacade facade = this.client.facade;
		new EclipsePlugin() {
			@Override
			public PSCClientServiceFacade getClientServiceFacade() {
				return facade;
			}
		}.start(context);
		context.registerService(URLStreamHandlerService.class, new PSCClientUpdateURLHandler(),
				new Hashtable<String, Object>(Map.of(URLConstants.URL_HANDLER_PROTOCOL, new String[] { "update" })));
		this.registry = RegistryFactory.createRegistry(null, this.registryKey, null);
		RegistryFactory.setDefaultRegistryProvider(() -> this.registry);
	}

	@AfterEach
	void stop() throws Exception {
		try {
			this.client.close();
		} finally {
			RegistryProviderFactory.releaseDefault();
			this.registry.stop(this.registryKey);
			this.framework.stop();
			this.framework.waitForStop(10000);
		}
	}

	private File publish(final String path, final String content) throws IOException {
		final File file = new File(this.client.serverDir, "updates/" + path);
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), content, UTF_8);
		return file;
	}

	private static String constraints(final String constraints) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<compatibilityConstraints>" + constraints + "</compatibilityConstraints>";
	}

	private static byte[] read(final URLConnection connection) throws IOException {
		try (InputStream in = connection.getInputStream()) {
			return in.readAllBytes();
		}
	}

	private List<?> allUsers() throws Exception {
		return (List<?>) this.client.facade.sendRequest(SERVER_ID, new EOClientRequest("User", "GetAllUsers", null)).getResponseData();
	}

	@Test
	void softwareConfigurationIsArchivedAfterLogin() throws Exception {
		this.client.login();
		final File[] archived = new File(this.client.serverDir, "configinfo").listFiles();
		assertEquals(1, archived.length);
		final String workspaceUID = WorkspaceUIDAccessAgent.getWorkspaceUID(this.client.facade.getRootDirectory());
		assertTrue(archived[0].getName().matches(".+_.+_" + workspaceUID + "_[0-9-]+\\.zip"), archived[0].getName());
		try (ZipFile zip = new ZipFile(archived[0])) {
			assertTrue(new String(zip.getInputStream(zip.getEntry("SystemSummary.txt")).readAllBytes(), UTF_8).startsWith("*** Date"));
		}
	}

	@Test
	void incompatibleClientMaySendOnlyUpdateRequests() throws Exception {
		publish("mandatory/compatibilityconstraints.xml", constraints(FMCA_BELOW_2));
		publish("mandatory/message.html", "<html><body>Version 2 required</body></html>");
		publish("site.xml", "<site/>");
		final String[] announcement = new String[2];
		this.client.whenOpen(MessageDialog.class, shell -> {
			announcement[0] = shell.getText();
			announcement[1] = ClientAgainstStandIn.find(shell, Text.class).get(0).getText();
			ClientAgainstStandIn.press(shell, 1); // Ignore
		});
		this.client.login();
		assertEquals("Client Update Required", announcement[0]);
		assertEquals("<html><body>Version 2 required</body></html>", announcement[1]);
		assertThrows(ServerAccessRestrictedToUpdatesException.class, this::allUsers);
		assertArrayEquals("<site/>".getBytes(UTF_8), read(new URL("update://localhost/updates/site.xml").openConnection()), "update requests pass");

		// the product's own constraints are asked for first; met, they lift the restriction at the next login
		publish("com.velrevia.cockpit.fmca.product/mandatory/compatibilityconstraints.xml", constraints(FMCA_1));
		this.client.forwarder.disconnect(SERVER_ID);
		this.client.login();
		assertFalse(allUsers().isEmpty());
	}

	@Test
	void updateURLDeliversTheServersFile() throws Exception {
		final File content = publish("site/content.xml", "<repository name=\"site\"/>");
		content.setLastModified(1709634030000L);
		publish("site/artifacts.xml", "<repository/>");
		publish("com.velrevia.cockpit.fmca.product/site/artifacts.xml", "<repository product=\"fmca\"/>");
		final ServerConnection connection = this.client.login();
		final URL site = PSCClientUpdateURLConnection.createPSCClientUpdateURLForPSCServer(connection);

		final URLConnection url = new URL(site, "site/content.xml").openConnection();
		assertArrayEquals(Files.readAllBytes(content.toPath()), read(url));
		assertEquals(content.length(), url.getContentLengthLong());
		assertEquals(1709634030000L, url.getLastModified());
		assertEquals("<repository product=\"fmca\"/>", new String(read(new URL("update://localhost/updates/site/artifacts.xml").openConnection()), UTF_8),
				"the product's own file first");
		assertThrows(IOException.class, () -> read(new URL(site, "site/missing.xml").openConnection()));
	}
}
