/*
 * Discovers permission template providers contributed through the Eclipse extension registry and
 * registers each with PSCPermissionConstants. loadPermissionTemplates is the protected entry point
 * and delegates to loadTemplateProviders, which walks every extension of the
 * serverPermissionTemplates point, keeps configuration elements named PermissionTemplateFactory
 * and instantiates the class named in their class attribute. Nothing records earlier loads, so a
 * second call creates new provider instances and calls addTemplateProvider for them again.
 */
package de.welreren.psc.client.eclipseplugin;

import de.welreren.psc.shared.IPermissionsTemplateProvider;
import de.welreren.psc.shared.PSCPermissionConstants;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.internal.WorkbenchPlugin;

public class PermissionTemplateExtensionsMgr {
  private static final String CONFIGURATION_ELEMENT_NAME = "PermissionTemplateFactory";  //$NON-NLS-1$
  private static final String APPL_NAME_ATTRIBUTE = "class";  //$NON-NLS-1$
  
  protected static void loadPermissionTemplates() {
    loadTemplateProviders();
  }

  private static void loadTemplateProviders() {
    IExtensionRegistry registry = Platform.getExtensionRegistry();
    // These asserts only run when assertions are enabled; the point is looked up by namespace and
    // point id.
    assert registry != null : "registry must not be null"; //$NON-NLS-1$
  
    IExtensionPoint extensionPoint = registry.getExtensionPoint("com.velrevia.lib.psc.client", "serverPermissionTemplates"); //$NON-NLS-1$ //$NON-NLS-2$
    assert extensionPoint != null : "extensionPoint must not be null"; //$NON-NLS-1$
  
    IExtension[] extensions = extensionPoint.getExtensions();
  
    for (IExtension currentExtension : extensions) {
  
      IConfigurationElement[] configElements = currentExtension.getConfigurationElements();
  
      for (IConfigurationElement currentConfigElement : configElements) {
  
        // Elements with any other name in the same extension are skipped.
        if (CONFIGURATION_ELEMENT_NAME.equals(currentConfigElement.getName())) {
          try {
  
            // createExecutableExtension loads and instantiates the class from the contributing
            // plugin; the result is cast to the provider interface before it is added.
            IPermissionsTemplateProvider templateProvider = (IPermissionsTemplateProvider) currentConfigElement.createExecutableExtension(APPL_NAME_ATTRIBUTE);
            PSCPermissionConstants.addTemplateProvider(templateProvider);
  
          } catch (CoreException e) {
            WorkbenchPlugin.log("Unable to instantiate Exception Decoder for PSC system " + e.getStatus()); //$NON-NLS-1$
          }
        }
      }
    }
  }

}
