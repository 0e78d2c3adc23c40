package de.welreren.lib.xml.encoding;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides storage and write-back for unknown content, i.e. attributes,
 * sub-elements (children) or textual content (contents).
 */

public abstract class EOEncodableObjectUnknown extends EOEncodableObject {
	/** List to store unknown children in lazy manner.
	 */
	private List<EncodableObjectBase> unknownChildren = null;

	/** List to store unknown attributes in lazy manner.
	 */
	private EAUnknown unknownAttributes = null;

	/** Character data for unknown content.
	 */
	private StringBuilder _unknownContent = null;

	/**
	 * Unknown attributes, children and text are kept separately, so text and children interleaved
	 * in the XML are written back with all text before all children.
	 */
	public EOEncodableObjectUnknown(final String xmlName) {
		super(xmlName);
	}

	public EOEncodableObjectUnknown(final String xmlName, final XMLContext xmlContext) {
		super(xmlName, xmlContext);
	}

	/**
	 * Adds attributes originally found in the XML.
	 * When this is overridden, the implementation in a class C must first call
	 * this method here and then the attributes of C.<br>
	 *
	 * @throws EXEncoderException
	 *             if something went wrong.
	 */
	@Override
    protected void appendAttributesToXML(final WriteContext outp)
	throws EXEncoderException {
		// Checks the field rather than _UnknownAttributes(), so writing does not create an empty
		// store.
		if (unknownAttributes != null) {
			_UnknownAttributes().appendAttributesToXML(outp);
		}
	}

	/**
	 * Returns, whether this object has children.
	 *
	 * @return true if at least one of the children exists, false otherwise.
	 */
	@Override
    protected boolean hasChildren() {
		// Only unknown children count here. A subclass with children of its own must override
		// this.
		return hasUnknownChildren();
	}

 	/**
 	 * Writes the XML-serialization of all children to the output stream.
 	 * When this is overridden, the implementation in a class C must first
     * call this method here and then for the children of C
     * (in the order of their appearance in the XML-DTD).
 	 *
 	 * @throws EXEncoderException if something went wrong.
 	 */
	@Override
    protected void writeChildrenToXML(final WriteContext outp, final int depth)
	throws EXEncoderException {
		writeUnknownChildrenToXML(outp, depth);
	}

	/**
	 * Binary content wins. Unknown text is written only when there is no binary content, never
	 * together with it.
	 */
	@Override
    protected void writeContentToXML(final WriteContext outp)
	throws EXEncoderException {
		if (super.hasContent()) {
			super.writeContentToXML(outp);
		}
		else {
			writeUnknownContentToXML(outp);
		}
	}

	@Override
    protected boolean hasContent() {
		if (super.hasContent() || hasUnknownContent()) return true;
		
		return false;
	}

	/**
	 * Will be called when an attribute has been read from XML which is not
	 * known to the element.
	 * Adds attributes originally found in the XML.
	 * When this is overridden, the implementation in a class C must first call
	 * this method here and then the attributes of C.
	 * If you override this method, be sure to also override
	 * {@linkplain #appendAttributesToXML(EncodableObjectBase.WriteContext)}
	 * in such a way that the unknown attributes can be written back.
	 *
	 * @param name The name of the unknown attribute.
	 * @param value The value of the unknown attribute.
	 */
	@Override
    protected void setUnknownAttributeFromBase(final String name, final String value) {
		// Duplicates are kept as they come, since EAUnknown stores every entry.
		_UnknownAttributes().setAttribute(name, value);
	}

	/**
	 * Add unknown children (see method
	 * {@link #setUnknownAttributeFromBase(String, String)}).
	 *
	 * @see #addUnknownChild(EncodableObjectBase)
	 */
	@Override
    protected void addUnknownChildFromBase(final EncodableObjectBase newChild) {
		// Children keep their arrival order and are written back in that order.
		_UnknownChildren().add(newChild);
	}

