package de.welreren.lib.xml.encoding;

import com.velrevia.lib.codec.EXDecoderException;

/**
 * Attribute group written onto its owner element under a dotted name prefix. It never has content
 * or children, so those hooks are no-ops or return false.
 */
public abstract class EAEncodableAttributes extends EncodableObjectBase {
	private final String containerPrefix;

	@Override
	void beginReadingBinaryContentFromBase() throws EXDecoderException{
		// EAs cannot have content
	}

	@Override
	boolean canHaveBinaryContentFromBase() {
		return false;
	}

	@Override
	void endReadingBinaryContentFromBase() throws EXDecoderException{
		// EAs cannot have content
	}

	@Override
	void readPartOfBinaryContentFromBase(final char[] ch, final int start, final int length) throws EXDecoderException {
		// EAs cannot have content
	}


	/**
	 * Passes attrTagPrefix plus a dot up as the tag. appendAttrToXML prepends this tag to every
	 * attribute name.
	 */
	public EAEncodableAttributes(final String attrTagPrefix) {
		super(attrTagPrefix + "."); //$NON-NLS-1$
		containerPrefix = null;
	}

	/**
	 * Nested group: the tag passed up is the container's tag plus attrTagPrefix plus a dot, e.g.
	 * "a." and "b" give "a.b.".
	 */
	public EAEncodableAttributes(final EAEncodableAttributes ea, final String attrTagPrefix) {
		super(ea.getTag()+attrTagPrefix + "."); //$NON-NLS-1$
		containerPrefix = ea.getTag();
	}

	@Override
	boolean setAttributeFromXMLFromBase(final String name, final String value) {
		boolean knownAttribute = false;
		// A null name is reported as unknown.
		if (name != null){
			// remove prefix for sub element
			String prefix = getTag();
			if (containerPrefix != null){
				// Strips the container's part so only the nested prefix is matched. With tag
				// "a.b." and container "a." the prefix is "b.", so "b.x" is handed on as "x". This
				// assumes the tag starts with the container's tag.
				prefix = prefix.substring(containerPrefix.length());
			}

			if (name.startsWith(prefix)){
				// Names without the prefix are reported as unknown without reaching the subclass.
				knownAttribute = setSubAttributeFromXML(name.substring(prefix.length()), value);
			}
		}

		return knownAttribute;
	}

	public final boolean setAttributeFromXML(final String name, final String value){
		return setAttributeFromXMLFromBase(name, value);
	}

	@Override
	void appendAttributesToXMLFromBase(final WriteContext outp) throws EXEncoderException {
		appendAttributesToXML(outp);
	}

	public abstract void appendAttributesToXML(final WriteContext outp) throws EXEncoderException;

	/** Sets the attribute 'name' (with the prefix already removed) to the specified 'value'.
	 * Called from {@linkplain #setAttributeFromXML(String, String) setAttributeFromXML}.
	 * @return true, iff name was set.
	 */
	protected abstract boolean setSubAttributeFromXML(String name, String value);

	@Override
	boolean hasChildrenFromBase() {
		// EAs cannot have children
		return false;
	}

	@Override
	void writeContentAndChildrenToXMLFromBase(final WriteContext outp, final int depth) throws  EXEncoderException {
		// EAs cannot have children
	}

	@Override
	boolean addChildFromXMLFromBase(final EncodableObjectBase newChild) {
		// EAs cannot have children
		return false;
	}

	@Override
	boolean hasContentFromBase() {
		// EAs cannot have content
		return false;
	}

	@Override
	boolean addContentFromXMLFromBase(final String value) {
		// EAs cannot have content
		return false;
	}

	@Override
	final protected void appendAttrToXML(final WriteContext outp, final String name, final String value)
	throws EXEncoderException {
		final String prefix = getTag();
		super.appendAttrToXML(outp, prefix + name, value);
	}

}
