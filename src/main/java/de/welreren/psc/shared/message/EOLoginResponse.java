/*
 * Holds the server's answer to a login as an XML-encodable message with three string attributes
 * (session ID, login status, segment-exchange session ID) and up to three optional child objects
 * for user, server and license data. For writing, appendAttributesToXML emits the attributes and
 * writeChildrenToXML emits the children that are present. For reading, the XML constructor creates
 * an empty object, and setAttributeFromXML and addChildFromXML fill it one attribute or child at a
 * time.
 */
package de.welreren.psc.shared.message;

import de.welreren.lib.xml.encoding.EOEncodableObject;
import de.welreren.lib.xml.encoding.EXEncoderException;
import de.welreren.lib.xml.encoding.EncodableObjectBase;
import de.welreren.lib.xml.encoding.XMLContext;

/**
 * <p/>
 * Class <code>EOLoginResponse</code> represents the response from the PSC server to a login request.
 * It carries the session ID, the login status and, if present, the user, server and license information.
 */
public class EOLoginResponse extends EOEncodableObject {

    public static final String XML_NAME = "LoginResponse";

    // attribute tags
    private static final String ATTR_TAG_SESSION_ID = "sessionID";
    private static final String ATTR_TAG_LOGIN_STATUS = "loginStatus";
    /**
     * Neither constructor sets this attribute; it gets a value only from
     * setSegmentExchangeProtocolSessionID or from parsed XML.
     */
    private static final String ATTR_TAG_SEGMENT_EXCHANGE_SESSION_ID = "segmentExchangeProtocolSessionID";

    private String sessionID;
    private String loginStatus;
    private String segmentExchangeProtocolSessionID;
    private EOServerInfo serverInfo;
    private EOUserAndGroupAndPermissions userData;
    private EOLicenseInfo licenseInfo;

    /**
     * Fills every field except the segment-exchange session ID, which stays null. Any of the three
     * child objects may be null and is then left out when children are written.
     */
    public EOLoginResponse(String sessionID, EOUserAndGroupAndPermissions user, EOServerInfo serverInfo,
                           EOLicenseInfo licenseInfo, String loginStatus) {
        super(XML_NAME);
        this.loginStatus = "";
        this.sessionID = sessionID;
        this.serverInfo = serverInfo;
        this.userData = user;
        this.licenseInfo = licenseInfo;
        this.loginStatus = loginStatus;
    }

    public EOLoginResponse(XMLContext xmlContext) {
        super(XML_NAME, xmlContext);
        // Used for parsing. Only loginStatus is initialised, to an empty string, so a message
        // without a loginStatus attribute reports "" instead of null. All other fields stay null
        // until the parse callbacks fill them.
        this.loginStatus = "";
    }

    /**
     * ${@inheritDoc}
     */
    protected void appendAttributesToXML(WriteContext writeContext) throws EXEncoderException {
        appendAttrToXML(writeContext, ATTR_TAG_SESSION_ID, this.sessionID);
        appendAttrToXML(writeContext, ATTR_TAG_LOGIN_STATUS, this.loginStatus);
        // All three attributes are passed on every write, whatever their current values.
        appendAttrToXML(writeContext, ATTR_TAG_SEGMENT_EXCHANGE_SESSION_ID, this.segmentExchangeProtocolSessionID);
    }

    /**
     * ${@inheritDoc}
     */
    protected boolean setAttributeFromXML(String name, String value) {
        // Returns false for any name other than the three tags and leaves all fields untouched. A
        // repeated attribute overwrites the earlier value.
        boolean knownAttribute = true;

        if (name.equals(ATTR_TAG_SESSION_ID)) {
            this.sessionID = value;
        } else if (name.equals(ATTR_TAG_LOGIN_STATUS)) {
            this.loginStatus = value;
        } else if (name.equals(ATTR_TAG_SEGMENT_EXCHANGE_SESSION_ID)) {
            this.segmentExchangeProtocolSessionID = value;
        } else {
            knownAttribute = false;
        }

        return knownAttribute;
    }

    /**
     * ${@inheritDoc}
     */
    protected boolean hasChildren() {
        // True when at least one child is present. If userData and serverInfo are both null, the
        // answer depends on licenseInfo alone: only a license set gives true, and all three null
        // gives false.
        if ((this.userData == null) && (this.serverInfo == null)) {
            return !(this.licenseInfo == null);
        }

        return true;
    }

    /**
     * ${@inheritDoc}
     */
    protected void writeChildrenToXML(WriteContext writeContext, int depth) throws EXEncoderException {
        // Children are written in the fixed order user, server, license, all at the depth passed
        // in. Null children are skipped.
        if (null != this.userData) {
            this.userData.writeXMLBody(writeContext, depth);
        }

        if (null != this.serverInfo) {
            this.serverInfo.writeXMLBody(writeContext, depth);
        }

        if (null != this.licenseInfo) {
            this.licenseInfo.writeXMLBody(writeContext, depth);
        }
    }

    /**
     * ${@inheritDoc}
     */
    protected boolean addChildFromXML(EncodableObjectBase newChild) {
        boolean knownChild = true;

        // Children are recognised by tag alone. A later child with the same tag replaces the
        // earlier one, and an unknown tag returns false with no field changed.
        if (newChild.getTag().equals("UserWithPermissions")) {
            this.userData = (EOUserAndGroupAndPermissions) newChild;
        } else if (newChild.getTag().equals(EOServerInfo.XML_NAME)) {
            this.serverInfo = (EOServerInfo) newChild;
        } else if (newChild.getTag().equals("LicenseInfo")) {
            this.licenseInfo = (EOLicenseInfo) newChild;
        } else {
            knownChild = false;
        }

        return knownChild;
    }

    /**
     * Get the session ID. The session ID is used in subsequent requests to the server.
     *
     * @return the server issued session ID
     */
    public String getSessionID() {
        return this.sessionID;
    }

    public EOUserAndGroupAndPermissions getUser() {
        return this.userData;
    }

    public EOLicenseInfo getLicenseInfo() {
        return this.licenseInfo;
    }

    /**
     * Get the login status.
     *
     * @return login status
     */
    public String getLoginStatus() {
        return this.loginStatus;
    }

    public EOServerInfo getServerInfo() {
        return this.serverInfo;
    }

    public void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }

    public void setUserData(EOUserAndGroupAndPermissions user) {
        this.userData = user;
    }

    public void setLicenseInfo(EOLicenseInfo licenseInfo) {
        this.licenseInfo = licenseInfo;
    }

    public void setLoginStatus(String loginStatus) {
        this.loginStatus = loginStatus;
    }

    public void setServerInfo(EOServerInfo serverInfo) {
        this.serverInfo = serverInfo;
    }

    public String getSegmentExchangeProtocolSessionID() {
        return this.segmentExchangeProtocolSessionID;
    }

    public void setSegmentExchangeProtocolSessionID(String segmentExchangeProtocolSessionID) {
        this.segmentExchangeProtocolSessionID = segmentExchangeProtocolSessionID;
    }
}
