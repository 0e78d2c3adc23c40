/*
 * Carries an error as XML: group, id and description become attributes of an Exception element and
 * an optional stack trace becomes its text content. Attributes this class does not know are passed
 * to the inherited handler, and the inherited attributes are written before its own. Parameter
 * children are accepted while reading but not stored, and no children are ever written.
 */
package de.welreren.psc.shared.message;

import de.welreren.lib.xml.encoding.EOEncodableObjectWithRole;
import de.welreren.lib.xml.encoding.EXEncoderException;
import de.welreren.lib.xml.encoding.EncodableObjectBase;
import de.welreren.lib.xml.encoding.XMLContext;

/**
 * <p>
 * Beschreibt eine Exception.
 * </p>
 */
public class EOException extends EOEncodableObjectWithRole {

    public static final String XML_NAME = "Exception";

    private static final String ATTR_TAG_GROUP = "group";
    private static final String ATTR_TAG_ID = "id";
    private static final String ATTR_TAG_DESCRIPTION = "desc";

    private String description = null;
    private String group = null;
    private String id = null;
    /**
     * Stack trace as plain text; when non-null it makes hasContent true and is written as element
     * content.
     */
    private String stackTrace = null;

    public EOException(String group, String id, String description) {
        super(XML_NAME);
        
        this.group = group;
        this.id = id;
        this.description = description;
    }

    public EOException(String group, String id, String description, String stackTraceAsString) {
        this(group, id, description);
        this.stackTrace = stackTraceAsString;
    }

    public EOException(XMLContext xmlContext) {
        super(XML_NAME, xmlContext);
    }

    @Override
    protected void appendAttributesToXML(WriteContext writeContext) throws EXEncoderException {
        // Inherited attributes go first so they precede group, id and desc in the output.
        super.appendAttributesToXML(writeContext);

        appendAttrToXML(writeContext, ATTR_TAG_GROUP, group);
        appendAttrToXML(writeContext, ATTR_TAG_ID, id);
        appendAttrToXML(writeContext, ATTR_TAG_DESCRIPTION, description);
    }

    @Override
    protected boolean setAttributeFromXML(String name, String value) {

        if (name.equals(ATTR_TAG_GROUP)) {
            this.group = value;
            return true;
        } else if (name.equals(ATTR_TAG_ID)) {
            this.id = value;
            return true;
        } else if (name.equals(ATTR_TAG_DESCRIPTION)) {
            this.description = value;
            return true;
        } else {
            // Names other than group, id and desc are left to the superclass, whose answer decides
            // whether they count as handled.
            return super.setAttributeFromXML(name, value);
        }
    }

    @Override
    protected boolean hasChildren() {
        return false;
    }

    @Override
    protected void writeChildrenToXML(WriteContext writeContext, int depth) throws EXEncoderException {
    }

    @Override
    protected boolean addChildFromXML(EncodableObjectBase newChild) {
        // Parameter children are acknowledged by returning true and then dropped; any other tag is
        // refused.
        if (newChild.getTag().equals("Parameter")) {
            return true;
        }
        return false;
    }

    @Override
    protected boolean hasContent() {
        // Content is written only when a stack trace is present; an empty string still counts as
        // content.
        if (stackTrace != null) {
            return true;
        }
        return false;
    }

    @Override
    protected void writeContentToXML(WriteContext writeContext) throws EXEncoderException {
        appendContentToXML(writeContext, stackTrace);
    }

    @Override
    protected boolean setContentFromXML(String value) {
        // Content is expected at most once per element: with assertions enabled a second call
        // fails, without them the later text replaces the earlier.
        assert this.stackTrace == null;
        this.stackTrace = value;
        return true;
    }

    // Getters
    public String getGroup() {
        // Null group and id read as empty strings, while description and stack trace are returned
        // as stored and may be null.
        if (group == null) {
            return "";
        }
        return group;
    }

    public String getId() {
        if (id == null) {
            return "";
        }
        return id;
    }

    public String getDescription() {
        return description;
    }

    public String getStackTrace() {
        return stackTrace;
    }

    // Setters
    public void setGroup(String group) {
        this.group = group;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setDescription(String descr) {
        this.description = descr;
    }

    public void setStackTrace(String stackTrace) {
        this.stackTrace = stackTrace;
    }
}
