/*
 * Root parameter set named ClientParameter that round-trips two directory attributes and holds
 * child parameter sets decoded beneath it. Children arrive through addChildFromXML and are written
 * back in insertion order by writeChildrenToXML.
 */
package de.welreren.psc.client;

import de.welreren.lib.xml.encoding.EXEncoderException;
import de.welreren.lib.xml.encoding.EncodableObjectBase;
import de.welreren.lib.xml.encoding.XMLContext;
import de.welreren.lib.xml.parameter.EOParameterSetRoot;

import java.util.ArrayList;

public class EOClientParameter extends EOParameterSetRoot {


	private final ArrayList children = new ArrayList();

	@Deprecated
	private String rootDir;
	@Deprecated
	private String tempDir;


	public static String XML_NAME = "ClientParameter";
	
	
	private static final	String	ATTR_TAG_TEMP_DIR	= "tempDir";
	private static final	String	ATTR_TAG_ROOT_DIR	= "rootDir";	
	
	public	EOClientParameter(XMLContext xmlContext) {
		super(XML_NAME, xmlContext);
	}

	public	EOClientParameter() {
		super(XML_NAME);
	}

	protected void	appendAttributesToXML(WriteContext writeContext) throws EXEncoderException {
		appendAttrToXML(writeContext, 	ATTR_TAG_ROOT_DIR,	 rootDir);
		appendAttrToXML(writeContext, 	ATTR_TAG_TEMP_DIR,	 tempDir);
	}

	protected	boolean	setAttributeFromXML(String name, String value) {
		boolean	knownAttribute = true;
		
		// An unknown attribute name returns false and leaves both fields unchanged.
		if (name.equals(ATTR_TAG_ROOT_DIR))
			rootDir = value;
		else
		if (name.equals(ATTR_TAG_TEMP_DIR))
			tempDir = value;
		else
			knownAttribute = false;
		
		return	knownAttribute;
	}

	protected	boolean	hasChildren() {
		if (children.size() > 0)
			return	true;
		return	false;
	}

	protected	void	writeChildrenToXML(WriteContext writeContext, int depth) throws EXEncoderException {
		// Null entries are skipped rather than written.
		for(int i = 0; i < children.size(); i++) {
			EncodableObjectBase	child = (EncodableObjectBase) children.get(i);
			
			if (child != null) {
				child.writeXMLBody(writeContext,	depth);
			}
		}
	}
	
	protected	boolean	addChildFromXML(EncodableObjectBase	newChild) {
		// A child equal to one already held is dropped, yet the method still reports success.
		if (children.contains(newChild) == false)
			children.add(newChild);
		
		return	true;
	}

	/**
	 * Only the children are cleared; rootDir and tempDir keep their last values.
	 */
	public	void	reset() {
		children.clear();
	}

}
