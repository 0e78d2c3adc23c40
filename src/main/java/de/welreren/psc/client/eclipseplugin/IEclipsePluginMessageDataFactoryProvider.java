/*
 * Contract for handing out an encodable object factory for message data.
 */
package de.welreren.psc.client.eclipseplugin;

import de.welreren.lib.xml.encoding.IEncodableObjectFactory;

public interface IEclipsePluginMessageDataFactoryProvider {
	public IEncodableObjectFactory getInstance();
}
