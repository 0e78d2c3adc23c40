/*
 * Pairs a group with its users and encodes them as a GroupWithUsers element with no attributes,
 * writing the Group child before the List child. On reading, a List child replaces the user list
 * and a Group child replaces the group, in any order. setUsers and copy refill the object's own
 * list, while the group is shared by reference.
 */
package de.welreren.psc.shared.message;

import de.welreren.lib.xml.encoding.EOEncodableObject;
import de.welreren.lib.xml.encoding.EOList;
import de.welreren.lib.xml.encoding.EXEncoderException;
import de.welreren.lib.xml.encoding.EncodableObjectBase;
import de.welreren.lib.xml.encoding.XMLContext;

import java.util.List;

public class EOGroupAndUsers extends EOEncodableObject {
    
    public static final String XML_NAME = "GroupWithUsers";
    
    /**
     * Starts as an empty list, so setUsers and addUser work right after construction.
     */
    private EOList<EOUser> users = new EOList<EOUser>();
    private EOGroup group;
    
    public EOGroupAndUsers() {
        super(XML_NAME);
    }
    
    public EOGroupAndUsers(XMLContext xmlContext) {
        super(XML_NAME, xmlContext);
    }
    
    public EOGroupAndUsers(EOGroup group, List<? extends EOUser> users) {
        this();
        
        setGroup(group);
        setUsers(users);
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
        // with no users and no group.
        if ((this.users == null) && (this.group == null)) {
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
        
        if (users != null) {
            this.users.writeXMLBody(writeContext, depth);
        }
    }
    
    @Override
    protected boolean addChildFromXML(EncodableObjectBase newChild) {
        if (newChild.getTag().equals("List")) {
            // The cast is unchecked: the parsed list becomes the user list without its elements
            // being verified as users.
            this.users = (EOList<EOUser>)newChild;
            return true;
        } else if (newChild.getTag().equals(EOGroup.XML_NAME)) {
            this.group = (EOGroup)newChild;
            return true;
        }
        return false;
    }

    public EOGroupAndUsers copy() {
        EOGroupAndUsers result = new EOGroupAndUsers();
        // The copy shares the same group object but gets its own list holding the same user
        // objects.
        result.setGroup(this.group);
        result.setUsers(this.users);
        return result;
    }

    // Getters
    public EOList<? extends EOUser> getUsers() {
        return users;
    }

    public EOGroup getGroup() {
        return group;
    }

    // Setters
    public void setUsers(List<? extends EOUser> users) {
        // Clears and refills the owned list, so later changes to the caller's list are not seen
        // here.
        this.users.clear();
        this.users.addAll(users);
    }

    public void addUser(EOUser user) {
        users.add(user);
    }

    public void setGroup(EOGroup group) {
        this.group = group;
    }
}
