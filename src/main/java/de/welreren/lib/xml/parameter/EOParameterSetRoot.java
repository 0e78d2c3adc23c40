/*
 * A root container for parameter subtrees. Decoding adds each child once, skipping any child equal
 * to one already present. When writing, null entries are skipped. Both detachChildNodes and reset
 * empty the list.
 */
package de.welreren.lib.xml.parameter;

import de.welreren.lib.xml.encoding.EXEncoderException;
import de.welreren.lib.xml.encoding.EncodableObjectBase;
import de.welreren.lib.xml.encoding.XMLContext;

import java.util.ArrayList;

/**
 * 
 * root container for parameters
 *
 */
public abstract class EOParameterSetRoot extends EOParameterSet {

	private final ArrayList children = new ArrayList();
	
	public EOParameterSetRoot(String name) {
		super(name);
	}
	
	public EOParameterSetRoot(String name, XMLContext xmlContext) {
		super(name, xmlContext);
	}
	
	protected boolean hasChildren() {
		if (children.size() > 0)
			return true;
		return false;
	}


	protected void writeChildrenToXML(WriteContext writeContext, int depth) throws EXEncoderException {
		for (int i = 0; i < children.size(); i++) {
			EncodableObjectBase child = (EncodableObjectBase)children.get(i); 
			if(child != null) {
				child.writeXMLBody(writeContext, depth);
			}
		}
	}

	
	protected boolean addChildFromXML(EncodableObjectBase newChild) {
		// contains() uses equals, so an EOParameter with the same name and value as an existing
		// child is not added again.
		if (!children.contains(newChild))
			children.add(newChild);
		return true;
	}

	
	public void detachChildNodes() {
		children.clear();
	}	
	
	public void reset() {
		this.children.clear();
	}
}
