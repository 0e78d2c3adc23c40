/*
 * Iterates over a container: first its empty form, then each contained item, which is either a
 * plain element or a nested container with its own iterator.
 */
package de.welreren.lib.xml.encoding.sequential.processing;

import de.welreren.lib.xml.encoding.EncodableObjectBase;

public interface IEOContainerIterator<C extends EncodableObjectBase, E extends EncodableObjectBase> {
	public C getEmptyContainer();
	
	public boolean hasNextContained();
	
	public E nextContainedElement();
	
	public <CE extends EncodableObjectBase> IEOContainerIterator<E, CE> nextContainedContainer();
}
