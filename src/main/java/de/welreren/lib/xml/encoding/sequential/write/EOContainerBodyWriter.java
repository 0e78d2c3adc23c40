package de.welreren.lib.xml.encoding.sequential.write;

import de.welreren.lib.xml.encoding.EXEncoderException;
import de.welreren.lib.xml.encoding.EncodableObjectBase;

/**
 * A EOContainerBodyWriter object may be used to write
 * an XML object to the stream of a parent container.
 * Such an object is created from a parent container to be able to add new
 * children to the container.
 * It contains the information that repeatedly is needed to write these child elements.
 * <br> Usage in a parent body writer <code>container_bw</code>:
 * <code><pre>
 *    EOChild new_child = new EOChild();
 *
 *    EOContainerBodyWriter&lt;EOChild, EOEntry&gt; child_bw = container_bw.beginSubContainer(new_child);
 *    child_bw.writeChildToXML(entry);
 *    child_bw.end();
 * </pre></code>
 * To directly write a final XML stream, use {@link EOContainerWriter}
 *
 * @param <C> parent container type to be extended
 * @param <E> child entry type
 */
public class EOContainerBodyWriter<C extends EncodableObjectBase, E extends EncodableObjectBase> {
	/**
	 * The container whose open and close tags frame the children written through this writer.
	 */
	private final C emptyContainer;			// container that is extended
	private final EncodableObjectBase.WriteContext writeContext;	// additional data for writing child elements
	private final int depth;					// depth of the container itself
	
	/**
	 * Used for sub-containers: shares the parent's write context and uses the parent's child
	 * depth, so its tags nest inside the parent's open element.
	 */
	private <PC extends EncodableObjectBase> EOContainerBodyWriter(final C emptyContainer, final EOContainerBodyWriter<PC, C> parentListWriter) throws EXEncoderException{
		this(emptyContainer, parentListWriter.getWriteContext(), parentListWriter.getChildDepth());
	}

	protected EOContainerBodyWriter(final C emptyContainer, final EncodableObjectBase.WriteContext writeContext, final int depth) throws EXEncoderException {
		this.emptyContainer = emptyContainer;
		this.writeContext = writeContext;
		this.depth = depth;

		// The open tag is written as soon as the writer is built, so each writer needs a matching
		// end(), inner writers before outer ones, or the tags are left unbalanced.
		emptyContainer.writeSplittedToXMLOpenElement(writeContext, depth, false);
	}

	protected final EncodableObjectBase.WriteContext getWriteContext() {
		return this.writeContext;
	}

	/**
	 * Depth handed to children, derived from this container's own depth by the encoder.
	 */
	private int getChildDepth() {
		return EncodableObjectBase.writeSplittedToXMLGetChildDepth(this.depth);
	}

	/**
	 * writes the opening XML tag of a sub container of this parent container
	 * @param <SE> entry type of the sub container
	 * @param emptySubContainer sub container
	 * @return bodywriter for the sub container
	 * @throws EXEncoderException
	 */
	public final <SE extends EncodableObjectBase> EOContainerBodyWriter<E, SE> beginSubContainer(final E emptySubContainer) throws EXEncoderException {
		return new EOContainerBodyWriter<>(emptySubContainer, this);
	}

	/**
	 * writes a child object element
	 * 
	 * @param child - child entry to be written
	 * @throws EXEncoderException 
	 */
	public final void writeChildToXML(final E child) throws EXEncoderException {
		// Children go at the child depth, not at this.depth.
		child.writeXMLBody(this.writeContext, this.getChildDepth());
	}
	
	/**
	 * writes the closing tag of the container;
	 * call after all children have been written.
	 *
	 * Overridden by EOContainerWriter to also close the stream.
	 * @throws EXEncoderException
	 */
	public void end() throws EXEncoderException {
		// Uses the same depth as the opening tag so both tags line up.
		this.emptyContainer.writeSplittedToXMLCloseElement(this.writeContext, this.depth, false);
	}
}
