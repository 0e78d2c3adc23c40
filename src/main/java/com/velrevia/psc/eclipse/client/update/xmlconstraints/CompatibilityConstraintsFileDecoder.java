/*
 * Reads a compatibility constraints XML file and returns the resulting constraints object, or null
 * when the file is missing or decoding fails.
 */
package com.velrevia.psc.eclipse.client.update.xmlconstraints;

import com.velrevia.lib.codec.xml.EXXMLDecodingFailed;
import com.velrevia.lib.codec.xml.IXMLElementWO;
import com.velrevia.lib.codec.xml.IXMLRootElementFactoryWO;
import com.velrevia.lib.codec.xml.XMLAttribute;
import com.velrevia.lib.codec.xml.XMLCoDec;
import com.velrevia.lib.codec.xml.XMLElementName;
import com.velrevia.lib.codec.xml.XMLProcessingInstruction;
import com.velrevia.lib.java.collections.IList_;
import com.velrevia.lib.logging.ILogger;
import com.velrevia.lib.logging.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class CompatibilityConstraintsFileDecoder {
	private static final ILogger logger = Logger.getLogger(CompatibilityConstraintsFileDecoder.class);

	public static CompatibilityConstraints decode(File compatibilityConstraintsFile) {

		// A one-element array lets the anonymous factory hand back the root object it creates; the
		// slot stays null if no root is created.
		final CompatibilityConstraints[] result = new CompatibilityConstraints[1];

		try {
			FileInputStream inputStream = new FileInputStream(compatibilityConstraintsFile);

			XMLCoDec.decode(inputStream, new IXMLRootElementFactoryWO() {
				// Any root element name is accepted and becomes an empty CompatibilityConstraints,
				// which the decoder then fills through its callbacks.
				public IXMLElementWO createRootElement(IList_<XMLProcessingInstruction> rootProcessingInstructions, XMLElementName elementName, IList_<XMLAttribute> attributes) throws EXXMLDecodingFailed {
					result[0] = new CompatibilityConstraints();
					return result[0];
				}
			}, false);

		} catch (FileNotFoundException e) {
			logger.error("error while decoding compatibility Constraints File - File not found ", e);
			// Failures are logged rather than thrown, so callers must check the result for null.
			result[0] = null;

		} catch (EXXMLDecodingFailed e) {
			logger.error("error while decoding compatibility Constraints File ", e);
			result[0] = null;
		}

		return result[0];
	}
}
