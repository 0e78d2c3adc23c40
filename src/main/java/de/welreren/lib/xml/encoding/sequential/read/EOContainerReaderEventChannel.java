/*
 * Buffers container events between a producer and a consumer. Its processor methods wrap each call
 * as an event and put it in a bounded queue, blocking while the queue is full. processNextEvent
 * takes one event, blocking while the queue is empty, and replays it on the given processor.
 * Events are replayed in the order they were put.
 */
package de.welreren.lib.xml.encoding.sequential.read;

import com.velrevia.lib.logging.ILogger;
import com.velrevia.lib.logging.Logger;

import de.welreren.lib.xml.encoding.EncodableObjectBase;
import de.welreren.lib.xml.encoding.sequential.processing.IEOContainerProcessor;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * Implements the processor as a raw type, so it accepts containers and elements of any type.
 */
public class EOContainerReaderEventChannel implements IEOContainerProcessor, IEOContainerReaderEventReceiver {

	private static final ILogger LOGGER = Logger.getLogger(EOContainerReaderEventChannel.class);

	private final BlockingQueue<EOContainerReaderEvent> eventQueue;

	public EOContainerReaderEventChannel(int bufferSize) {
		assert bufferSize > 0;

		// The capacity is fixed. With size 1, the producer waits after each event until the
		// consumer takes it.
		eventQueue = new ArrayBlockingQueue<>(bufferSize);
	}

	@Override
	public void beginContainer(EncodableObjectBase emptyContainer) {
		try {
			eventQueue.put(new EOContainerReaderEventBeginContainer(emptyContainer));
		} catch (InterruptedException e) {
			LOGGER.error("Unexpected thread interruption.", e);
		}
	}

	@Override
	public void processEO(EncodableObjectBase encodableObject) {
		try {
			eventQueue.put(new EOContainerReaderEventProcessEO(encodableObject));
		} catch (InterruptedException e) {
			LOGGER.error("Unexpected thread interruption.", e);
		}
	}

	@Override
	public void endContainer() {
		try {
			eventQueue.put(new EOContainerReaderEventEndContainer());
		} catch (InterruptedException e) {
			LOGGER.error("Unexpected thread interruption.", e);
		}
	}

	@Override
	public <C extends EncodableObjectBase, E extends EncodableObjectBase> void processNextEvent(IEOContainerProcessor<C, E> elementProcessor) {
		try {
			// Each call handles at most one event, so a consumer loops once per begin, element and
			// end.
			EOContainerReaderEvent event = eventQueue.take();

			event.processNextEvent(elementProcessor);
		} catch (InterruptedException e) {
			LOGGER.error("Unexpected thread interruption.", e);
		}
	}

}
