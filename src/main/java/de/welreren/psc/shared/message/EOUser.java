/*
 * Represents a user account as an XML element with four string attributes and no children, and
 * also acts as a permission owner identified by its user name. The getters turn null fields into
 * empty strings. Serialising, the permission methods, equality and hashing all go through those
 * getters, so a missing value behaves like an empty one. A shared placeholder user is built on
 * demand for when no real user is known.
 */
package de.welreren.psc.shared.message;

import de.welreren.lib.xml.encoding.EOEncodableObject;
import de.welreren.lib.xml.encoding.EXEncoderException;
import de.welreren.lib.xml.encoding.EncodableObjectBase;
import de.welreren.lib.xml.encoding.XMLContext;

public class EOUser extends EOEncodableObject implements IPermissionOwner {
  public final static String USER_NAME_ADMIN = "Administrator";

  public static final String XML_NAME = "User";

  private static final String ATTR_TAG_USER_NAME = "userName";
  private static final String ATTR_TAG_DISPLAY_NAME = "displayName";
  private static final String ATTR_TAG_EMAIL = "email";
  private static final String ATTR_TAG_DESCRIPTION = "description";

  private String userName;
  private String displayName;
  private String email;
  private String description;
  
  private static EOUser UNKNOWN_USER;
  
  /**
   * Creates the placeholder on the first call and returns the same instance on every later call,
   * so a change one caller makes to it is seen by all. Its display name and description come from
   * Messages; its user name is fixed.
   */
  public final static EOUser getUnknownUser(){
    if(UNKNOWN_USER == null){
      UNKNOWN_USER = new EOUser();
      UNKNOWN_USER.setDescription(Messages.getString("EOUser.unknown_user"));
      UNKNOWN_USER.setDisplayName(Messages.getString("EOUser.unknown_user"));
      UNKNOWN_USER.setUserName("unknown_user");
    }
    return UNKNOWN_USER;
  }

  public EOUser() {
    super(XML_NAME);
  }

  public EOUser(XMLContext context) {
    super(XML_NAME, context);
  }
  
  /**
   * Copies through the getters, so null fields arrive as empty strings; copy() below copies the
   * raw fields and keeps nulls.
   */
  public EOUser(EOUser user){
    super(XML_NAME);
    description = user.getDescription();
    displayName = user.getDisplayName();
    email = user.getEmail();
    userName = user.getUserName();
  }

  /**
   * @param writeContext
   *          Contains stream and current online field
   * @throws EXEncoderException
   */
  @Override
  protected void appendAttributesToXML(WriteContext writeContext) throws EXEncoderException {
    // The getters pass an empty string to appendAttrToXML for any field that was never set.
    appendAttrToXML(writeContext, ATTR_TAG_USER_NAME, getUserName());
    appendAttrToXML(writeContext, ATTR_TAG_DISPLAY_NAME, getDisplayName());
    appendAttrToXML(writeContext, ATTR_TAG_EMAIL, getEmail());
    appendAttrToXML(writeContext, ATTR_TAG_DESCRIPTION, getDescription());
  }

  @Override
  protected boolean setAttributeFromXML(String name, String value) {
    boolean knownAttribute = false;

    if (name.equals(ATTR_TAG_USER_NAME)) {
      setUserName(value);
      knownAttribute = true;
    }
    else {
      if (name.equals(ATTR_TAG_DISPLAY_NAME)) {
        setDisplayName(value);
        knownAttribute = true;
      }
      else {
        if (name.equals(ATTR_TAG_EMAIL)) {
          setEmail(value);
          knownAttribute = true;
        }
        else {
          if (name.equals(ATTR_TAG_DESCRIPTION)) {
            setDescription(value);
            knownAttribute = true;
          }
        }
      }

    }
    return knownAttribute;
  }

  @Override
  protected boolean hasChildren() {
    return false;
  }

  /**
   * write children to XML
   * 
   * @param writeContext
   *          Contains stream and current online field
   */
  @Override
  protected void writeChildrenToXML(WriteContext writeContext, int depth) throws EXEncoderException {
    // do nothing
  }

  @Override
  protected boolean addChildFromXML(EncodableObjectBase newChild) {

    return false;
  }

  public String getUserName() {
    if(userName == null){
      return "";
    }
    return userName;
  }

  public String getPermissionOwnerID() {
    return getUserName();
  }

  public int getPermissionOwnerType() {
    // 0 is the owner type of users
    return EOPermission.OWNER_TYPE_USER;
  }

  public String getPermissionOwnerName() {
    // Three spaces separate the parts, so display name Ops and user name ops1 give "Ops   (ops1)";
    // with no display name the result starts with those spaces.
    return getDisplayName() + "   (" + getUserName() + ")";
  }

  public String getDisplayName() {
    if(displayName == null){
      return "";
    }
    return displayName;
  }

  public String getEmail() {
    if(email == null){
      return "";
    }
    return email;
  }

  public String getDescription() {
    if(description == null){
      return "";
    }
    return description;
  }

  public void setUserName(String uname) {
    userName = uname;
  }

  public void setDisplayName(String dname) {
    displayName = dname;
  }

  public void setEmail(String mail) {
    email = mail;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  /**
   * Unlike the copy constructor, this keeps null fields as null; the result still equals this
   * user, because equality uses the user name.
   */
  public EOUser copy() {
    EOUser copy = new EOUser();
    copy.setDescription(description);
    copy.setUserName(userName);
    copy.setDisplayName(displayName);
    copy.setEmail(email);
    return copy;
  }

  @Override
  public boolean equals(Object obj) {
    // When the inherited check fails, falls back to comparing user names, so two separate objects
    // with the same name are equal, and a null name equals an empty one.
    if(!super.equals(obj)){
      if(obj instanceof EOUser){
        EOUser user=(EOUser) obj;
        return getUserName().equals(user.getUserName());
      }
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    // Uses the same user name that equals compares, so users that are equal by name share a hash
    // code.
    return getUserName().hashCode();
  }
  
  

}
