/*
 * Element whose only recognised attribute is role and which has no children. Reading stores the
 * role value, writing emits it only when it is set, and any child offered is refused.
 */
package de.welreren.lib.xml.encoding;

/**
 * Supports the encoding usage of an attribute with the name role.
 */

public abstract class EOEncodableObjectWithRole extends EOEncodableObject {
	private final static String ATTR_TAG_ROLE = "role";

	private String role;

	public EOEncodableObjectWithRole(final String xmlName) {
		super(xmlName);
	}

	public EOEncodableObjectWithRole(final String xmlName, final XMLContext xmlContext) {
		super(xmlName, xmlContext);
	}

	@Override
    protected boolean setAttributeFromXML(final String name, final String value) {

		boolean success = false;
		// Only the exact name role is accepted; any other attribute name returns false.
		if (name.equals(ATTR_TAG_ROLE)) {
			role = value;
			success = true;
		}
		return success;
	}

	@Override
    protected void appendAttributesToXML(final WriteContext writeContext) throws EXEncoderException {
		appendRoleAttrToXML(writeContext);
	}

	protected void appendRoleAttrToXML(final WriteContext writeContext) throws EXEncoderException {
		// A null role writes no attribute, so an element read without role, or after
		// setRole(null), is written back without one.
		if (getRole() != null){
			appendAttrToXML(writeContext, ATTR_TAG_ROLE, role);
		}
	}

	@Override
    protected boolean hasChildren() {
		return false;
	}

	@Override
    protected void writeChildrenToXML(final WriteContext writeContext, final int depth)
	throws EXEncoderException {
		//ignore
	}

	@Override
    protected boolean addChildFromXML(final EncodableObjectBase newChild) {
		// Returning false reports every child as not accepted by this element.
		return false;
	}

	public String getRole() {
		return role;
	}

	public void setRole(final String role) {
		this.role = role;
	}
}
