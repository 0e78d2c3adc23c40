/*
 * Models an SVG desc element whose only output is its text. It writes no attributes or children,
 * and hasContent returns true so that descValue is emitted through writeContentToXML. Decoding
 * from XML is not supported; with assertions enabled, the decoding constructor fails at once.
 */
package de.welreren.lib.svg;

import de.welreren.lib.xml.encoding.EXEncoderException;
import de.welreren.lib.xml.encoding.EncodableObjectBase;
import de.welreren.lib.xml.encoding.XMLContext;

public class EOSVGDesc
extends
EOAbstractSVG {

	public static String XML_NAME = "desc";
	
	/**
	 * Null until setDescValue is called; the setter rejects null only by assertion.
	 */
	private String descValue; 
	
	
	public EOSVGDesc () {
		super(XML_NAME);
	}

	public EOSVGDesc (String aXmlName, XMLContext pContext) {
		super(aXmlName, pContext);
		assert false : "this class can not decode a xml file";
	}


	@Override
	protected void appendAttributesToXML(WriteContext outp)
	throws EXEncoderException {
	}


	@Override
	protected void writeContentToXML(WriteContext outp) throws EXEncoderException {
		appendContentToXML(outp, descValue);
	}
	
	
	protected boolean hasContent() {
		return true;
	}

	@Override
	protected boolean setAttributeFromXML(String pName, String pValue) {
		return false;
	}


	@Override
	protected boolean hasChildren() {
		return false;
	}


	@Override
	protected void writeChildrenToXML(WriteContext outp, int pIndent)
			throws EXEncoderException {
		// empty here ...
	}


	@Override
	protected boolean addChildFromXML(EncodableObjectBase newChild) {
		return false;
	}
 
	/**
	 * @return String
	 */
	public String getDescValue() {
		return descValue;
	}
	/**
	 * @param newDescValue String
	 */
	public void setDescValue(String newDescValue) {
		assert (newDescValue != null);
		descValue = newDescValue;
	}
}
