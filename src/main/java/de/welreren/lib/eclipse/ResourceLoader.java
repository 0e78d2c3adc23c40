/*
 * Builds URLs to files inside a plug-in's bundle by resolving relative names against the bundle's
 * root entry. Image descriptors are looked up under its icons folder.
 */
package de.welreren.lib.eclipse;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.runtime.Plugin;
import org.eclipse.jface.resource.ImageDescriptor;

public class ResourceLoader {
    public static URL getUrl(Plugin plugin, String fileName) throws MalformedURLException {
        return new URL(getBundleUrl(plugin), fileName);
    }

    private static URL getBundleUrl(Plugin plugin) {
        return plugin.getBundle().getEntry("/"); //$NON-NLS-1$
    }

    
    /**
     * Returns the image descriptor with the given relative path
     * and the given plugin.
     */
    public static ImageDescriptor getImageDescriptor(String fileName, Plugin plugin) {
		final String ICONSUBDIR = "icons/"; //$NON-NLS-1$
    	ImageDescriptor desc;
        try {
        	URL installURL = getBundleUrl(plugin);
        	URL url = new URL(installURL, ICONSUBDIR + fileName);
        	desc = ImageDescriptor.createFromURL(url);
        }
        catch (MalformedURLException e) {
        	// A malformed URL gives null instead of an exception, so callers must check the
        	// result.
        	desc = null;
        }
        return desc;
    }
}
