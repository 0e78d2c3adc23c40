package com.velrevia.psc.eclipse.client.update;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.welreren.psc.client.eclipseplugin.EclipsePlugin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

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
import org.osgi.framework.wiring.FrameworkWiring;

/**
 * The compatibility check's verdict on the installed bundles. It runs in an OSGi framework that holds
 * the program's bundle com.velrevia.cockpit.fmca 1.0.0 and a bundle installed in two versions, with the
 * update configurator's platform configuration (no features configured, as in the program, so feature
 * constraints are judged on plug-ins) and the PSC client plug-in started in it.
 */
class EclipseClientCompatibilityCheckerTest {

	@TempDir
	File dir;

	private Framework framework;

	@BeforeEach
	void startFramework() throws Exception {
		this.framework = ServiceLoader.load(FrameworkFactory.class).iterator().next()
				.newFramework(Map.of(Constants.FRAMEWORK_STORAGE, new File(this.dir, "osgi").getPath()));
		this.framework.start();
		final BundleContext context = this.framework.getBundleContext();
		install(context, "com.velrevia.cockpit.fmca", "1.0.0");
		install(context, "org.example.twice", "1.0.0");
		install(context, "org.example.twice", "2.0.0");
		this.framework.adapt(FrameworkWiring.class).resolveBundles(null);
		new ConfigurationActivator().start(context);
		final PlatformConfigurationFactory configurations = new PlatformConfigurationFactory();
		configurations.startup();
		context.registerService(IPlatformConfigurationFactory.class, configurations, null);
		new EclipsePlugin().start(context);
	}

	@AfterEach
	void stopFramework() throws Exception {
		this.framework.stop();
		this.framework.waitForStop(10000);
	}

	/** Installs a bundle with only a name and a version. */
	static void install(final BundleContext context, final String symbolicName, final String version) throws Exception {
		final Manifest manifest = new Manifest();
		manifest.getMainAttributes().putValue("Manifest-Version", "1.0");
		manifest.getMainAttributes().putValue(Constants.BUNDLE_MANIFESTVERSION, "2");
		manifest.getMainAttributes().putValue(Constants.BUNDLE_SYMBOLICNAME, symbolicName);
		manifest.getMainAttributes().putValue(Constants.BUNDLE_VERSION, version);
		final ByteArrayOutputStream jar = new ByteArrayOutputStream();
		new JarOutputStream(jar, manifest).close();
		context.installBundle(symbolicName + "_" + version, new ByteArrayInputStream(jar.toByteArray()));
	}

	private boolean isCompatible(final String constraints) throws IOException {
		final File file = new File(this.dir, "compatibilityconstraints.xml");
		Files.writeString(file.toPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<compatibilityConstraints>" + constraints
				+ "</compatibilityConstraints>", StandardCharsets.UTF_8);
		return EclipseClientCompatibilityChecker.getInstance().isClientCompatibleWithServer(file);
	}

	@Test
	void installedBundlesThatMeetTheConstraintsPass() throws IOException {
		assertTrue(isCompatible("<featureConstraint id=\"com.velrevia.cockpit.base\"><mandatory/><singleton/>"
				+ "<versionConstraints><isCompatibleWith version=\"1.0.0\"/><notIsGreaterOrEqualTo version=\"2.0.0\"/></versionConstraints></featureConstraint>"
				+ "<pluginConstraint id=\"org.example.absent\"><prohibited/></pluginConstraint>"
				+ "<pluginConstraint id=\"org.example.twice\"><optional/></pluginConstraint>"));
		assertTrue(EclipseClientCompatibilityChecker.getInstance().isClientCompatibleWithServer(null), "no constraints file");
	}

	@Test
	void eachViolatedConstraintFails() throws IOException {
		assertFalse(isCompatible("<pluginConstraint id=\"com.velrevia.cockpit.fmca\"><versionConstraints><isGreaterOrEqualTo version=\"2.0.0\"/></versionConstraints></pluginConstraint>"), "version too low");
		assertFalse(isCompatible("<featureConstraint id=\"com.velrevia.cockpit.base\"><versionConstraints><isGreaterThan version=\"1.0.0\"/></versionConstraints></featureConstraint>"), "feature judged on its plug-in");
		assertFalse(isCompatible("<pluginConstraint id=\"org.example.absent\"><mandatory/></pluginConstraint>"), "mandatory bundle missing");
		assertFalse(isCompatible("<pluginConstraint id=\"com.velrevia.cockpit.fmca\"><prohibited/></pluginConstraint>"), "prohibited bundle installed");
		assertFalse(isCompatible("<pluginConstraint id=\"org.example.twice\"><singleton/></pluginConstraint>"), "singleton installed twice");
		assertFalse(isCompatible("<pluginConstraint id=\"org.example.twice\"><versionConstraints><isGreaterOrEqualTo version=\"2.0.0\"/></versionConstraints></pluginConstraint>"), "one of two versions too low");
	}
}
