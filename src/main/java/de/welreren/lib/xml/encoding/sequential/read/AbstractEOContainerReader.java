/*
 * Serves as the decoder's element factory and turns each container element into an
 * EOElementDispatcher. All other elements are created by a factory chosen by the subclass. The
 * dispatcher field is the state shared with the decoder. It is null until a container starts and
 * is reset when that container ends, so the first element after an end opens a new container.
 */
package de.welreren.lib.xml.encoding.sequential.read;

import com.velrevia.lib.codec.EXDecoderException;

import de.welreren.lib.xml.encoding.EncodableObjectBase;
import de.welreren.lib.xml.encoding.IEncodableObjectFactory;
import de.welreren.lib.xml.encoding.XMLContext;
import de.welreren.lib.xml.encoding.sequential.processing.IEOContainerProcessor;

public abstract class AbstractEOContainerReader<C extends EncodableObjectBase, E extends EncodableObjectBase>
implements IEncodableObjectFactory {

	private final IEOContainerProcessor<C, E> containerProcessor;

	/**
	 * Holds the dispatcher of the open container. While it is set, every created element is
	 * treated as that container's content.
	 */
	private EOElementDispatcher<C, E> currentElementDispatcher = null;

	public AbstractEOContainerReader(IEOContainerProcessor<C, E> containerProcessor) {
		this.containerProcessor = containerProcessor;
	}

	@Override
	public EncodableObjectBase createEncodableObject(String name, XMLContext context) throws EXDecoderException {
		EncodableObjectBase createdObject;

		// The first element opens a container and is wrapped by a dispatcher; further elements are its children.
		if (currentElementDispatcher == null) {
			IEncodableObjectFactory eoFactory = getEOFactoryForEmptyContainer();

			// This cast is unchecked, so the factory must return an object of the container type C
			// for this name.
			C createdEmptyContainer = (C)eoFactory.createEncodableObject(name, context);
			
			currentElementDispatcher = new EOElementDispatcher<>(
					name, context,
					createdEmptyContainer,
					new IEOContainerProcessor<C, E>() {

						@Override
						public void beginContainer(C emptyContainer) {
							containerProcessor.beginContainer(emptyContainer);
						}

						@Override
						public void processEO(E encodableObject) {
							containerProcessor.processEO(encodableObject);
						}

						@Override
						public void endContainer() {
							containerProcessor.endContainer();
							// Clearing the dispatcher after the caller's endContainer lets a
							// following sibling container at the same level be wrapped again.
							currentElementDispatcher = null;
						}
					}
					);

			createdObject = currentElementDispatcher;
		} else {
			IEncodableObjectFactory eoFactory = getEOFactoryForDecoder();

			createdObject = eoFactory.createEncodableObject(name, context);
		}

		return createdObject;
	}

	protected abstract IEncodableObjectFactory getEOFactoryForEmptyContainer();

	protected abstract IEncodableObjectFactory getEOFactoryForDecoder();

}
