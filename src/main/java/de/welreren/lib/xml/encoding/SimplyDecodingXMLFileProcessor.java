/*
 * Decodes a whole XML file into its root encodable object. It opens the file as a stream and
 * passes it, with the configured factory, to the given XMLDecoder.
 */
package de.welreren.lib.xml.encoding;

import com.velrevia.lib.codec.EXDecoderException;
import com.velrevia.lib.io.FileHelper;
import com.velrevia.lib.resource.JvmExternalResourceInteractionException;

import java.io.File;

public class SimplyDecodingXMLFileProcessor implements IXMLFileProcessor<EncodableObjectBase> {
	
	/**
	 * The decoder and the factory are fixed at construction and reused for every file processed.
	 */
	private final XMLDecoder xmlDecoder;
	
	private final IEncodableObjectFactory eoFactory;

	public SimplyDecodingXMLFileProcessor(final XMLDecoder xmlDecoder, final IEncodableObjectFactory eoFactory) {
		this.xmlDecoder = xmlDecoder;
		this.eoFactory = eoFactory;
	}

	public EncodableObjectBase process(final File xmlFile) throws EXDecoderException, JvmExternalResourceInteractionException {
		return this.xmlDecoder.decodeXML(FileHelper.fileToInputStream(xmlFile), this.eoFactory, true);
	}

}