	/**
	 * Will be called when text content (character data) has been read from XML
	 * but the element has no corresponding element definition. The text
	 * is appended to the unknown content.
	 *
	 * @param value The unknown data to use.
	 *
	 * @see #addUnknownContentFromXML(String)
	 */
	@Override
    protected void addUnknownContentFromXMLFromBase(final String value) {
		// Slices are concatenated, and an empty slice changes nothing.
		getUnknownContentBuilder().append(value);
	}

	/**
	 * Returns the buffer for unknown content, creating
	 * it if necessary.
	 */
	private StringBuilder getUnknownContentBuilder() {
		if (_unknownContent == null) {
			_unknownContent = new StringBuilder();
		}
		return _unknownContent;
	}

	/**
	 * Checks, if this object has unknown children, i.e. children, which are
	 * not recognized by this object.
	 *
	 * @return true iff there is at least one unknown children.
	 */
	private boolean hasUnknownChildren() {
		// Tests the field first so that asking does not allocate the list.
		if (unknownChildren != null && !_UnknownChildren().isEmpty()) return true;
		
		return false;
	}

	/**
	 * Write out unknown children in the order of their occurrence.
	 */
	private void writeUnknownChildrenToXML(final WriteContext outp, final int depth)
	throws EXEncoderException {
		if (unknownChildren != null) {
			for (final EncodableObjectBase eo : _UnknownChildren()) {
				// Each unknown child is written at the same depth this element received.
				eo.writeXMLBody(outp, depth);
			}
		}
	}

	/**
	 * Checks whether this object has unknown textual content.
	 */
	private boolean hasUnknownContent() {
		if (_unknownContent != null && _unknownContent.length() > 0) return true;
		
		return false;
	}

	private void writeUnknownContentToXML(final WriteContext outp)
	throws EXEncoderException {
		// A buffer created empty by getUnknownContent is still written, as empty text.
		if (_unknownContent != null) {
			appendContentToXML(outp, _unknownContent.toString());
		}
	}

	/**
	 * Convenience method for callers to pick up unknown children from
	 * this object. Unknown does not necessarily mean generally unknown
	 * to the system, but not recognized by or not serving any purpose
	 * to this object.
	 *
	 * @return The internal list object of unknown children.
	 */
	public List<EncodableObjectBase> getUnknownChildren() {
		// Returns the live internal list, creating it if absent. Changes to it change what is
		// written back.
		return _UnknownChildren();
	}

	/**
	 * Convenience method for callers to pick up unknown attributes from
	 * this object. Unknown does not necessarily mean generally unknown
	 * to the system, but not recognized by or not serving any purpose
	 * to this object.
	 *
	 * @return The internal {@link de.welreren.lib.xml.encoding.EAUnknown} object
	 *         holding the unknown attributes.
	 */
	public EAUnknown getUnknownAttributes() {
		return _UnknownAttributes();
	}

	/**
	 * Convenience method for callers to pick up unknown textual complete content
	 * {@link #addUnknownContentFromXMLFromBase(String) character data}
	 * from this object. Unknown does not necessarily mean generally unknown
	 * to the system, but not recognized by or not serving any purpose
	 * to this object.
	 *
	 * @return The unknown textual content as a Unicode string.
	 */
    public String getUnknownContent() {
        // Creates an empty buffer if none exists, so it returns empty text when no unknown text
        // was read.
        return getUnknownContentBuilder().toString();
    }

    private List<EncodableObjectBase> _UnknownChildren() {
        if (unknownChildren == null) {
            unknownChildren = new ArrayList<EncodableObjectBase>();
        }
        return unknownChildren;
    }

    /**
     * Returns the internal {@link de.welreren.lib.xml.encoding.EAUnknown} store
     * for storing attributes. If such a store does
     * not yet exist, it is automatically created.
     */
    public EAUnknown _UnknownAttributes() {
        // Created on first use. Being public, it lets callers read and add unknown attributes
        // directly.
        if (unknownAttributes == null) {
            unknownAttributes = new EAUnknown();
        }
        return unknownAttributes;
    }
}
