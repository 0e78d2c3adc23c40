/*
 * Turns one XML file into a result of type R, or fails with a decoding or resource exception.
 */
package de.welreren.lib.xml.encoding;

import com.velrevia.lib.codec.EXDecoderException;
import com.velrevia.lib.resource.JvmExternalResourceInteractionException;

import java.io.File;

public interface IXMLFileProcessor<R> {
	
	public R process(File xmlFile) throws EXDecoderException, JvmExternalResourceInteractionException;

}
