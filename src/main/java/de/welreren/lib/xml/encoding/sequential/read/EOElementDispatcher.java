/*
 * Stands in for a container element during decoding, so its contents are streamed to a processor
 * instead of kept as children. The decoder sets attributes on the held empty container, and
 * attributesSet then fires beginContainer. Each added child goes to processEO, and endElement
 * fires endContainer. Writing back to XML is not supported.
 */
package de.welreren.lib.xml.encoding.sequential.read;

import com.velrevia.lib.codec.EXDecoderException;

import de.welreren.lib.xml.encoding.EOEncodableObject;
import de.welreren.lib.xml.encoding.EXEncoderException;
import de.welreren.lib.xml.encoding.EncodableObjectBase;
import de.welreren.lib.xml.encoding.XMLContext;
import de.welreren.lib.xml.encoding.sequential.processing.IEOContainerProcessor;

public class EOElementDispatcher<C extends EncodableObjectBase, E extends EncodableObjectBase> extends EOEncodableObject {
	
	private final IEOContainerProcessor<C, E> containerProcessor;
	/**
	 * Receives attributes as they are read. Contained elements are never added to it.
	 */
	private final C emptyContainer;
	
	public EOElementDispatcher(String xmlName, XMLContext xmlContext, C emptyContainer, IEOContainerProcessor<C, E> containerProcessor) {
		super(xmlName, xmlContext);

		assert(emptyContainer != null);
		
		this.containerProcessor = containerProcessor;
		this.emptyContainer = emptyContainer;
	}

	@Override
	protected void appendAttributesToXML(WriteContext writeContext) throws EXEncoderException {
		throw new UnsupportedOperationException("This reader does not implement writing functionallity.");
	}

	@Override
	protected boolean hasChildren() {
		throw new UnsupportedOperationException("This reader does not implement writing functionallity.");
	}

	@Override
	protected void writeChildrenToXML(WriteContext writeContext, int depth) throws EXEncoderException {
		throw new UnsupportedOperationException("This reader does not implement writing functionallity.");
	}

	@Override
	protected boolean setAttributeFromXML(String name, String value) {
		// Every attribute is copied to the container and reported as accepted.
		emptyContainer.setAttribute(name, value);
		return true;
	}

	@Override
	protected void attributesSet() {
		containerProcessor.beginContainer(emptyContainer);
	}

	@Override
	protected boolean addChildFromXML(EncodableObjectBase newChild) {
		// A nested dispatcher stands for a child container; pass on its container object instead.
		if(newChild instanceof EOElementDispatcher<?, ?>) {
			// For a nested container, the parent receives the child's container object rather than
			// the dispatcher. That object holds only attributes, because its contents went to the
			// child's processor.
			EOElementDispatcher<E, ?> childElementDispatcher = (EOElementDispatcher<E, ?>) newChild;
			containerProcessor.processEO(childElementDispatcher.emptyContainer);
		} else {
			E typedChild = (E)newChild;
			containerProcessor.processEO(typedChild);
		}
		

		return true;
	}
	
	@Override
	public void endElement() throws EXDecoderException {
		// Runs the base end handling first, then reports the end. In AbstractEOContainerReader,
		// this report resets the reader for the next container.
		super.endElement();

		containerProcessor.endContainer();
	}
}
