/*
 * A generic named list container without attributes. During decoding it accepts every child,
 * duplicates included, and keeps them in arrival order. It writes the children back in that same
 * order. Callers can read the backing list or replace its whole contents.
 */
package de.welreren.lib.xml.parameter;

import de.welreren.lib.xml.encoding.EXEncoderException;
import de.welreren.lib.xml.encoding.EncodableObjectBase;
import de.welreren.lib.xml.encoding.XMLContext;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class EOParameterSetList extends EOParameterSet {
	
	/**
	 * List of the child elements
	 */
	private final ArrayList elements = new ArrayList();
	
	public EOParameterSetList(String name) {
		super(name);
	}
	
	public EOParameterSetList(String name, XMLContext xmlContext) {
		super(name, xmlContext);
	}
	
	protected void appendAttributesToXML(WriteContext writeContext) throws EXEncoderException {
		// no attributes
	}

	/**
	 * Every attribute is reported as unknown, because the list stores none.
	 */
	protected boolean setAttributeFromXML(String name, String value) {
		return false;
	}

	/* (non-Javadoc)
	 * @see de.welreren.lib.xml.encoding.EOEncodableObject#hasChildren()
	 */
	protected boolean hasChildren() {
		if (elements.size() > 0)
			return true;
		return false;
	}

	protected void writeChildrenToXML(WriteContext writeContext, int depth)
		throws EXEncoderException {
		for (int i = 0; i < elements.size(); i++) {
			EncodableObjectBase temp = (EncodableObjectBase) elements.get(i);
			temp.writeXMLBody(writeContext, depth);
		}
	}

	/**
	 * Unlike the root container, this method does not check for duplicates.
	 */
	protected boolean addChildFromXML(EncodableObjectBase newChild) {
		elements.add(newChild);
		return true;
	}
	
	/**
	 * The attributes are ignored, and this same instance is always returned.
	 */
	public EOParameterSet getParameterSet(Attributes attr) {
		return this;
	}
	
	/**
	 * Returns the backing list itself, so any change to it also changes what is written.
	 */
	public ArrayList getArrayList() {
		return elements;
	}
	
	/**
	 * 
	 * Removes all existing elements and adds all list-elements to the
	 * set object.
	 * 
	 * @param l
	 */
	public void setNewElements(List l) {
		// The old elements are cleared first, so the list holds only the elements of l, in l's
		// order.
		elements.clear();
		elements.addAll(l);
	}
	
	public int size() {
		return this.elements.size();
	}
	
	public void reset() {
		this.elements.clear();
	}
}
