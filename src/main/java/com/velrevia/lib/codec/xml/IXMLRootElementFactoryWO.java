package com.velrevia.lib.codec.xml;

import com.velrevia.lib.java.collections.IList_;

/**
 * Creates the handler of the root element of a document decoded by {@link XMLCoDec}.
 */
public interface IXMLRootElementFactoryWO {

	/**
	 * @param rootProcessingInstructions the processing instructions in front of the root element
	 */
	IXMLElementWO createRootElement(IList_<XMLProcessingInstruction> rootProcessingInstructions, XMLElementName elementName, IList_<XMLAttribute> attributes) throws EXXMLDecodingFailed;
}
