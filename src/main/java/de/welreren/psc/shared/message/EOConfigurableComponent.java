/*
 * Groups a list of configuration fields under an id and display name and encodes them as a
 * ConfigurableComponent element whose children are the Field elements. It also carries a reject
 * reason set after parameter verification, written as an attribute alongside display name and id.
 * On reading, the known attributes fill the three string fields and each Field child is appended
 * to the list in document order; children with other tags are refused.
 */
package de.welreren.psc.shared.message;

import de.welreren.lib.xml.encoding.EOEncodableObject;
import de.welreren.lib.xml.encoding.EXEncoderException;
import de.welreren.lib.xml.encoding.EncodableObjectBase;
import de.welreren.lib.xml.encoding.XMLContext;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * <code>EOConfigurableComponent</code> ist ein Verbund von 
 * Konfigurationsfeldern.
 * </p>
 */
public class EOConfigurableComponent extends EOEncodableObject {
    
    public static final String XML_NAME = "ConfigurableComponent";
    
    private static final String ATTR_TAG_DISPLAY_NAME = "displayname";
    private static final String ATTR_TAG_ID = "id";
    private static final String ATTR_TAG_REJECT_REASON = "rejectreason";
    
    private String displayName;
    private String id;
    /**
     * May be null until a constructor supplies a list or the first Field child is parsed. The
     * constructor keeps the caller's list object itself, so later changes to that list show here.
     */
    private List<EOConfigField> fields;
    private String rejectReason; // reject reason from parameter verification

    public EOConfigurableComponent() {
        super(XML_NAME);
    }
    
    public EOConfigurableComponent(XMLContext xmlContext) {
        super(XML_NAME, xmlContext);
    }
    
    public EOConfigurableComponent(String id, String displayName, List<EOConfigField> fields) {
        super(XML_NAME);
        
        this.displayName = displayName;
        this.id = id;
        this.fields = fields;
    }
    
    @Override
    protected void appendAttributesToXML(WriteContext writeContext) throws EXEncoderException {
        appendAttrToXML(writeContext, ATTR_TAG_DISPLAY_NAME, this.displayName);
        appendAttrToXML(writeContext, ATTR_TAG_ID, this.id);
        appendAttrToXML(writeContext, ATTR_TAG_REJECT_REASON, rejectReason);
    }

    @Override
    protected boolean setAttributeFromXML(String name, String value) {
        // Unknown attribute names return false, reporting them as not handled by this object.
        boolean knownAttribute = true;
        
        if (name.equals(ATTR_TAG_DISPLAY_NAME)) {
            this.displayName = value;
        } else if (name.equals(ATTR_TAG_ID)) {
            this.id = value;
        } else if (name.equals(ATTR_TAG_REJECT_REASON)) {
            this.rejectReason = value;
        } else {
            knownAttribute = false;
        }
        
        return knownAttribute;
    }
    
    @Override
    protected boolean hasChildren() {
        // A null list and an empty list both count as no children, so no child elements are
        // written for either.
        if (this.fields != null && this.fields.size() > 0) {
            return true;
        } else {
            return false;
        }
    }
    
    @Override
    protected void writeChildrenToXML(WriteContext writeContext, int depth) throws EXEncoderException {
        if (this.fields != null) {
            for (int i = 0; i < this.fields.size(); i++) {
                EOConfigField field = fields.get(i);
                // Each field writes itself at the depth given to this component, in list order.
                field.writeXMLBody(writeContext, depth);
            }
        }
    }

    @Override
    protected boolean addChildFromXML(EncodableObjectBase newChild) {
        boolean result = false;

        // Only children tagged Field are taken; the cast relies on elements with that tag being
        // EOConfigField instances.
        if (EOConfigField.XML_NAME.equals(newChild.getTag())) {
            if (fields == null) {
                fields = new ArrayList<EOConfigField>();
            }
            fields.add((EOConfigField)newChild);
            result = true;
        }

        return result;
    }

    
    
    // Getters
    public String getDisplayName() {
        return displayName;
    }
    
    public String getID() {
        return id;
    }
    
    /**
     * Returns the live list, or null when no fields were set or read.
     */
    public List<EOConfigField> getFields() {
        return fields;
    }
    
    public String getParameterRejectReason() {
        return rejectReason;
    }
    
    
    // Setters
    public void setParameterRejectReason(String reason) {
        this.rejectReason = reason;
    }

}
