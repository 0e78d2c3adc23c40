/*
 * Models one configuration field as an XML element named "Field" that has no child elements and
 * keeps all its data in attributes: a type code, id, display name, not-null flag and string value.
 * During decoding, setAttributeFromXML maps those five attribute names onto fields and keeps any
 * other attribute in a map that is created on first use. During encoding, writeAttributes writes
 * the five known attributes and then every stored extra attribute, so unknown attributes survive a
 * read and write round trip.
 */
package de.welreren.psc.shared.message;

import de.welreren.lib.xml.encoding.EOEncodableObject;
import de.welreren.lib.xml.encoding.EXEncoderException;
import de.welreren.lib.xml.encoding.EncodableObjectBase;
import de.welreren.lib.xml.encoding.XMLContext;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class EOConfigField extends EOEncodableObject {

    public static final String ADD_ATTR_ENUM_PRFIX = "enum";
    /**
     * Type codes are stored in the type field and written as the integer "type" attribute; only
     * TYPE_BOOLEAN changes behaviour here, in getBooleanValue.
     */
    public static final int TYPE_STRING = 0;
    public static final int TYPE_INT = 1;
    public static final int TYPE_LONG = 2;
    public static final int TYPE_DOUBLE = 3;
    public static final int TYPE_BOOLEAN = 4;
    public static final int TYPE_ENUMERATION = 5;
    public static final int TYPE_PASSWORD = 6;
    public static final String XML_NAME = "Field";
    
    private static final String ATTR_TAG_TYPE = "type";
    private static final String ATTR_TAG_ID = "fieldid";
    private static final String ATTR_TAG_DISPLAY_NAME = "displayname";
    private static final String ATTR_TAG_NOT_NULL = "notnull";
    private static final String ATTR_TAG_VALUE = "value";

    private int type;
    private String id;
    private String displayName;
    private String value;
    private boolean notNull;

    /**
     * Maps extra attribute names to string values; it stays null until the first unrecognised
     * attribute is read or addAdditionalAttribute is called.
     */
    HashMap additionalAttributes;

    public EOConfigField() {
        super(XML_NAME);
    }
    
    public EOConfigField(XMLContext xmlContext) {
        super(XML_NAME, xmlContext);
    }
    
    /**
     * Leaves value null; use the five-argument constructor or setValue to give the field a value.
     */
    public EOConfigField(int type, String id, String displayName, boolean notNull) {
        super(XML_NAME);
        
        this.type = type;
        this.id = id;
        this.displayName = displayName;
        this.notNull = notNull;
    }

    public EOConfigField(int type, String id, String displayName, boolean notNull, String value) {
        super(XML_NAME);
        
        this.type = type;
        this.id = id;
        this.displayName = displayName;
        this.notNull = notNull;
        this.value = value;
    }
    
    @Override
    protected void appendAttributesToXML(WriteContext writeContext) throws EXEncoderException {
        writeAttributes(writeContext);
    }

    /**
     * Returns true for every name, so no attribute is rejected. A later attribute with the same
     * name overwrites the earlier one.
     */
    @Override
    protected boolean setAttributeFromXML(String name, String value) {
        if (name.equals(ATTR_TAG_TYPE)) {
            this.type = toInt(value);
        } else if (name.equals(ATTR_TAG_ID)) {
            this.id = value;
        } else if (name.equals(ATTR_TAG_DISPLAY_NAME)) {
            this.displayName = value;
        } else if (name.equals(ATTR_TAG_NOT_NULL)) {
            this.notNull = toBoolean(value);
        } else if (name.equals(ATTR_TAG_VALUE)) {
            this.value = value;
        } else {
            // Creating the map lazily keeps fields without extra attributes at a null map, which
            // writeAttributes checks before iterating.
            if (additionalAttributes == null) {
                additionalAttributes = new HashMap();
            }
            additionalAttributes.put(name, value);
        }
        
        return true;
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
        return false;
    }

    /**
     * Writes the five fixed attributes first, then the extras in HashMap iteration order, which
     * the map does not specify.
     */
    protected void writeAttributes(WriteContext writeContext) throws EXEncoderException {
        appendAttrToXML(writeContext, ATTR_TAG_TYPE, type);
        appendAttrToXML(writeContext, ATTR_TAG_ID, id);
        appendAttrToXML(writeContext, ATTR_TAG_DISPLAY_NAME, this.displayName);
        appendAttrToXML(writeContext, ATTR_TAG_NOT_NULL, this.notNull);
        appendAttrToXML(writeContext, ATTR_TAG_VALUE, this.value);
        if (additionalAttributes != null)
        for (Iterator attributeSet = additionalAttributes.entrySet().iterator(); attributeSet.hasNext();) {
            Map.Entry e = (Map.Entry) attributeSet.next();
            appendAttrToXML(writeContext, e.getKey().toString(), e.getValue().toString());
        }
    }
    
    
    // Getters
    public String getDisplayName() {
        return displayName;
    }
    
    public String getID() {
        return id;
    }
    
    public String getValue() {
        return value;
    }
    
    /**
     * Parses the value only for TYPE_BOOLEAN. Boolean(String) is true only for "true" in any
     * letter case, so "yes" or a null value gives false. Every other type gives false whatever the
     * value.
     */
    public boolean getBooleanValue() {
        if (type == TYPE_BOOLEAN) {
            return new Boolean(this.value).booleanValue();
        } else {
            return false;
        }
    }
    
    public int getType() {
        return type;
    }
    
    public boolean isNotNull() {
        return notNull;
    }
    
    /**
     * Returns null when the name is absent. Like the two methods below, it uses the map directly,
     * so call it only after at least one extra attribute has been read or added.
     */
    public String getAdditionalAttribute(String name) {
        if (additionalAttributes.containsKey(name)) {
            return (String) additionalAttributes.get(name);
        }
        return null;
    }
    
    public int getAdditionalAttributeSize() {
        return additionalAttributes.size();
    }
    
    /**
     * Returns the map's own key set view, so later additions show up in it.
     */
    public Set getAdditionalAttributeKeys() {
        return additionalAttributes.keySet();
    }
    
    
    // Setters
    public void setValue(String value) {
        this.value = value;
    }
    
    /**
     * Adding a name that already exists replaces its value, and that value is written back out by
     * writeAttributes.
     */
    public void addAdditionalAttribute(String name, String value) {
        if (additionalAttributes == null)
            additionalAttributes = new HashMap();
        additionalAttributes.put(name, value);
    }
}
