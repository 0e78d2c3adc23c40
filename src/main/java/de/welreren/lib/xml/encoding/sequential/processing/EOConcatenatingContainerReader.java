/*
 * Reads nested containers from one XML stream by chaining container readers, one reader per
 * nesting level. A root reader is built with a processor, and createChildProcessor builds a reader
 * for the next level down that points back to it. Reading must be started on the deepest reader.
 * Each level wraps its own EOContainerReader as the element factory of its parent's reader, so the
 * call climbs the chain and only the root level calls decodeXML.
 */
package de.welreren.lib.xml.encoding.sequential.processing;

import com.velrevia.lib.codec.EXDecoderException;
import com.velrevia.lib.io.FileHelper;
import com.velrevia.lib.resource.JvmExternalResourceInteractionException;

import de.welreren.lib.xml.encoding.EncodableObjectBase;
import de.welreren.lib.xml.encoding.IEncodableObjectFactory;
import de.welreren.lib.xml.encoding.XMLDecoder;
import de.welreren.lib.xml.encoding.sequential.read.EOContainerReader;

import java.io.File;
import java.io.InputStream;

public class EOConcatenatingContainerReader<C extends EncodableObjectBase, E extends EncodableObjectBase> {
	private final IEOContainerProcessor<C, E> containerProcessor;

	/**
	 * Null for a root reader. It is set only by createChildProcessor, and when set, readContainer
	 * hands the stream up to the parent instead of decoding it here.
	 */
	private EOConcatenatingContainerReader<? extends EncodableObjectBase, C> parentContainerProcessor;

	public EOConcatenatingContainerReader(IEOContainerProcessor<C, E> containerProcessor) {
		this.containerProcessor = containerProcessor;

		this.parentContainerProcessor = null;
	}

	public <EE extends EncodableObjectBase> EOConcatenatingContainerReader<E, EE> createChildProcessor(IEOContainerProcessor<E, EE> childProcessor) {
		EOConcatenatingContainerReader<E, EE> childContainerProcessor = new EOConcatenatingContainerReader<>(childProcessor);

		childContainerProcessor.parentContainerProcessor = this;
		return childContainerProcessor;
	}

	public void readContainer(File file, XMLDecoder xmlDecoder, IEncodableObjectFactory eoFactory) throws EXDecoderException, JvmExternalResourceInteractionException {
		readContainer(FileHelper.fileToInputStream(file), xmlDecoder, eoFactory);
	}

	public void readContainer(InputStream inputStream, XMLDecoder xmlDecoder, IEncodableObjectFactory eoFactory) throws EXDecoderException {
		EOContainerReader<C, E> containerReader = new EOContainerReader<>(eoFactory, containerProcessor);

		// Nested readers are chained: the parent reader uses this reader as its element factory.
		if (parentContainerProcessor != null) {
			// In a two-level chain, the child's reader becomes the root reader's factory. Elements
			// inside each root-level container are therefore created by the child reader and
			// reported to the child processor.
			parentContainerProcessor.readContainer(inputStream, xmlDecoder, containerReader);
		} else {
			xmlDecoder.decodeXML(inputStream, containerReader, true);
		}
	}
}
