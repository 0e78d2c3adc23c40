package de.welreren.psc.shared.message;

import de.welreren.lib.xml.encoding.EOEncodableObject;
import de.welreren.lib.xml.encoding.EXEncoderException;
import de.welreren.lib.xml.encoding.EncodableObjectBase;
import de.welreren.lib.xml.encoding.XMLContext;

/**
 * Envelope of every client request. Group and sub ID are XML attributes, usually values from
 * ClientRequestIDs, and there is at most one parameter child.
 */
public class EOClientRequest extends EOEncodableObject {
  public static final String REQUEST_GROUP_SET_OF_REQUESTS = "setOfRequests";

  public static final String XML_NAME = "ClientRequest";

  private static final String ATTR_TAG_REQ_GROUP = "reqGrp";
  private static final String ATTR_TAG_REQ_SUB_ID = "reqSubID";

  /**
   * here the request group is stored, @see ClientRequestIDs
   */
  private String      reqGroup;
  /**
   * here the request subID is stored, @see ClientRequestIDs
   */
  private String      reqSubID;

  /**
   * optional parameter
   */
  private EncodableObjectBase reqParam = null;

  /**
   * The null checks on group and sub ID run only with assertions enabled. reqParam may be null,
   * and then no child element is written.
   */
  public EOClientRequest(final String reqGrp, final String reqSubID,
          final EncodableObjectBase reqParam) {
    super(XML_NAME);
    assert (reqGrp != null) : "request group is null";
    assert (reqSubID != null) : "request sub ID is null";
    this.reqGroup = reqGrp;
    this.reqSubID = reqSubID;
    this.reqParam = reqParam;
  }

  //creation of a request for deserialisation:
  public EOClientRequest(final XMLContext xmlContext) {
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
    appendAttrToXML(writeContext, ATTR_TAG_REQ_GROUP, this.reqGroup);
    appendAttrToXML(writeContext, ATTR_TAG_REQ_SUB_ID, this.reqSubID);
  }

  /**
   * sets attribute from xml
   * @param name  attribute name
   * @param value attribute value encoded  (String- conversions already done)
   * @return true ok, otherwise false
   */
  @Override
protected boolean setAttributeFromXML(final String name, final String value) {
    boolean knownAttribute = true;
    if (name.equals(ATTR_TAG_REQ_GROUP)) {
      this.reqGroup = value;
    } else if (name.equals(ATTR_TAG_REQ_SUB_ID)) {
        this.reqSubID = value;
    } else {
        knownAttribute = false;
    }
    // Returns false for any attribute other than reqGrp and reqSubID.
    return knownAttribute;
  }

  /**
   * returns true if this EncodableObject has EncodableObject child elements
   * @return true if this EncodableObject has EncodableObject child elements
   */
  @Override
protected boolean hasChildren() {
    if (this.reqParam != null) {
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
          final int depth) throws EXEncoderException {
    if (this.reqParam != null) {
      this.reqParam.writeXMLBody(writeContext, depth);
    }

  }

  /**
   * adds a child from xml
   * @param newChild EncodableObjectBase child from xml
   * @return true ok, otherwise false
   */
  @Override
protected boolean addChildFromXML(final EncodableObjectBase newChild) {
    boolean success = true;
    // Only the first child becomes the parameter; any further child is refused by returning false
    // and not stored.
    if (this.reqParam == null) {
      this.reqParam = newChild;
    } else {
      success = false;
    }
    return success;
  }

  public String getReqGroup() {
    return this.reqGroup;
  }

  public String getReqSubID() {
    return this.reqSubID;
  }

  public EncodableObjectBase getReqParam() {
    return this.reqParam;
  }

  /**
   * The null check runs only with assertions enabled.
   */
  public void setReqGoup(final String grp) {
    assert (grp != null) : "request group is null";
    this.reqGroup = grp;
  }

  public void setReqSubID(final String subID) {
    assert (subID != null) : "request sub ID is null";
    this.reqSubID = subID;
  }

  /**
   * Passing null removes the parameter, so no child element is written.
   */
  public void setReqParam(final EncodableObjectBase param) {
    this.reqParam = param;
  }

}
