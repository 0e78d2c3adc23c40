package de.welreren.psc.shared.message;

import de.welreren.lib.xml.encoding.EOEncodableObject;
import de.welreren.lib.xml.encoding.EXEncoderException;
import de.welreren.lib.xml.encoding.EncodableObjectBase;
import de.welreren.lib.xml.encoding.XMLContext;

/**
 * Request parameter of an add-user request: the password travels as the "passwd" attribute and the
 * user as a single "User" child element.
 */
public class EOAddUserRequest extends EOEncodableObject {
  public static final String XML_NAME = "AddUserRequest";

  private static final String ATTR_TAG_PASSWORD = "passwd";

  private String passwd;
  private EOUser user;

  public EOAddUserRequest() {
    super(XML_NAME);
  }

  public EOAddUserRequest(final XMLContext xmlContext) {
    super(XML_NAME, xmlContext);
  }

  /**
   * appends xml attributes
   * @param writeContext  WriteContext
   * @throws EXEncoderException  EXEncoderException
   */
  @Override
protected void appendAttributesToXML(final EncodableObjectBase.WriteContext writeContext)
            throws EXEncoderException {
    appendAttrToXML(writeContext, ATTR_TAG_PASSWORD, this.passwd);
  }

  /**
   * sets attribute from xml
   * @param name  attribute name
   * @param value attribute value encoded  (String- conversions already done)
   * @return true ok, otherwise false
   */
  @Override
protected boolean setAttributeFromXML(final String name, final String value) {
    if (name.equals(EOAddUserRequest.ATTR_TAG_PASSWORD)) {
      this.passwd = value;
      return true;
    }
    return false;
  }

  /**
   * returns true if this EncodableObject has EncodableObject child elements
   * @return true if this EncodableObject has EncodableObject child elements
   */
  @Override
protected boolean hasChildren() {
    // A child element is written only when a user is set.
    if (this.user != null) {
      return true;
    }
    return false;
  }

  /**
   * writes XML body of child  datatypes
   * @param writeContext  WriteContext
   * @param depth  indentation depth
   * @throws EXEncoderException  EXEncoderException
   */
  @Override
protected void writeChildrenToXML(final EncodableObjectBase.WriteContext writeContext,
          final int depth) throws de.welreren.lib.xml.encoding.EXEncoderException {
    if (this.user != null) {
      this.user.writeXMLBody(writeContext, depth);
    }
  }

  /**
   * adds a child from xml
   * @param newChild EncodableObjectBase child from xml
   * @return true ok, otherwise false
   */
  @Override
protected boolean addChildFromXML(final EncodableObjectBase newChild) {
    // Any child tagged "User" is cast to EOUser; a different class with that tag fails with a
    // ClassCastException. Other tags are rejected by returning false.
    if (newChild.getTag().equals("User")) {
      this.user = (EOUser) newChild;
      return true;
    }
    return false;
  }

  /**
   * Returns the passwd.
   * @return The passwd to get.
   */
  public String getPasswd() {
      return this.passwd;
  }

  /**
   * Returns the user.
   * @return The user to get.
   */
  public EOUser getUser() {
      return this.user;
  }

  /**
   * sets the passwd.
   * @param passwd the passwd to set.
   */
  public void setPasswd(final String passwd) {
      this.passwd = passwd;
  }
  /**
   * sets the user.
   * @param user the user to set.
   */
  public void setUser(final EOUser user) {
      this.user = user;
  }



}
