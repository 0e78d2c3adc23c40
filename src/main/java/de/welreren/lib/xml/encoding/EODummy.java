/*
 * Placeholder element that swallows what it reads: each attribute and child is reported as handled
 * but is not stored, and nothing is written back.
 */
package de.welreren.lib.xml.encoding;

public class EODummy extends EOEncodableObject {
	public EODummy(final String xmlName, final XMLContext xmlContext) {
		super(xmlName, xmlContext);
	}

	@Override
    protected boolean addChildFromXML(final EncodableObjectBase newChild) {
		return true;
	}

	@Override
    protected void appendAttributesToXML(final WriteContext outp) throws EXEncoderException {
		// nothing
	}

	@Override
    protected boolean hasChildren() {
		// Reports false because accepted children are discarded rather than kept.
		return false;
	}

	@Override
    protected boolean setAttributeFromXML(final String name, final String value) {
		return true; //Attributes are simply ignored
	}

	@Override
    protected void writeChildrenToXML(final WriteContext outp, final int depth)
	throws EXEncoderException {
		// nothing
	}

}
