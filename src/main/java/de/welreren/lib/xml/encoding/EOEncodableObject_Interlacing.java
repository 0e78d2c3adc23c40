package de.welreren.lib.xml.encoding;

import com.velrevia.lib.codec.EXDecoderException;

/**
 * Forwards the package-private FromBase hooks of EncodableObjectBase to protected methods that
 * subclasses outside the package can override.
 */
public abstract class EOEncodableObject_Interlacing extends EncodableObjectBase {
	
	public EOEncodableObject_Interlacing(final String xmlName) {
		super(xmlName);
	}
	
	public EOEncodableObject_Interlacing(final String xmlName, final XMLContext xmlContext) {
		super(xmlName, xmlContext);
	}

    @Override
    void appendAttributesToXMLFromBase(final WriteContext writeContext) throws EXEncoderException {
		appendAttributesToXML(writeContext);
	}

	protected abstract void appendAttributesToXML(final WriteContext writeContext) throws EXEncoderException;

    @Override
    boolean setAttributeFromXMLFromBase(final String name, final String value) {
		return setAttributeFromXML(name, value);
	}

	protected abstract boolean setAttributeFromXML(final String name, final String value);

    @Override
    boolean hasChildrenFromBase() {
		return hasChildren();
	}

	protected abstract boolean hasChildren();

	@Override
	boolean hasContentFromBase() {
		return hasContent();
	}

	/**
	 * No content by default.
	 */
	protected boolean hasContent() {
		return false;
	}

	@Override
	void writeContentAndChildrenToXMLFromBase (final WriteContext writeContext, final int depth)throws 	EXEncoderException {
		writeContentAndChildrenToXML(writeContext, depth);
	}

	protected abstract void writeContentAndChildrenToXML(final WriteContext writeContext, final int depth)
	throws EXEncoderException;

    @Override
    boolean addChildFromXMLFromBase(final EncodableObjectBase newChild) {
        return addChildFromXML(newChild);
    }

	protected abstract boolean addChildFromXML(final EncodableObjectBase newChild);

	/**
	 * By default every text slice is reported as unknown.
	 */
	protected boolean addContentFromXML(final String value){
		return false;
	}

	@Override
    boolean addContentFromXMLFromBase(final String value){
		return addContentFromXML(value);
	}

	@Override
	void setUnknownAttributeFromBase (final String name, final String value){
		setUnknownAttribute(name, value);
	}

	/**
	 * Unknown attributes, children and text are dropped by default. Subclasses that keep them must
	 * override these methods.
	 */
	protected void setUnknownAttribute (final String name, final String value){
		// ignore
	}

	@Override
	void addUnknownChildFromBase(final EncodableObjectBase newChild) {
		addUnknownChild(newChild);
	}

	protected void addUnknownChild(final EncodableObjectBase newChild) {
		// ignore
	}

	@Override
	void addUnknownContentFromXMLFromBase(final String value) {
		addUnknownContentFromXML(value);
	}


	protected void addUnknownContentFromXML(final String value) {
		// ignore
	}

//	 ---------------------- Binary Decoding ---------------------

	@Override
    boolean canHaveBinaryContentFromBase() {
		return false;
	}

	/** Can be overridden in order to have EOEncodableObject read binary data.
	 * Will be called at the beginning when binary (Base64-encoded) data
	 * can be decoded therein.
	 * Overriders may throw an
	 * {@link EXDecoderException}.
	 */
	@Override
	void beginReadingBinaryContentFromBase()
	throws EXDecoderException{
		// ignore
	}

	/** Can be overridden in order to have EOEncodableObject read binary data.
	 * Will be called when binary (Base64-encoded) data has been read
	 * from XML. The raw chunk must be decoded therein.
	 * Overriders may throw an
	 * {@link EXDecoderException}.
	 */
	@Override
	void readPartOfBinaryContentFromBase(final char[] ch, final int start, final int length)
	throws 	EXDecoderException {
		// ignore
	}

	/** Can be overridden in order to have EOEncodableObject read binary data.
	 * Will be called at the end when binary (Base64-encoded) data
	 * can be decoded therein.
	 * Overriders may throw an
	 * {@link EXDecoderException}.
	 */
	@Override
    void endReadingBinaryContentFromBase()
	throws 	EXDecoderException {
		// ignore
	}


}
