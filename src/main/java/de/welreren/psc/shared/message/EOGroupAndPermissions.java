/*
 * Pairs a group with a list of permissions and encodes them as a GroupWithPrivileges element with
 * no attributes, writing the Group child before the List child. On reading, a List child replaces
 * the permission list and a Group child replaces the group, so their order in the input does not
 * matter. setPermissions and copy refill the object's own list instead of keeping the given one,
 * while the group is shared by reference.
 */
package de.welreren.psc.shared.message;

import de.welreren.lib.xml.encoding.EOEncodableObject;
import de.welreren.lib.xml.encoding.EOList;
import de.welreren.lib.xml.encoding.EXEncoderException;
import de.welreren.lib.xml.encoding.EncodableObjectBase;
import de.welreren.lib.xml.encoding.XMLContext;

import java.util.List;

public class EOGroupAndPermissions extends EOEncodableObject {
    
    public static final String XML_NAME = "GroupWithPrivileges";
    
    /**
     * Starts as an empty list, so setPermissions and addPermission work right after construction.
     */
    private EOList permissions = new EOList();
    private EOGroup group;
    
    public EOGroupAndPermissions() {
        super(XML_NAME);
    }
    
    public EOGroupAndPermissions(XMLContext xmlContext) {
        super(XML_NAME, xmlContext);
    }
    
    public EOGroupAndPermissions(EOGroup group, List permissions) {
        // Chains to the no-argument constructor, which sets the element name, before filling the
        // fields.
        this();
        
        setGroup(group);
        setPermissions(permissions);
    }
    
    @Override
    protected void appendAttributesToXML(WriteContext writeContext) throws EXEncoderException {
    }

    @Override
    protected boolean setAttributeFromXML(String name, String value) {
        return false;
    }
    
    @Override
    protected boolean hasChildren() {
        // The list starts non-null and is only replaced by a parsed child, so this is true even
        // with no permissions and no group.
        if ((this.permissions == null) && (this.group == null)) {
            return false;
        } else {
            return true;
        }
    }
    
    @Override
    protected void writeChildrenToXML(WriteContext writeContext, int depth) throws EXEncoderException {
        if (group != null) {
            group.writeXMLBody(writeContext, depth);
        }
        
        if (permissions != null) {
            this.permissions.writeXMLBody(writeContext, depth);
        }
    }
    
    @Override
    protected boolean addChildFromXML(EncodableObjectBase newChild) {
        if (newChild.getTag().equals("List")) {
            // The parsed list object itself becomes the permission list; its elements are not
            // checked to be permissions.
            this.permissions = (EOList)newChild;
            return true;
        } else if (newChild.getTag().equals(EOGroup.XML_NAME)) {
            this.group = (EOGroup)newChild;
            return true;
        }
        return false;
    }

    public EOGroupAndPermissions copy() {
        EOGroupAndPermissions result = new EOGroupAndPermissions();
        // The copy shares the same group object but gets its own list holding the same permission
        // objects.
        result.setGroup(this.group);
        result.setPermissions(this.permissions);
        return result;
    }

    // Getters
    public EOList getPermissions() {
        return permissions;
    }

    public EOGroup getGroup() {
        return group;
    }

    // Setters
    public void setPermissions(List permissions) {
        // Clears and refills the owned list, so later changes to the caller's list are not seen
        // here.
        this.permissions.clear();
        this.permissions.addAll(permissions);
    }

    public void addPermission(EOPermission permission) {
        permissions.add(permission);
    }

    public void setGroup(EOGroup group) {
        this.group = group;
    }
}
