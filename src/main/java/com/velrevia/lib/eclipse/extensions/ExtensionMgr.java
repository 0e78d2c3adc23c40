package com.velrevia.lib.eclipse.extensions;

import com.velrevia.lib.logging.ILogger;
import com.velrevia.lib.logging.Logger;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * Creates the objects that other plug-ins contribute to an extension point.
 */
public class ExtensionMgr {

	private static final ILogger LOGGER = Logger.getLogger(ExtensionMgr.class);

	private static final ExtensionMgr DEFAULT = new ExtensionMgr();

	private ExtensionMgr() {
	}

	public static ExtensionMgr getDefault() {
		return DEFAULT;
	}

	/**
	 * Creates, for each configuration element named <code>elementName</code> contributed to the
	 * extension point, the executable extension named by its attribute <code>classAttributeName</code>.
	 * Elements whose object cannot be created or is not a <code>type</code> are logged and skipped.
	 *
	 * @return the created objects; empty, never null, if there are none
	 */
	public <T> List<T> getExtension(final String pluginId, final String extensionPointId, final String elementName, final String classAttributeName, final Class<T> type) {
		final List<T> extensions = new ArrayList<T>();
		final IExtensionRegistry registry = Platform.getExtensionRegistry();
		if (registry == null) {
			LOGGER.warn("No extension registry available; no extensions of " + pluginId + "." + extensionPointId); //$NON-NLS-1$ //$NON-NLS-2$
			return extensions;
		}
		for (final IConfigurationElement element : registry.getConfigurationElementsFor(pluginId, extensionPointId)) {
			if (!elementName.equals(element.getName())) {
				continue;
			}
			try {
				extensions.add(type.cast(element.createExecutableExtension(classAttributeName)));
			} catch (final CoreException | ClassCastException e) {
				LOGGER.error("Unable to create the extension " + element.getAttribute(classAttributeName) //$NON-NLS-1$
						+ " contributed by " + element.getContributor().getName() //$NON-NLS-1$
						+ " to " + pluginId + "." + extensionPointId, e); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		return extensions;
	}
}
