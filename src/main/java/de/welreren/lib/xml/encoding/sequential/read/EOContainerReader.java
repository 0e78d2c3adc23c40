/*
 * A concrete container reader that uses one given factory for all container contents. It also
 * offers static helpers that decode a whole file or stream with a fresh reader. When the given
 * factory is itself an EOContainerReader, as in a chain, that inner reader creates the contents.
 * The empty container still comes from the innermost ordinary factory.
 */
package de.welreren.lib.xml.encoding.sequential.read;

import com.velrevia.lib.codec.EXDecoderException;
import com.velrevia.lib.io.FileHelper;
import com.velrevia.lib.resource.JvmExternalResourceInteractionException;

import de.welreren.lib.xml.encoding.EncodableObjectBase;
import de.welreren.lib.xml.encoding.IEncodableObjectFactory;
import de.welreren.lib.xml.encoding.XMLDecoder;
import de.welreren.lib.xml.encoding.sequential.processing.IEOContainerProcessor;

import java.io.File;
import java.io.InputStream;

public class EOContainerReader<C extends EncodableObjectBase, E extends EncodableObjectBase> extends AbstractEOContainerReader<C, E> {

	/**
	 * Opens the file as a stream through FileHelper and delegates to the stream variant.
	 */
	public static<C extends EncodableObjectBase, E extends EncodableObjectBase> void readContainer(File file, XMLDecoder xmlDecoder, IEncodableObjectFactory eoFactory, IEOContainerProcessor<C, E> containerProcessor) throws EXDecoderException, JvmExternalResourceInteractionException {
		readContainer(FileHelper.fileToInputStream(file), xmlDecoder, eoFactory, containerProcessor);
	}

	public static <C extends EncodableObjectBase, E extends EncodableObjectBase> void readContainer(InputStream inputStream, XMLDecoder xmlDecoder, IEncodableObjectFactory eoFactory, IEOContainerProcessor<C, E> containerProcessor) throws EXDecoderException {
		EOContainerReader<C, E> containerReader = new EOContainerReader<>(eoFactory, containerProcessor);
		xmlDecoder.decodeXML(inputStream, containerReader, true);
	}


	/**
	 * Factory for content elements. It may be another EOContainerReader when readers are chained.
	 */
	private final IEncodableObjectFactory eoFactory;

	public EOContainerReader(IEncodableObjectFactory eoFactory, IEOContainerProcessor<C, E> containerProcessor) {
		super(containerProcessor);
		this.eoFactory = eoFactory;
	}

	@Override
	protected IEncodableObjectFactory getEOFactoryForDecoder() {
		return eoFactory;
	}

	@Override
	protected IEncodableObjectFactory getEOFactoryForEmptyContainer() {
		IEncodableObjectFactory eoFactoryForEmptyContainer;

		// Unwrap chained readers down to the innermost real factory.
		if (eoFactory instanceof EOContainerReader) {
			// The recursion unwraps any depth. With readers A to B to a plain factory F, A's call
			// reaches B's call, which returns F.
			eoFactoryForEmptyContainer = ((EOContainerReader<?, ?>)eoFactory).getEOFactoryForEmptyContainer();
		} else {
			eoFactoryForEmptyContainer = eoFactory;
		}
		
		return eoFactoryForEmptyContainer;
	}
}
