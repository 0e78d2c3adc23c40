/*
 * Wraps the result of handling one message as an XML element whose statusID attribute says whether
 * it succeeded. The constructors and private setters store either a payload or an EOException and
 * set statusID to match. An optional EOLong holding the latest notification packet serial can
 * travel alongside either one. When reading, addChildFromXML sorts incoming children into these
 * three slots by tag and role and updates statusID, so callers check isExceptionMsg first and then
 * read getException or getResponseData.
 */
package de.welreren.psc.shared.message;

import de.welreren.lib.xml.encoding.EOEncodableObject;
import de.welreren.lib.xml.encoding.EXEncoderException;
import de.welreren.lib.xml.encoding.EncodableObjectBase;
import de.welreren.lib.xml.encoding.XMLContext;
import de.welreren.lib.xml.primitiveTypes.EOLong;

/**
 * A EOServerResponse always has a statusID. Its content is either a EOException object, which signals a failed
 * processing of a message, or a EncodableObjectBase object, which signals a successful processing of a message.
 * Optionally the serial of the latest notification packet can be attached.
 */
public class EOServerResponse extends EOEncodableObject {

  /**
   * The constructors, setters and child decoding only ever set statusID to one of these two
   * values; a statusID attribute read from XML is stored as given.
   */
  public final static String STATUS_OK = "ok";
  public final static String STATUS_EXCEPTION = "exception";

  public static final String XML_NAME = "ServerResponse";

  private static final String ATTR_TAG_STATUS_ID = "statusID";

  /**
   * Defaults to ok, so a response read from XML with no statusID attribute and no exception child
   * counts as successful.
   */
  private String statusID = STATUS_OK;
  private EncodableObjectBase responseData = null;
  private EOException exception = null;
  private EOLong latestNotificationPacketSerial = null;

  public EOServerResponse(XMLContext context) {
    super(XML_NAME, context);
  }

  public EOServerResponse(EncodableObjectBase responseData) {
    super(XML_NAME);
    setResponseData(responseData);
  }

  public EOServerResponse(EOException exception) {
    super(XML_NAME);
    setException(exception);
  }

  /**
   * 
   * @param writeContext
   *          Contains stream and current online field
   * @throws EXEncoderException
   */
  @Override
  protected void appendAttributesToXML(WriteContext writeContext) throws EXEncoderException {
    appendAttrToXML(writeContext, ATTR_TAG_STATUS_ID, statusID);
  }

  @Override
  protected boolean setAttributeFromXML(String name, String value) {
    boolean knownAttribute = false;
    if (name.equals(ATTR_TAG_STATUS_ID)) {
      statusID = value;
      knownAttribute = true;
    }

    return knownAttribute;
  }

  @Override
  protected boolean hasChildren() {
    boolean hasChildren;

    // The serial alone is enough to give the element a child section, even when neither payload
    // nor exception is set.
    hasChildren = (responseData != null) || (exception != null) || (latestNotificationPacketSerial != null);

    return hasChildren;
  }

  /**
   * Writes the child objects.
   * 
   * @param writeContext
   *          Contains stream and current online field
   * @param id
   *          indentation layer
   * @throws EXEncoderException
   */
  @Override
  protected void writeChildrenToXML(WriteContext writeContext, int id) throws EXEncoderException {
    if (exception != null) {
      exception.writeXMLBody(writeContext, id);
    }
    if (responseData != null) {
      responseData.writeXMLBody(writeContext, id);
    }

    if (latestNotificationPacketSerial != null) {
      latestNotificationPacketSerial.writeXMLBody(writeContext, id);
    }
  }

  @Override
  protected boolean addChildFromXML(final EncodableObjectBase newChild) {

    // Children are told apart by tag and role, not by position, so reading does not depend on the
    // write order above. A later exception or payload child overwrites statusID, including a value
    // taken from the attribute. Every child is accepted, so any unrecognised element becomes
    // responseData and the last one wins.
    if (newChild.getTag().equals("Exception")) {
      exception = (EOException) newChild;
      statusID = STATUS_EXCEPTION;
    }
    else {
      // A long counts as the notification serial only with the NotificationPacketSerial role; a
      // long with any other role falls through and becomes the payload.
      if (newChild.getTag().equals("frame.datatype.long") && newChild instanceof EOLong && "NotificationPacketSerial".equals(((EOLong) newChild).getRole())) {
        this.latestNotificationPacketSerial = (EOLong) newChild;
      }
      else {
        responseData = newChild;
        statusID = STATUS_OK;
      }
    }
    return true;
  }

  public boolean isExceptionMsg() {
    return statusID.equals(STATUS_EXCEPTION);
  }

  public EOException getException() {
    return exception;
  }

  public EncodableObjectBase getResponseData() {
    return responseData;
  }

  public boolean containsNotificationPacket() {
    return (latestNotificationPacketSerial != null);
  }

  public EOLong getLatestNotificationPacketSerial() {
    return latestNotificationPacketSerial;
  }

  private void setException(EOException exception) {
    statusID = STATUS_EXCEPTION;
    this.exception = exception;
  }

  private void setResponseData(EncodableObjectBase responseData) {
    statusID = STATUS_OK;
    this.responseData = responseData;
  }

  public void attachLatestNotificationPacketSerial(EOLong latestNotificationPacketSerial) {
    this.latestNotificationPacketSerial = latestNotificationPacketSerial;
  }
}
