/*
 * Represents a user group by name, display name and description, encoded as an attribute-only
 * Group element. It also acts as a permission owner of group type whose owner id is the group
 * name. Equality and hash code rest on the group name alone, with a null name treated as empty, so
 * two groups with differing display names but the same name are equal.
 */
package de.welreren.psc.shared.message;

import de.welreren.lib.xml.encoding.EOEncodableObject;
import de.welreren.lib.xml.encoding.EXEncoderException;
import de.welreren.lib.xml.encoding.EncodableObjectBase;
import de.welreren.lib.xml.encoding.XMLContext;

/**
 * <p>
 * <code>EOGroup</code> beschreibt eine Gruppe:
 * Gruppenname, Anzeigename und Beschreibung.
 * </p>
 */
public class EOGroup extends EOEncodableObject implements IPermissionOwner {
    
    public static final String GROUP_NAME_ADMINS = "Administrators";
    public static final String GROUP_NAME_EVERYONE = "Everyone";
    public static final String XML_NAME = "Group";
    
    private static final String ATTR_TAG_GROUP_NAME = "groupName";
    private static final String ATTR_TAG_DISPLAY_NAME = "displayName";
    private static final String ATTR_TAG_DESCRIPTION = "description";
    
    private String groupName;
    private String displayName;
    private String description;

    public EOGroup() {
        super(XML_NAME);
    }
    
    public EOGroup(XMLContext xmlContext) {
        super(XML_NAME, xmlContext);
    }
    
    /**
     * Copies the three fields directly, so a null description stays null, unlike copy(), which
     * goes through setDescription.
     */
    public EOGroup(EOGroup group) {
        super(XML_NAME);
        
        groupName = group.groupName;
        displayName = group.displayName;
        description = group.description;
    }
    
    @Override
    protected void appendAttributesToXML(WriteContext writeContext) throws EXEncoderException {
        // Getters are used, so a null name or display name is written as an empty string; the
        // description is passed as stored.
        appendAttrToXML(writeContext, ATTR_TAG_GROUP_NAME, getGroupName());
        appendAttrToXML(writeContext, ATTR_TAG_DISPLAY_NAME, getDisplayName());
        appendAttrToXML(writeContext, ATTR_TAG_DESCRIPTION, getDescription());
    }

    @Override
    protected boolean setAttributeFromXML(String name, String value) {
        boolean knownAttribute = true;
        
        // Known names go through the setters and unknown names return false, reporting them as not
        // handled.
        if (name.equals(ATTR_TAG_GROUP_NAME)) {
            setGroupName(value);
        } else if (name.equals(ATTR_TAG_DISPLAY_NAME)) {
            setDisplayName(value);
        } else if (name.equals(ATTR_TAG_DESCRIPTION)) {
            setDescription(value);
        } else {
            knownAttribute = false;
        }
        
        return knownAttribute;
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
     * Builds a new group through the setters, so a null description becomes an empty string in the
     * copy.
     */
    public EOGroup copy() {
        final EOGroup copy = new EOGroup();
        copy.setDescription(description);
        copy.setGroupName(groupName);
        copy.setDisplayName(displayName);
        return copy;
    }

    // Getters
    public String getGroupName() {
        if (groupName == null) {
            return "";
        }
        return groupName;
    }

    /**
     * @see de.welreren.psc.shared.message.IPermissionOwner#getPermissionOwnerID()
     */
    @Override
    public String getPermissionOwnerID() {
        return getGroupName();
    }

    /**
     * @see de.welreren.psc.shared.message.IPermissionOwner#getPermissionOwnerType()
     */
    @Override
    public int getPermissionOwnerType() {
        return EOPermission.OWNER_TYPE_GROUP;
    }

    /**
     * @see de.welreren.psc.shared.message.IPermissionOwner#getPermissionOwnerName()
     */
    @Override
    public String getPermissionOwnerName() {
        // For display name Admins and group name Administrators this gives "Admins
        // (Administrators)", with three spaces before the parenthesis; a null part shows as empty.
        return getDisplayName() + "   (" + getGroupName() + ")";
    }

    public String getDisplayName() {
        if (displayName == null) {
            return "";
        }
        return displayName;
    }

    public String getDescription() {
        return description;
    }

    // Setters
    public void setGroupName(String gname) {
        groupName = gname;
    }

    public void setDisplayName(String dname) {
        displayName = dname;
    }

    public void setDescription(String description) {
        // Null is stored as an empty string, so after this call getDescription does not return
        // null.
        if (description == null) {
            this.description = "";
        } else {
            this.description = description;
        }
    }

    @Override
    public boolean equals(Object obj) {
        // When the inherited equality does not already match, two groups are equal if their group
        // names match after null is mapped to empty; any object that is not a group is unequal.
        if (!super.equals(obj)) {
            if (obj instanceof EOGroup) {
                EOGroup group = (EOGroup) obj;
                return group.getGroupName().equals(getGroupName());
            } else
                return false;
        } else
            return true;
    }

    @Override
    public int hashCode() {
        // Hashes the same null-safe name that equals compares, keeping the two consistent.
        return getGroupName().hashCode();
    }
}
