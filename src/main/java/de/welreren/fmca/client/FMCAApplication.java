package de.welreren.fmca.client;

import de.welreren.psc.client.PSCClientLicenseInfo;
import de.welreren.psc.client.eclipseplugin.EclipsePlugin;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

/**
 * The program's start: starts the PSC client and runs the workbench.
 */
public class FMCAApplication implements IApplication {

	private static final String APPLICATION_ID_ATTRIBUTE = "ApplicationID"; //$NON-NLS-1$

	public Object start(final IApplicationContext context) throws Exception {
		final Display display = PlatformUI.createDisplay();
		try {
			startPSCClient();
			final int returnCode = PlatformUI.createAndRunWorkbench(display, new FMCAWorkbenchAdvisor());
			return returnCode == PlatformUI.RETURN_RESTART ? IApplication.EXIT_RESTART : IApplication.EXIT_OK;
		} finally {
			display.dispose();
		}
	}

	public void stop() {
		if (!PlatformUI.isWorkbenchRunning()) {
			return;
		}
		final IWorkbench workbench = PlatformUI.getWorkbench();
		final Display display = workbench.getDisplay();
		display.syncExec(() -> {
			if (!display.isDisposed()) {
				workbench.close();
			}
		});
	}

	/**
	 * Starts the PSC client (parameter file, logging, <code>update:</code> URL handler, permission templates,
	 * start-up listeners). At login the client asks the server for this application's licence and claims no
	 * client licence.
	 */
	private static void startPSCClient() {
		EclipsePlugin.getDefault().getClientServiceFacade().getRequestForwarder()
				.setClientLicenseSetting(new PSCClientLicenseInfo(false, getApplicationID()));
	}

	/**
	 * @return the ApplicationID of this plug-in's ApplicationAttributes, the id the PSC client is set up with
	 */
	private static String getApplicationID() {
		final String pluginID = FMCAPlugin.getDefault().getBundle().getSymbolicName();
		for (final IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(
				EclipsePlugin.PSC_ECLIPSE_PLUGIN_ID, EclipsePlugin.APPLICATION_ATTR_EXTENSION_ID)) {
			if (pluginID.equals(element.getContributor().getName())) {
				return element.getAttribute(APPLICATION_ID_ATTRIBUTE);
			}
		}
		return null;
	}
}
