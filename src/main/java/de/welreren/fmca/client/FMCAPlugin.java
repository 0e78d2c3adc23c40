package de.welreren.fmca.client;

import com.velrevia.lib.logging.ILogger;
import com.velrevia.lib.logging.Logger;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class FMCAPlugin extends AbstractUIPlugin {
	
	private static final ILogger logger = Logger.getLogger(FMCAPlugin.class);
	private static FMCAPlugin plugin;
	
	public FMCAPlugin() {
		super();
		// The platform creates this instance; until it does, getDefault and every static helper
		// that reads it see null.
		plugin = this;
	}
	
	
	/**
	 * Creates an image descriptor for an icon in the plugin's icons folder.
	 * 
	 * @param path
	 *            The file name of the icon, relative to the icons folder of the plugin.
	 * @return The image descriptor for the icon, or null if the URL is invalid.
	 */
	public static ImageDescriptor getImageDescriptor(final String path) {
		final String ICONS_SUBFOLDER = "icons/"; //$NON-NLS-1$

		// Find the URL for the given path.
		final URL installURL = getDefault().getBundle().getEntry("/"); //$NON-NLS-1$
		try {
			// Resolves relative to the bundle root, so a path of "a.gif" becomes "<bundle
			// root>/icons/a.gif".
			final URL url = new URL(installURL, ICONS_SUBFOLDER + path);
			return ImageDescriptor.createFromURL(url);
		} catch (final MalformedURLException e) {
			logger.error( 
					new StringBuilder()
							.append("Invalid image URL: ") //$NON-NLS-1$
							.append(installURL.toExternalForm())
							.append(" -> ") //$NON-NLS-1$
							.append(ICONS_SUBFOLDER)
							.append(path).toString(), e );
			// Callers must handle null, which comes back only when the URL cannot be built.
			return null;
		}
	}

	/**
	 * Returns the shared instance.
	 * 
	 * @return the singleton instance of the plugin
	 */
	public static FMCAPlugin getDefault() {
		return plugin;
	}
	
	/**
	 * @return Image of the application
	 */
	public static ImageDescriptor getCockpitImage() {
		return getImageDescriptor("VelreViaLogo_16x16.gif"); //$NON-NLS-1$
	}

	public static File getWorkspaceRootDirectory() {
		// State location is this plugin's per-workspace state directory. It is created on first
		// use and returned as is afterwards.
		IPath path = getDefault().getStateLocation();
		File desktop = path.toFile();
		if (!desktop.exists()) {
			desktop.mkdirs();
		}
		return desktop;
	}
}
