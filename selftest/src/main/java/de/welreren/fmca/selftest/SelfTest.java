/*
 * Runs a fixed series of start-up checks once the workbench is up and collects one text line per
 * check in shared state. earlyStartup acts only when the result property is set, and it queues run
 * on the display thread. run hands each probe to check, which turns the probe's value or thrown
 * error into a PASS or FAIL line and counts the failures. Probes reach classes of other bundles
 * through requestForwarder and call, which look up public methods by name and argument count. Each
 * run ends by writing the lines and a summary to the result file and then closing the workbench,
 * even when checks fail.
 */
package de.welreren.fmca.selftest;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.TreeSet;
import java.util.concurrent.Callable;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * The start check. Installed only by assembly/check-start.sh, which writes a parameter file with the server
 * {@value #SERVER_ID} into the FMCA working directory and names the result file in the system property
 * {@value #RESULT_PROPERTY}. After the workbench has started, it checks the program's start on the UI thread,
 * writes one line per check and a closing line "selftest: N passed, M failed", and closes the workbench.
 * It reaches the PSC client by reflection, so that it runs and reports whatever state the plug-ins are in.
 */
public class SelfTest implements IStartup {

	static final String RESULT_PROPERTY = "fmca.selftest.result";
	static final String SERVER_ID = "selftest";
	/**
	 * Expected result of getServerURL for the parameters of server SERVER_ID; it is only compared,
	 * never connected to.
	 */
	private static final String SERVER_URL = "http://127.0.0.1:9/psc";
	private static final String LIB = "com.velrevia.lib.ps.client";
	private static final String PSC = "com.velrevia.lib.psc.client";
	private static final String FMCA = "com.velrevia.cockpit.fmca";
	private static final String ACTION_SET = PSC + ".adminActionSet";

	/**
	 * Holds one line per check, in run order; the summary line is appended last, so it must be
	 * added only after every check.
	 */
	private final List<String> lines = new ArrayList<>();
	/**
	 * Counts FAIL lines, so the passed count can be derived as lines.size() - failed before the
	 * summary is added.
	 */
	private int failed;

	public void earlyStartup() {
		final String resultFile = System.getProperty(RESULT_PROPERTY);
		if (resultFile != null) {
			// The menu bar and preference manager probes touch SWT and workbench objects, so the
			// checks run later on the display thread.
			PlatformUI.getWorkbench().getDisplay().asyncExec(() -> run(Path.of(resultFile)));
		}
	}

	private void run(final Path resultFile) {
		for (final String id : List.of(LIB, PSC, FMCA)) {
			// A missing bundle yields "not installed", and any state other than ACTIVE counts as a
			// failure.
			check("bundle " + id, "ACTIVE", () -> stateName(Platform.getBundle(id)));
		}
		check("PSC client started, server list read from FMCA.xml in the FMCA working directory", SERVER_URL,
				() -> call(call(requestForwarder(), "getServerConfigurationParameters", SERVER_ID), "getServerURL"));
		check("client licence setting (client licence, application id)", "false FMCA", () -> {
			final Object setting = call(requestForwarder(), "getClientLicenseSetting");
			// The boolean and the id are joined with a space; for example false and FMCA give
			// "false FMCA".
			return call(setting, "isClientRunByClientLicense") + " " + call(setting, "getRequiredServerApplicationID");
		});
		check("URLStreamHandlerService for update: registered by", PSC, () -> {
			final BundleContext context = Platform.getBundle(FMCA).getBundleContext();
			final ServiceReference<?>[] references = context.getServiceReferences(
					"org.osgi.service.url.URLStreamHandlerService", "(url.handler.protocol=update)");
			// Null when no service matches; otherwise only the first reference's bundle is
			// compared.
			return references == null ? null : references[0].getBundle().getSymbolicName();
		});
		check("action set " + ACTION_SET + " actions", "[de.welreren.psc.client.eclipseplugin.AdminGroupsAction, "
				+ "de.welreren.psc.client.eclipseplugin.AdminUsersAction]", () -> {
					// The TreeSet sorts and removes duplicates, so declaration order does not
					// matter; the expected string is in sorted order.
					final TreeSet<String> classes = new TreeSet<>();
					for (final IConfigurationElement set : Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.ui.actionSets")) {
						// The contributor test keeps an action set with the same id from another
						// bundle from counting.
						if (ACTION_SET.equals(set.getAttribute("id")) && PSC.equals(set.getContributor().getName())) {
							for (final IConfigurationElement action : set.getChildren("action")) {
								classes.add(action.getAttribute("class"));
							}
						}
					}
					return classes.toString();
				});
		check("menu bar", "[File, Administration, Window]", () -> {
			final List<String> texts = new ArrayList<>();
			// Only the first workbench window is inspected; removing '&' drops mnemonic markers,
			// so "&File" becomes "File".
			for (final MenuItem item : PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell().getMenuBar().getItems()) {
				texts.add(item.getText().replace("&", ""));
			}
			return texts.toString();
		});
		checkPreferencePage("de.welreren.psc.client.dialogs.swt.PSCServerPreferencePage", PSC);
		checkPreferencePage("de.welreren.psc.client.dialogs.swt.LoggerPreferencePage", PSC);
		checkPreferencePage("de.welreren.psc.client.dialogs.swt.NewLoggerPreferencePage", PSC);
		checkPreferencePage("de.welreren.fmca.client.FMCAPreferencePage", FMCA);
		checkPreferencePage("de.welreren.fmca.client.FMCAServerPreferencePage", FMCA);

		// With 14 checks and 2 failures, lines holds 14 entries, giving "12 passed, 2 failed".
		lines.add("selftest: " + (lines.size() - failed) + " passed, " + failed + " failed");
		try {
			// A write failure is only printed; the workbench still closes, and no new result file
			// exists.
			Files.write(resultFile, lines);
		} catch (final Exception e) {
			e.printStackTrace();
		}
		PlatformUI.getWorkbench().close();
	}

	/** The page of this class is contributed by the plug-in and is a node of the preference dialog. */
	private void checkPreferencePage(final String pageClass, final String pluginID) {
		check("preference page " + pageClass + " contributed by", pluginID, () -> {
			final List<String> nodeIDs = new ArrayList<>();
			// PRE_ORDER walks nested nodes too, so sub-pages count as present.
			for (final IPreferenceNode node : PlatformUI.getWorkbench().getPreferenceManager().getElements(PreferenceManager.PRE_ORDER)) {
				nodeIDs.add(node.getId());
			}
			for (final IConfigurationElement page : Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.ui.preferencePages")) {
				// The page must both declare this class and have an id in the dialog's nodes; the
				// first such page's contributor is returned.
				if (pageClass.equals(page.getAttribute("class")) && nodeIDs.contains(page.getAttribute("id"))) {
					return page.getContributor().getName();
				}
			}
			return null;
		});
	}

	private void check(final String name, final Object expected, final Callable<Object> actual) {
		String result;
		try {
			final Object value = actual.call();
			// Objects.equals handles a null value; a passing line shows the expected value.
			result = Objects.equals(expected, value) ? null : "expected " + expected + ", was " + value;
		} catch (final Throwable e) {
			result = "expected " + expected + ", failed with " + e;
		}
		if (result != null) {
			failed++;
		}
		lines.add((result == null ? "PASS " : "FAIL ") + name + (result == null ? ": " + expected : ": " + result));
	}

	private static String stateName(final Bundle bundle) {
		if (bundle == null) {
			return "not installed";
		}
		return switch (bundle.getState()) {
			case Bundle.INSTALLED -> "INSTALLED (not resolved)";
			case Bundle.RESOLVED -> "RESOLVED";
			case Bundle.STARTING -> "STARTING";
			case Bundle.ACTIVE -> "ACTIVE";
			// Other states, such as STOPPING, are shown by their numeric value.
			default -> "state " + bundle.getState();
		};
	}

	/** The RequestForwarder of the started PSC client: EclipsePlugin.getDefault().getClientFactory().getRequestForwarder(). */
	private static Object requestForwarder() throws Exception {
		// The class is loaded through the PSC bundle, and getDefault is static, so it is invoked
		// with a null target.
		final Object plugin = Platform.getBundle(PSC).loadClass("de.welreren.psc.client.eclipseplugin.EclipsePlugin")
				.getMethod("getDefault").invoke(null);
		return call(call(plugin, "getClientFactory"), "getRequestForwarder");
	}

	private static Object call(final Object target, final String methodName, final Object... arguments) throws Exception {
		// getMethods covers only public methods, inherited ones included; the first one that
		// matches by name and count is invoked, whatever its parameter types.
		for (final Method method : target.getClass().getMethods()) {
			if (method.getName().equals(methodName) && method.getParameterCount() == arguments.length) {
				return method.invoke(target, arguments);
			}
		}
		throw new NoSuchMethodException(target.getClass().getName() + "." + methodName);
	}
}
