package de.welreren.lib.xml.encoding;

import com.velrevia.lib.codec.EXDecoderException;

import de.welreren.lib.pooling.IPoolableObjectFactory;
import de.welreren.lib.pooling.Pool;

import java.io.File;
import java.io.FileNotFoundException;

public class XMLDecoderPool {

	/**
	 * An XMLDecoder keeps parse state in fields, so one instance must not run two decodes at once.
	 * The pool hands out separate instances.
	 */
	private static final Pool<XMLDecoder> xmlDecoderPool = new Pool<XMLDecoder>(new IPoolableObjectFactory<XMLDecoder>() {
		public XMLDecoder createPoolElement() {
			return new XMLDecoder();
		}
	
		public void destroyPoolElement(XMLDecoder element) {
			// nothing to do
		}
	});
	
	
	/**
	 * 
	 * @param file the file from which the EncodableObject should be decoded 
	 * @param factory the factory which is used
	 * @param areAttributeValuesByDefaultURLEncoded
	 * @throws EXDecoderException
	 * @throws FileNotFoundException
	 */
	public static EncodableObjectBase decodeXMLFile(File file, IEncodableObjectFactory factory, boolean areAttributeValuesByDefaultURLEncoded) throws EXDecoderException, FileNotFoundException {
		XMLDecoder xmlDecoder = xmlDecoderPool.acquireObject();
		
		try {
			return xmlDecoder.decodeXMLFile(file, factory, areAttributeValuesByDefaultURLEncoded);
		}
		finally {
			// Released in finally, so a decoder also goes back to the pool when decoding throws.
			xmlDecoderPool.releaseObject(xmlDecoder);
		}
	}

}
