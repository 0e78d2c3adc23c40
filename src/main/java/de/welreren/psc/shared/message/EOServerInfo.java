package de.welreren.psc.shared.message;

import de.welreren.lib.xml.encoding.EOEncodableObject;
import de.welreren.lib.xml.encoding.EXEncoderException;
import de.welreren.lib.xml.encoding.EncodableObjectBase;
import de.welreren.lib.xml.encoding.XMLContext;

/**
 * Class <code>EOServerInfo</code> stores information about a PSC Server. An object
 * of this class is returned to the client with the login response.
 */
public class EOServerInfo extends EOEncodableObject {
    public static final String XML_NAME = "ServerInfo";
    private static final String ATTR_TAG_READ_ONLY_SERVER = "isReadOnlyCluster";
    private static final String ATTR_TAG_USER_REALM_REPOSITORY_TYPE = "userRealmRepositoryType";
    private static final String ATTR_TAG_USER_REALM_REPOSITORY_NAMEORURL = "userRealmRepositoryNameOrURL";

    @Deprecated
    protected boolean isReadOnlyCluster = false;

    /**
     * Type of the user realm repository.
     */
    protected String userRealmRepositoryType;

    /**
     * Name or URL of the user realm repository, depending on the user realm repository type.
     */
    protected String userRealmRepositoryNameOrURL;

    /**
     * The read-only flag is not a constructor argument and stays false unless parsed from XML or
     * changed by a subclass.
     */
    public EOServerInfo(String userRealmRepositoryType, String userRealmRepositoryNameOrURL) {
        super(XML_NAME);
        this.userRealmRepositoryType = userRealmRepositoryType;
        this.userRealmRepositoryNameOrURL = userRealmRepositoryNameOrURL;
    }

    public EOServerInfo(XMLContext xmlContext) {
        super(XML_NAME, xmlContext);
    }

    /**
     * ${@inheritDoc}
     */
    protected void appendAttributesToXML(WriteContext writeContext) throws EXEncoderException {
        // The read-only flag is always written, as "true" or "false", even though the field is
        // deprecated.
        appendAttrToXML(writeContext, ATTR_TAG_READ_ONLY_SERVER, Boolean.toString(this.isReadOnlyCluster));
        appendAttrToXML(writeContext, ATTR_TAG_USER_REALM_REPOSITORY_TYPE, this.userRealmRepositoryType);
        appendAttrToXML(writeContext, ATTR_TAG_USER_REALM_REPOSITORY_NAMEORURL, this.userRealmRepositoryNameOrURL);
    }

    /**
     * ${@inheritDoc}
     */
    protected boolean setAttributeFromXML(String name, String value) {
        if (name.equals(ATTR_TAG_READ_ONLY_SERVER)) {
            // Boolean.parseBoolean gives true only for "true" in any letter case; any other text
            // or null gives false.
            this.isReadOnlyCluster = Boolean.parseBoolean(value);
            return true;
        }
        if (name.equals(ATTR_TAG_USER_REALM_REPOSITORY_TYPE)) {
            this.userRealmRepositoryType = value;
            return true;
        }
        if (name.equals(ATTR_TAG_USER_REALM_REPOSITORY_NAMEORURL)) {
            this.userRealmRepositoryNameOrURL = value;
            return true;
        }

        // Unknown attributes return false so the caller can treat them as unrecognised.
        return false;
    }

    /**
     * ${@inheritDoc}
     */
    protected boolean hasChildren() {
        // Server info has no child elements, so every child is refused.
        return false;
    }

    /**
     * ${@inheritDoc}
     */
    protected void writeChildrenToXML(WriteContext writeContext, int depth) throws EXEncoderException {
    }

    /**
     * ${@inheritDoc}
     */
    protected boolean addChildFromXML(EncodableObjectBase newChild) {
        return false;
    }

    /**
     * @return Type of user realm repository.
     */
    public String getUserRealmRepositoryType() {
        return this.userRealmRepositoryType;
    }
    
    /**
     * @return Name or URL of the user realm repository.
     */
    public String getUserRealmRepositoryNameOrURL() {
        return this.userRealmRepositoryNameOrURL;
    }

    public void setUserRealmRepositoryType(String value) {
        this.userRealmRepositoryType = value;
    }
}
