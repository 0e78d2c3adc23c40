/*
 * Plug-in class for the PSC client. start keeps the bundle context and opens a tracker for
 * IProxyService, and stop closes that tracker. startupPSC starts the PSC client once, either when
 * called directly or on the first getClientServiceFacade call that finds no facade. It builds the
 * client through EclipsePluginClientFactory, creates the exception and message listeners,
 * registers a URL handler for the update protocol, loads permission templates and then informs
 * each PSCStartupListener extension. The most recently constructed instance is the shared one.
 */
package de.welreren.psc.client.eclipseplugin;

import com.velrevia.lib.eclipse.extensions.ExtensionMgr;
import com.velrevia.lib.logging.ILogger;
import com.velrevia.lib.logging.Logger;
import com.velrevia.psc.eclipse.client.update.updateurl.PSCClientUpdateURLHandler;

import de.welreren.psc.client.PSCClientServiceFacade;
import de.welreren.psc.client.dialogs.swt.LoggerPreferencePage;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.List;

import org.eclipse.core.net.proxy.IProxyService;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.osgi.service.url.URLStreamHandlerService;
import org.osgi.util.tracker.ServiceTracker;

public class EclipsePlugin extends AbstractUIPlugin {
	private static final ILogger logger = Logger.getLogger(EclipsePlugin.class);

	/**
	 * Static so that getDefault and getImageDescriptor need no reference. Each construction
	 * overwrites it.
	 */
	private static EclipsePlugin plugin;
	/**
	 * Set in start. startupPSC registers its URL handler through it, so start must run before
	 * startupPSC.
	 */
	private static BundleContext bundleContext;
	
	/**
	 * Set only after setup has completed, so a startup that throws earlier leaves it false and
	 * runs again in full on the next call.
	 */
	private boolean isPSCStartedUp = false; 

	private ServiceTracker proxyServiceTracker;

	private EclipsePluginClientFactory clientFactory;
	private PSCClientServiceFacade clientServiceFacade;

	public EclipsePlugin() {
		plugin = this;
	}

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		bundleContext = context;
		// The tracker is opened here and closed in stop.
		this.proxyServiceTracker = new ServiceTracker(this.getBundle().getBundleContext(), IProxyService.class.getName(), null);
		this.proxyServiceTracker.open();
	}
	
	public void startupPSC() {
		if (!isPSCStartedUp) {
			clientFactory = new EclipsePluginClientFactory();
			clientServiceFacade = clientFactory.setupClient();
			new ExceptionListener();
			new MessageListener();
			LoggerPreferencePage.initLogger();
			
			// The standard OSGi url.handler.protocol property, with the value update, routes
			// update: URLs to PSCClientUpdateURLHandler.
			final Hashtable<String, String[]> properties = new Hashtable<String, String[]>(1);
			properties.put("url.handler.protocol", new String[] { "update" });
			bundleContext.registerService(URLStreamHandlerService.class.getName(), new PSCClientUpdateURLHandler(), properties);
			PermissionTemplateExtensionsMgr.loadPermissionTemplates();
			// Set before the listeners run, so a listener that calls getClientServiceFacade or
			// startupPSC does not start the client a second time.
			isPSCStartedUp = true;
			
			// notify listeners
			List<IPSCStartupListener> extensions =  ExtensionMgr.getDefault().getExtension(EclipsePlugin.PSC_ECLIPSE_PLUGIN_ID, "PSCStartupListener", "PSCStartupListener", "listener", IPSCStartupListener.class);
			for (IPSCStartupListener listener : extensions) {
				try {
					listener.pscStartUpCompleted(clientServiceFacade);
				} catch (Exception e) {
					// catch all exceptions to make sure that one failing listener does not break everything
					logger.error("Informing a PSCStartupListener failed.", e);
				}
			}
		}
	}

	public BundleContext getBundleContext() {
		return bundleContext;
	}

	/**
	 * Returns the shared instance.
	 */
	public static EclipsePlugin getDefault() {
		return plugin;
	}
	
	/**
	 * Returns the workspace instance.
	 */
	public static IWorkspace getWorkspace() {
		return ResourcesPlugin.getWorkspace();
	}
	
	public EclipsePluginClientFactory getClientFactory() {
		return clientFactory;
	}

	public PSCClientServiceFacade getClientServiceFacade() {
		// If startup has already run but the facade is still null, startupPSC does nothing and
		// null is returned.
		if (clientServiceFacade == null) {
			startupPSC();
		}
		return clientServiceFacade;
	}

	//Returns an image descriptor for the image file at the given plug-in relative path
	public static ImageDescriptor getImageDescriptor(String path) {
		// For example, path x.gif resolves against the bundle root entry to icons/x.gif.
		String iconPath = "icons/"; //$NON-NLS-1$
		try {
			URL installURL = EclipsePlugin.getDefault().getBundle().getEntry("/"); //$NON-NLS-1$
			URL url = new URL(installURL, iconPath + path);
			return ImageDescriptor.createFromURL(url);
		} catch (MalformedURLException e) {
			// A malformed URL is only logged at debug level, and the caller receives null.
			if (logger.isDebugEnabled()) {
				logger.debug("getImageDescriptor(String)" + e); //$NON-NLS-1$
			}
			// should not happen
			return null;
		}
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	@Override
	public void stop(BundleContext context) throws Exception {
		// Closes the tracker opened in start before the superclass stops the bundle.
		this.proxyServiceTracker.close();
		super.stop(context);
	}
	
	/**
	 * Namespace of the extension points named below. The factories and application points are
	 * looked up under it.
	 */
	public static final String PSC_ECLIPSE_PLUGIN_ID = "com.velrevia.lib.psc.client";
	public static final String FACTORY_EXTENSION_ID = "factories";
	public static final String PERMISSION_TEMPLATE_EXTENSION_ID = "serverPermissionTemplates";
	public static final String APPLICATION_ATTR_EXTENSION_ID = "application";
	
}
