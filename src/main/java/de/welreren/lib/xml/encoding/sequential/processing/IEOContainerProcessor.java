/*
 * Receives one container's events in order: beginContainer with the attribute-only container,
 * processEO for each child, then endContainer.
 */
package de.welreren.lib.xml.encoding.sequential.processing;

import de.welreren.lib.xml.encoding.EncodableObjectBase;

public interface IEOContainerProcessor<C extends EncodableObjectBase, E extends EncodableObjectBase>
extends IEOProcessor<E>{
	void beginContainer(C emptyContainer);
	
	void processEO(E encodableObject);
	
	void endContainer();
}
