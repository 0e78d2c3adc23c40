/*
 * Carries a typed notification as an XML element, with the type as an attribute and an optional
 * parameter object as its single child. It can be built from a Notification, from a type and
 * parameter, or empty for parsing. convertIntoNotification turns a parsed one back into a
 * Notification.
 */
package de.welreren.psc.shared.message;

import de.welreren.lib.util.Notification;
import de.welreren.lib.xml.encoding.EOEncodableObject;
import de.welreren.lib.xml.encoding.EXEncoderException;
import de.welreren.lib.xml.encoding.EncodableObjectBase;
import de.welreren.lib.xml.encoding.XMLContext;

public class EONotification
        extends EOEncodableObject {
    public static final String XML_NAME = "Notification";
    private static final String ATTR_TAG_TYPE = "type";
    private String type;
    private EncodableObjectBase parameter = null;

    public EONotification(XMLContext xmlContext) {
        super(XML_NAME, xmlContext);
    }

    /**
     * Requires a non-null Notification. Its parameter is kept only when it is an
     * EncodableObjectBase; otherwise it is dropped and the message carries no child.
     */
    public EONotification(Notification n) {
        super(XML_NAME);
        this.type = n.getType();
        if (n.getParameter() instanceof EncodableObjectBase) {
            this.parameter = ((EncodableObjectBase) n.getParameter());
        }
    }

    public EONotification(String type, EncodableObjectBase param) {
        super(XML_NAME);
        this.type = type;
        this.parameter = param;
    }

    protected void appendAttributesToXML(WriteContext writeContext)
            throws EXEncoderException {
        appendAttrToXML(writeContext, ATTR_TAG_TYPE, this.type);
    }

    protected boolean setAttributeFromXML(String name, String value) {
        if (name.equals(ATTR_TAG_TYPE)) {
            this.type = value;
            return true;
        }
        return false;
    }

    protected boolean hasChildren() {
        if (this.parameter != null) {
            return true;
        }
        return false;
    }

    protected void writeChildrenToXML(WriteContext writeContext, int depth)
            throws EXEncoderException {
        if (this.parameter != null) {
            this.parameter.writeXMLBody(writeContext, depth);
        }
    }

    /**
     * Only the first child read becomes the parameter. Any further child is refused with false, so
     * the first is never overwritten.
     */
    protected boolean addChildFromXML(EncodableObjectBase newChild) {
        if (this.parameter == null) {
            this.parameter = newChild;
            return true;
        }
        return false;
    }

    /**
     * The server ID is not part of the encoded message, so the caller supplies it when the
     * Notification is rebuilt.
     */
    public Notification convertIntoNotification(String serverID) {
        return new Notification(this.type, serverID, this.parameter);
    }

    public String getType() {
        return this.type;
    }

    public EncodableObjectBase getParameter() {
        return this.parameter;
    }

    public void setType(String value) {
        this.type = value;
    }

    public void setParameter(EncodableObjectBase param) {
        this.parameter = param;
    }
}
