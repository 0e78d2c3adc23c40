/*
 * A queued event that carries one contained element and replays it as processEO.
 */
package de.welreren.lib.xml.encoding.sequential.read;

import de.welreren.lib.xml.encoding.EncodableObjectBase;
import de.welreren.lib.xml.encoding.sequential.processing.IEOContainerProcessor;

public class EOContainerReaderEventProcessEO extends EOContainerReaderEvent {

	private final EncodableObjectBase element;

	public EOContainerReaderEventProcessEO(EncodableObjectBase element) {
		this.element = element;
	}

	@Override
	public <C extends EncodableObjectBase, E extends EncodableObjectBase> void processNextEvent(IEOContainerProcessor<C, E> elementProcessor) {
		// This cast is unchecked, so the element must match the receiving processor's element
		// type.
		elementProcessor.processEO((E)element);
	}
}
