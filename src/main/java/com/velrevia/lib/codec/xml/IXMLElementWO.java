package com.velrevia.lib.codec.xml;

import com.velrevia.lib.java.collections.IList_;

/**
 * Handler of one XML element while {@link XMLCoDec} decodes a document: receives the element's
 * content and creates the handlers of its child elements.
 */
public interface IXMLElementWO {

	void characters(String characters) throws EXXMLDecodingFailed;

	/**
	 * @return the handler of the child element, or null to skip the child element with all its content
	 */
	IXMLElementWO createChildElement(XMLElementName elementName, IList_<XMLAttribute> attributes) throws EXXMLDecodingFailed;

	void endElement() throws EXXMLDecodingFailed;

	void processingInstruction(XMLProcessingInstruction processingInstruction) throws EXXMLDecodingFailed;
}
