/*
 * Keeps whatever an element does not recognise so that it can be written back. Unrecognised
 * attributes go to a lazily created EAUnknown. Unrecognised text and child elements go to one
 * lazily created ContentAndChildrenOfEO, which preserves their interleaving. On writing, the
 * attributes come from that EAUnknown, and the body replays the stored text and children in
 * reading order. hasContent and hasChildren report only these stored parts.
 */
package de.welreren.lib.xml.encoding;

public abstract class EOEncodableObjectUnknown_Interlacing extends EOEncodableObject_Interlacing {

	/**
	 * Created on first use by _UnknownContentAndChildren; while it is null, nothing unknown has
	 * been stored.
	 */
	private IContentAndChildrenOfEO<EncodableObjectBase> unknownContentAndChildren = null;
	private EAUnknown unknownAttributes = null;

	public EOEncodableObjectUnknown_Interlacing(final String xmlName) {
		super(xmlName);
	}

	public EOEncodableObjectUnknown_Interlacing(final String xmlName, final XMLContext xmlContext) {
		super(xmlName, xmlContext);
	}

	@Override
    protected void appendAttributesToXML(final WriteContext writeContext)
	throws EXEncoderException {
		// Tests the field instead of calling the getter, so writing out does not create an empty
		// store.
		if (unknownAttributes != null) {
			_UnknownAttributes().appendAttributesToXML(writeContext);
		}
	}

	@Override
    protected boolean hasChildren() {
		return hasUnknownChildren();
	}

	@Override
    protected void writeContentAndChildrenToXML(final WriteContext writeContext, final int depth)
	throws EXEncoderException {
		// The getter creates an empty store if none exists, so forEach is never called on null.
		// Each text slice goes through appendContentToXML and each child writes its own body at
		// the same depth. For example, a body read as "a", child b, "c" is written back as "a",
		// then b, then "c".
		_UnknownContentAndChildren().forEach(new IContentOrChildOfEOCastProcessor<EncodableObjectBase>() {

			@Override
			public void processContent(final String content) throws EXEncoderException {
				appendContentToXML(writeContext, content);
			}

			@Override
			public void processChild(final EncodableObjectBase child) throws EXEncoderException {
				child.writeXMLBody(writeContext, depth);
			}
		});
	}

	@Override
    protected boolean hasContent() {
		return hasUnknownContent();
	}

	@Override
    protected void setUnknownAttributeFromBase(final String name, final String value) {
		_UnknownAttributes().setAttribute(name, value);
	}

	@Override
    protected void addUnknownChildFromBase(final EncodableObjectBase newChild) {
		_UnknownContentAndChildren().addChild(newChild);
	}

	@Override
	protected void addUnknownContentFromXMLFromBase(final String value) {
		// Skipping empty text here also avoids creating the store just to hold nothing.
		if (value.length() > 0) {
			_UnknownContentAndChildren().addContent(value);
		}
	}

	private boolean hasUnknownChildren() {
		// The null check comes first so that merely asking does not create the store.
		if (unknownContentAndChildren!=null && _UnknownContentAndChildren().hasChildren()) return true;

		return false;
	}

	private boolean hasUnknownContent() {
		if (unknownContentAndChildren!=null && _UnknownContentAndChildren().hasContent()) return true;

		return false;
	}
	
    public IContentAndChildrenOfEORO<EncodableObjectBase> getUnknownContentChildren() {
        return _UnknownContentAndChildren();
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


	private IContentAndChildrenOfEO<EncodableObjectBase> _UnknownContentAndChildren() {
		if (unknownContentAndChildren == null) {
			unknownContentAndChildren = new ContentAndChildrenOfEO<EncodableObjectBase>();
		}

		return unknownContentAndChildren;
	}

	public EAUnknown _UnknownAttributes() {
	    if (unknownAttributes == null) {
	        unknownAttributes = new EAUnknown();
	    }
	    return unknownAttributes;
	}
}
