package de.welreren.lib.eclipse;

import java.util.Collection;
import java.util.HashMap;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * The PlugInClassExtensionFactory implements the mechanism to create objects from java classes provided by external plug-ins.
 * 
 * An external plug-in can contribute an extension to a custom extension point.
 * A contributed extension may contain several (value, class) pairs. To which pair the extension contributes is denoted by a specific property of the extension.
 * This way an extension may announce a class that is contributed for a specific purpose or whatever - it is the extension point which defines the meaning.
 * To keep the philosophical discussion short: This class can be used to declare an extension point that constructs objects of a certain type
 * based on the value of that certain property that must be the same in the contributing extension. 
 */
public class PlugInClassExtensionFactory {
	private final boolean useCache;
	private final String classAttributeName;
	/**
	 * Maps each key attribute value to its configuration element; filled once during construction.
	 */
	private final HashMap extensions;

	/**
	 * Only created when useCache is true; otherwise it stays null and is never touched.
	 */
	private HashMap objectCache;

	/**
	 * A PlugInClassExtensionFactory asserts to have a reference to a plugin providing a specific extension point.
	 * It is also intended that this plug in contributes configuration elements to this extension point.
	 * In this case, the plug in extension factory collects the set of configuration elements to internally keep
	 * references to them.
	 *  
	 * @param useCache set this to true, if the creation of executable extensions should be cached. So a usual factory
	 *                 pattern is applied.
	 * @param plugInID the id of the plugin which offers the extension point
	 * @param extensionPointID the id of the extension point provided by the aforementioned plugin
	 * @param keyAttributeName the name of the attribute, which must be contributed there.
	 * @param classAttributeName the name of the attribute, which holds the full qualified name of the class to create. 
	 * @exception PlugInClassExtensionFactoryException if a key attribute is missing or registered twice. 
	 */
	public PlugInClassExtensionFactory(boolean useCache,
									   String plugInID,
									   String extensionPointID,
									   String keyAttributeName,
									   String classAttributeName)  throws PlugInClassExtensionFactoryException {
		assert(plugInID != null) : "plugInID must not be null";
		assert(extensionPointID != null) : "extensionPointID must not be null";
		assert(keyAttributeName != null) : "keyAttributeName must not be null";
		assert(classAttributeName != null) : "classAttributeName must not be null";

		this.extensions = new HashMap();
		this.useCache = useCache;
	
		// An exception here aborts construction, so a factory never exists with incomplete
		// extensions.
		fetchExtensions(plugInID, extensionPointID, keyAttributeName);

		if (useCache) {
			objectCache = new HashMap();
		}
		
		this.classAttributeName = classAttributeName;
	}
	
	/**
	 * Collects the configuration elements of the extension point, keyed by the value of the key attribute.
	 * @param plugInID
	 * @param extensionPointID
	 * @param keyAttributeName
	 * @throws PlugInClassExtensionFactoryException
	 */
	private void fetchExtensions(String plugInID, String extensionPointID, String keyAttributeName) throws PlugInClassExtensionFactoryException {
		assert(plugInID != null) : "plugInID must not be null";
		assert(extensionPointID != null) : "extensionPointID must not be null";
		assert(keyAttributeName != null) : "keyAttributeName must not be null";
		
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		assert(registry != null) : "registry must not be null";

		IExtensionPoint extensionPoint = registry.getExtensionPoint(plugInID, extensionPointID);
		assert(extensionPoint != null) : "extensionPoint must not be null";
		
		/* iterate over extensions */
		for (IExtension currentExtension : extensionPoint.getExtensions()) {
			/* iterate over configuration elements */
			for (IConfigurationElement currentConfigElement : currentExtension.getConfigurationElements()) {
				String key = currentConfigElement.getAttribute(keyAttributeName);
								
				// Every configuration element of every extension must carry the key attribute; one
				// missing key fails the whole factory.
				if (key == null) {
					throw new PlugInClassExtensionFactoryException("Attribute " + keyAttributeName + " either empty or omitted");
				} else if (this.extensions.containsKey(key)) {
					throw new PlugInClassExtensionFactoryException("Duplicate registration of classes for type " + key + ". Only first is considered.");
				} else {
					this.extensions.put(key, currentConfigElement);
				}
			}
		}
	}
	
	/**
	 * For a known extension type, create a corresponding extension.
	 * If the cache is used, only one instance of a type will be returned. 
	 * @param key the extension type for which an extension should be returned
	 * @return the created or cached instance
	 * @throws PlugInClassExtensionFactoryException
	 */
	public Object create(String key) throws PlugInClassExtensionFactoryException, CoreException  {
		assert(key != null) : "key must not ne null";
		
		Object instance = null;
		
		// With caching, the first instance created per key is reused for all later calls.
		if (this.useCache) {
			instance = this.objectCache.get(key);
		}
		
		if (instance == null) {
		
			IConfigurationElement extension = (IConfigurationElement) this.extensions.get(key);
									
			if (extension == null) {
				// Unknown keys throw instead of returning null.
				throw new PlugInClassExtensionFactoryException("No extension registered for " + key);
			}
			else {
				// Without caching each call instantiates a new object from the class attribute; a
				// CoreException from instantiation propagates.
				instance = extension.createExecutableExtension(this.classAttributeName);
			}
		}
		
		if (this.useCache) {
			this.objectCache.put(key, instance);
		}
				
		return instance;		
	}
	
	/**
	 * Get the set of registered extensions for this factory. 
	 * @return the set of extension identifiers.
	 */
	public Collection getRegisteredExtensions() {
		// Returns the key view of the map, not a copy.
		return this.extensions.keySet();
	}	
}
