/*
 * Client factory for running PSC inside Eclipse. It gives PSCAbstractClientFactory
 * Eclipse-specific GUI, message data and exception decoder objects, and takes the application
 * identity and working directory from the application extension point. Both values come from one
 * scan, loadApplicationAttributes, which runs when getApplicationIdentifier or getWorkingDirectory
 * finds its field still null. setupClient resolves the working directory first, so the scan has
 * run before setUpClient receives it. The overridden application hooks are left empty.
 */
package de.welreren.psc.client.eclipseplugin;

import com.velrevia.lib.logging.ILogger;
import com.velrevia.lib.logging.Logger;

import de.welreren.psc.client.PSCAbstractClientFactory;
import de.welreren.psc.client.PSCApplicationIdentifier;
import de.welreren.psc.client.PSCClientServiceFacade;

import java.io.File;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;

public class EclipsePluginClientFactory extends PSCAbstractClientFactory {
	private static final ILogger logger = Logger.getLogger(EclipsePluginClientFactory.class);
	/**
	 * Stays null until an ApplicationAttributes element is found. If none exists, each
	 * getApplicationIdentifier call scans the registry again.
	 */
	private PSCApplicationIdentifier applicationIdentifier = null;

	/**
	 * Set by a WorkingDirectoryProvider during the scan, or else by the plug-in state location
	 * fallback.
	 */
	private File rootDir;

	private static final String CONFIGURATION_ELEMENT_NAME = "ApplicationAttributes"; //$NON-NLS-1$
	private static final String APPL_NAME_ATTRIBUTE = "ApplicationName"; //$NON-NLS-1$
	private static final String APPL_ID_ATTRIBUTE = "ApplicationID"; //$NON-NLS-1$
	private static final String APPL_VERSION_INFO = "Version"; //$NON-NLS-1$
	private static final String APPL_VERSION_FOR_SERVER_INFO = "VersionForServer"; //$NON-NLS-1$
	private static final String APPL_BUILD_INFO = "Build"; //$NON-NLS-1$
	private static final String APPL_ID_WORKING_DIR_PROVIDER = "WorkingDirectoryProvider"; //$NON-NLS-1$


	/**
	 * The message data factory loads its tag factories from extensions on first use, not here.
	 */
	public EclipsePluginClientFactory() {
		super(new EclipseGUIFactory(), new EclipsePluginMessageDataFactory(), new EclipsePluginExceptionDecoder());
	}

	/**
	 * The working directory is resolved, and created if needed, before the client is set up.
	 */
	protected PSCClientServiceFacade setupClient() {
		PSCClientServiceFacade clientServiceFacade = setUpClient(getWorkingDirectory());
		return clientServiceFacade;
	}
	
	public static PSCAbstractClientFactory getClientFactory() {
		// Returns cf as it stands. Nothing in this class assigns it.
		return cf;
	}

	@Override
	public void startAppl() {
		// do nothing
	}

	@Override
	protected PSCApplicationIdentifier getApplicationIdentifier() {
		if (applicationIdentifier == null) {
			loadApplicationAttributes();
		}
		return applicationIdentifier;
	}

	protected File getWorkingDirectory() {
		// The scan can fill rootDir through a provider. A provider that returns null falls through
		// to the state location below.
		if (rootDir == null) {
			loadApplicationAttributes();
			/*
			 * if we haven't got something, we take the plugin state
			 * location...
			 */
			if (rootDir == null) {
				IPath path = EclipsePlugin.getDefault().getStateLocation();
				rootDir = path.toFile();
			}

			// create dir if necessary
			if (!rootDir.exists())
				rootDir.mkdirs();
		}

		return rootDir;
	}

	@Override
	protected void createStaticApplObjects() {
	}

	@Override
	protected void constructApplClient() {
	}

	@Override
	protected void registerApplParameterSets() {
	}

	
	/**
	 * Walks every extension of the application point and every ApplicationAttributes element in
	 * it. Each match overwrites applicationIdentifier and may overwrite rootDir, so the last
	 * matching element wins. A missing attribute takes a fixed default; for example, an element
	 * with no ApplicationID gets PSCClt.
	 */
	private void loadApplicationAttributes() {
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		// These asserts are checked only when assertions are enabled. Otherwise a missing
		// extension point fails with a NullPointerException at getExtensions.
		assert registry != null : "registry must not be null"; //$NON-NLS-1$

		IExtensionPoint extensionPoint = registry.getExtensionPoint(EclipsePlugin.PSC_ECLIPSE_PLUGIN_ID, EclipsePlugin.APPLICATION_ATTR_EXTENSION_ID);
		assert extensionPoint != null : "extensionPoint must not be null"; //$NON-NLS-1$

		IExtension[] extensions = extensionPoint.getExtensions();

		for (IExtension currentExtension : extensions) {
			IConfigurationElement[] configElements = currentExtension.getConfigurationElements();
			for (IConfigurationElement currentConfigElement : configElements) {
				if (CONFIGURATION_ELEMENT_NAME.equals(currentConfigElement.getName())) {
					String applicationName = currentConfigElement.getAttribute(APPL_NAME_ATTRIBUTE);
					if (applicationName == null) {
						applicationName = "PSCClient";
					}
					String applicationID = currentConfigElement.getAttribute(APPL_ID_ATTRIBUTE);
					if (applicationID == null) {
						applicationID = "PSCClt";
					}
					String versionInfo = currentConfigElement.getAttribute(APPL_VERSION_INFO);
					if (versionInfo == null) {
						versionInfo = "[no version info]";
					}
					String versionForServerInfo = currentConfigElement.getAttribute(APPL_VERSION_FOR_SERVER_INFO);
					if (versionForServerInfo == null) {
						versionForServerInfo = "[no version for server info]";
					}
					String buildInfo = currentConfigElement.getAttribute(APPL_BUILD_INFO);
					if (buildInfo == null) {
						buildInfo = "[no build info]";
					}

					applicationIdentifier = new PSCApplicationIdentifier(applicationID, applicationName, versionInfo, buildInfo, versionForServerInfo);
					
					try {
						// If the provider class cannot be created, the CoreException is logged and
						// rootDir keeps its earlier value. The identifier built above is still
						// kept.
						final Object provider = currentConfigElement.createExecutableExtension(APPL_ID_WORKING_DIR_PROVIDER);
						
						// An object of any other type is ignored.
						if (provider instanceof IWorkingDirectoryProvider) {
							rootDir = ((IWorkingDirectoryProvider) provider).getWorkingDirectory(); 
						}
					} catch (CoreException e) {
						logger.error("Unable to load IWorkingDirectoryProvider", e);
					}
				}
			}
		}
	}



}
