/*
 * Replays the next container event on a given processor. Events and the event channel both
 * implement it.
 */
package de.welreren.lib.xml.encoding.sequential.read;

import de.welreren.lib.xml.encoding.EncodableObjectBase;
import de.welreren.lib.xml.encoding.sequential.processing.IEOContainerProcessor;

public interface IEOContainerReaderEventReceiver {
	public <C extends EncodableObjectBase, E extends EncodableObjectBase>  void processNextEvent(IEOContainerProcessor<C, E> elementProcessor);
}
