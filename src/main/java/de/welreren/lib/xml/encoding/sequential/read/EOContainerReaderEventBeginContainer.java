/*
 * A queued event that carries the attribute-only container and replays it as beginContainer.
 */
package de.welreren.lib.xml.encoding.sequential.read;

import de.welreren.lib.xml.encoding.EncodableObjectBase;
import de.welreren.lib.xml.encoding.sequential.processing.IEOContainerProcessor;

public class EOContainerReaderEventBeginContainer extends EOContainerReaderEvent {
	private final EncodableObjectBase emptyContainer;

	public EOContainerReaderEventBeginContainer(EncodableObjectBase emptyContainer) {
		this.emptyContainer = emptyContainer;
	}

	@Override
	public <C extends EncodableObjectBase, E extends EncodableObjectBase> void processNextEvent(IEOContainerProcessor<C, E> elementProcessor) {
		// This cast is unchecked, so the receiving processor must accept the queued object as its
		// container type.
		elementProcessor.beginContainer((C)emptyContainer);
	}

}
