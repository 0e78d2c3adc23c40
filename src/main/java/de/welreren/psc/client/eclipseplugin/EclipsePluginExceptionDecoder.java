package de.welreren.psc.client.eclipseplugin;

import de.welreren.psc.shared.message.EOException;
import de.welreren.psc.shared.serverexceptions.EXServerException;
import de.welreren.psc.shared.serverexceptions.PSCAbstractExceptionDecoder;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.internal.WorkbenchPlugin;

/**
 * Exception decoder that delegates to the decoders contributed via the factories extension point.
 */
public class EclipsePluginExceptionDecoder extends PSCAbstractExceptionDecoder {
	private static final String CONFIGURATION_ELEMENT_NAME = "ExceptionDecoder"; //$NON-NLS-1$
	private static final String CLASS_ATTRIBUTE = "class"; //$NON-NLS-1$
	
	/**
	 * Created on the first call of throwApplServerException, which also loads the decoders.
	 */
	private List decoders;


	
	private void loadExceptionDecoderExtensions() {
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
						// A decoder that cannot be created is logged and skipped; a class not
						// implementing IExceptionDecoder fails with a ClassCastException, which is
						// not caught here.
						IExceptionDecoder decoder = (IExceptionDecoder) currentConfigElement.createExecutableExtension (CLASS_ATTRIBUTE);
						addDecoder(decoder);
					} catch (CoreException e) {
						WorkbenchPlugin.log ("Unable to instantiate Exception Decoder for PSC system " + e.getStatus()); //$NON-NLS-1$
					}
				}
			}
		}
	}

	/**
	 * Every decoder is asked in registry order, and a decoder reports a match by throwing. If none
	 * throws, this method returns normally.
	 */
	public void throwApplServerException(EOException eMsg) throws EXServerException {
		if (decoders == null) {
			// The list must exist before loading, since addDecoder adds to it directly.
			decoders = new ArrayList();
			loadExceptionDecoderExtensions();
		}

		for (int i=0; i<decoders.size(); i++) {
			IExceptionDecoder decoder = (IExceptionDecoder) decoders.get (i);
			decoder.throwServerException(eMsg);
		}
	}

	private void addDecoder(IExceptionDecoder decoder) {
		decoders.add (decoder);
	}
}
