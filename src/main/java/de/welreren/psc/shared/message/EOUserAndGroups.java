package de.welreren.psc.shared.message;

import de.welreren.lib.xml.encoding.EOEncodableObject;
import de.welreren.lib.xml.encoding.EOList;
import de.welreren.lib.xml.encoding.EXEncoderException;
import de.welreren.lib.xml.encoding.EncodableObjectBase;
import de.welreren.lib.xml.encoding.XMLContext;

import java.util.List;

public class EOUserAndGroups extends EOEncodableObject {

  public static final String XML_NAME = "UserWithGroups";

  private EOList<EOGroup> groups = new EOList<EOGroup>();
  private EOUser user;

  public EOUserAndGroups() {
    super(XML_NAME);
  }

  public EOUserAndGroups(EOUser user, List<? extends EOGroup> groups) {
    super(XML_NAME);
    setUser(user);
    setGroups(groups);
  }

  public EOUserAndGroups(XMLContext context) {
    super(XML_NAME, context);
  }

  /**
   * 
   * @param writeContext
   *          Contains stream and current online field
   */
  @Override
  protected void appendAttributesToXML(WriteContext writeContext) throws EXEncoderException {
    // do nothing
  }

  @Override
  protected boolean setAttributeFromXML(String name, String value) {
    return false; // do nothing
  }

  @Override
  protected boolean hasChildren() {
    if (user == null && groups == null) {
      return false;
    }
    return true;
  }

  /**
   * write children to XML
   * 
   * @param writeContext
   *          Contains stream and current online field
   */
  @Override
  protected void writeChildrenToXML(WriteContext writeContext, int id) throws EXEncoderException {
    if (user != null) {
      user.writeXMLBody(writeContext, id);
    }
    if (groups != null) {
      groups.writeXMLBody(writeContext, id);
    }
  }

  @Override
  protected boolean addChildFromXML(final EncodableObjectBase newChild) {
    boolean addedIt = false;

    if (newChild.getTag().equals(EOUser.XML_NAME)) {
      user = (EOUser) newChild;
      addedIt = true;
    }
    else {
      if (newChild.getTag().equals("List")) {
        groups = (EOList<EOGroup>) newChild;
        addedIt = true;
      }
    }
    return addedIt;
  }

  public EOList<? extends EOGroup> getGroups() {
    return groups;
  }

  public EOUser getUser() {
    return user;
  }

  /**
   * Set the groups of the user
   * 
   * @param groups
   *          the groups to be set
   */
  public void setGroups(List<? extends EOGroup> groups) {
    this.groups.clear();
    this.groups.addAll(groups);
  }

  /**
   * Add a new group to the existing groups
   * 
   * @param group
   *          the group to be added
   */
  public void addGroup(EOGroup group) {
    groups.add(group);
  }

  /**
   * Set the user of the current EOUserAndGroups object
   * 
   * @param user
   *          the user to be set
   */
  public void setUser(EOUser user) {
    this.user = user;
  }
}
