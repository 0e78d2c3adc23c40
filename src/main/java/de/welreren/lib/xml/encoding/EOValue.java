package de.welreren.lib.xml.encoding;

/**
 * A single string value, written as {@code <Value value="..."/>}; the sibling of {@link EOValueNullable}
 * for values that are always present.
 */
public class EOValue extends EOEncodableObject {

	private static final String XML_NAME = "Value"; //$NON-NLS-1$
	private static final String ATTR_TAG_VALUE = "value"; //$NON-NLS-1$

	private String value;

	public EOValue(final XMLContext xmlContext) {
		super(XML_NAME, xmlContext);
	}

	public EOValue(final String value) {
		super(XML_NAME);
		this.value = value;
	}

	// Encoding
	//-------------
	@Override
	protected void appendAttributesToXML(final WriteContext writeContext) throws EXEncoderException {
		appendAttrToXML(writeContext, ATTR_TAG_VALUE, this.value);
	}

	// Decoding
	//-------------
	@Override
	protected boolean setAttributeFromXML(final String name, final String value) {
		if (name.equals(ATTR_TAG_VALUE)) {
			this.value = value;
			return true;
		}
		return false;
	}

	//-------------
	// CHILDS
	//-------------
	@Override
	protected boolean hasChildren() {
		return false;
	}

	@Override
	protected void writeChildrenToXML(final WriteContext writeContext, final int depth) throws EXEncoderException {
		//no children
	}

	@Override
	protected boolean addChildFromXML(final EncodableObjectBase newChild) {
		return false;
	}

	public String getValue() {
		return this.value;
	}
}
