/*
 * Resolves application message data tags by asking factories contributed through the factories
 * extension point, one after another. Each MessageDataFactory element names a provider class, and
 * the IEncodableObjectFactory from its getInstance is added to the list. The list is built on the
 * first createApplEncodableObject call and reused after that.
 */
package de.welreren.psc.client.eclipseplugin;

import com.velrevia.lib.codec.EXDecoderException;

import de.welreren.lib.xml.encoding.EncodableObjectBase;
import de.welreren.lib.xml.encoding.IEncodableObjectFactory;
import de.welreren.lib.xml.encoding.XMLContext;
import de.welreren.psc.shared.message.PSCAbstractMessageDataFactory;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.internal.WorkbenchPlugin;

public class EclipsePluginMessageDataFactory extends PSCAbstractMessageDataFactory {
	private static final String CONFIGURATION_ELEMENT_NAME = "MessageDataFactory"; //$NON-NLS-1$
	private static final String CLASS_ATTRIBUTE = "class"; //$NON-NLS-1$
	
	/**
	 * Null until the first lookup. It is assigned before loadExtensions runs because addFactory
	 * appends to it.
	 */
	private List factories;
	
	private void loadExtensions() {
		IExtensionRegistry registry = Platform.getExtensionRegistry ();
		assert registry != null : "registry must not be null"; //$NON-NLS-1$
		
		IExtensionPoint extensionPoint = registry.getExtensionPoint (EclipsePlugin.PSC_ECLIPSE_PLUGIN_ID, EclipsePlugin.FACTORY_EXTENSION_ID);
		assert extensionPoint != null: "extensionPoint must not be null"; //$NON-NLS-1$
		
		IExtension[] extensions = extensionPoint.getExtensions();
		IExtension currentExtension = null;
		
		for (int i=0; i<extensions.length; i++) {		
			currentExtension = extensions [i];
			
			IConfigurationElement[] configElements = currentExtension.getConfigurationElements();
			IConfigurationElement currentConfigElement = null;
			
			for (int j=0; j<configElements.length; j++) {
				currentConfigElement = configElements [j];
				
				if (CONFIGURATION_ELEMENT_NAME.equals (currentConfigElement.getName())) {
					try {
						// The class attribute must name an
						// IEclipsePluginMessageDataFactoryProvider. If creating it fails, the
						// element is skipped and the status is written to the workbench log.
						IEclipsePluginMessageDataFactoryProvider factoryProvider = (IEclipsePluginMessageDataFactoryProvider) currentConfigElement.createExecutableExtension (CLASS_ATTRIBUTE);
						IEncodableObjectFactory messageDataFactory = factoryProvider.getInstance();
						addFactory(messageDataFactory);
					} catch (CoreException e) {
						WorkbenchPlugin.log ("Unable to instantiate Message Data Factory for PSC system " + e.getStatus()); //$NON-NLS-1$
					}
				}
			}
		}
	}

	/**
	 * Factories are asked in load order and the first non-null result is returned. An
	 * EXDecoderException from one factory is dropped and the next one is tried. The result is null
	 * when no factory knows the tag.
	 */
	public EncodableObjectBase createApplEncodableObject(String tagName, XMLContext attributes) {
		// Because the list is non-null from here on, a load that throws partway through leaves a
		// partial list that is never loaded again.
		if (factories == null) {
			factories = new ArrayList();
			loadExtensions();
		}

		for (int i=0; i<factories.size(); i++) {
			try {
				IEncodableObjectFactory factory = (IEncodableObjectFactory) factories.get (i);
				EncodableObjectBase object = factory.createEncodableObject(tagName, attributes);
				if(object!=null) {
					return object;
				}
			} catch (EXDecoderException e) {
			}
		}

		return null;
	}

	private void addFactory(IEncodableObjectFactory factory) {
		factories.add (factory);
	}
}
