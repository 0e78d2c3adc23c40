package de.welreren.psc.shared.message;

import de.welreren.lib.xml.encoding.EXEncoderException;
import de.welreren.lib.xml.encoding.EncodableObjectBase;
import de.welreren.lib.xml.encoding.XMLContext;
import de.welreren.lib.xml.parameter.EOParameterSet;

/**
 * Class <code>EOServer</code> stores the connection settings of a PSC Server.
 */
public class EOServer extends EOParameterSet {

    public static String XML_NAME = "Server";
    private static final String ATTR_TAG_SERVER_ID = "serverID";
    private static final String ATTR_TAG_SERVER_NAME = "serverName";
    private static final String ATTR_TAG_SERVER_URL = "serverURL";
    private static final String ATTR_TAG_IS_LOCAL = "isLocal";
    private static final String ATTR_TAG_DEFAULT_USER = "defaultUser";
    private static final String ATTR_TAG_DEFAULT_PWD = "defaultPwd";
    private static final String ATTR_TAG_TMER_INTERVAL = "timerInterval";


    private String defaultPwd;
    private String defaultUser;
    private String serverID;
    private String serverName;
    private String serverURL;
    private int timerInterval = 60 * 1000;
    private boolean isLocal = false;

    public EOServer(XMLContext xmlContext) {
        super(XML_NAME);
    }

    public EOServer() {
        super(XML_NAME);
    }

    /**
     * ${@inheritDoc}
     */
    protected void appendAttributesToXML(WriteContext writeContext) throws EXEncoderException {
        appendAttrToXML(writeContext, ATTR_TAG_SERVER_ID, this.serverID);
        appendAttrToXML(writeContext, ATTR_TAG_SERVER_NAME, this.serverName);
        appendAttrToXML(writeContext, ATTR_TAG_SERVER_URL, this.serverURL);
        appendAttrToXML(writeContext, ATTR_TAG_IS_LOCAL, Boolean.toString(this.isLocal));
        appendAttrToXML(writeContext, ATTR_TAG_DEFAULT_USER, this.defaultUser);
        appendAttrToXML(writeContext, ATTR_TAG_DEFAULT_PWD, this.defaultPwd);
        appendAttrToXML(writeContext, ATTR_TAG_TMER_INTERVAL, this.timerInterval);
    }

    /**
     * ${@inheritDoc}
     */
    protected boolean setAttributeFromXML(String name, String value) {
        boolean knownAttribute = true;

        if (name.equals(ATTR_TAG_SERVER_ID)) {
            this.serverID = value;
        } else if (name.equals(ATTR_TAG_SERVER_NAME)) {
            this.serverName = value;
        } else if (name.equals(ATTR_TAG_SERVER_URL)) {
            this.serverURL = value;
        } else if (name.equals(ATTR_TAG_IS_LOCAL)) {
            this.isLocal = value.equalsIgnoreCase("true");
        } else if (name.equals(ATTR_TAG_DEFAULT_USER)) {
            this.defaultUser = value;
        } else if (name.equals(ATTR_TAG_DEFAULT_PWD)) {
            this.defaultPwd = value;
        } else if (name.equals(ATTR_TAG_TMER_INTERVAL)) {
            this.timerInterval = toInt(value);
        } else {
            knownAttribute = false;
        }

        return knownAttribute;
    }

    /**
     * ${@inheritDoc}
     */
    protected boolean hasChildren() {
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

    public String getServerID() {
        return this.serverID;
    }

    public String getServerName() {
        return this.serverName;
    }

    public String getDefaultUser() {
        return this.defaultUser;
    }

    public String getServerURL() {
        return this.serverURL;
    }

    /**
     * Get the default password.
     *
     * @return the default password.
     */
    public String getDefaultPwd() {
        return this.defaultPwd;
    }

    /**
     * Check if the server is local.
     *
     * @return true if the server is local. false otherwise.
     */
    @Deprecated
    public boolean isLocal() {
        return this.isLocal;
    }

    /**
     * Set the ID for the server.
     *
     * @param serverID The ID.
     */
    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    /**
     * Set the name for the server.
     *
     * @param serverName The name.
     */
    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    /**
     * Set the URL of the server.
     *
     * @param serverURL The server URL.
     */
    public void setServerURL(String serverURL) {
        this.serverURL = serverURL;
    }

    /**
     * Set the flag to inform the system that the server is local.
     *
     * @param isLocal True means the server is local, else false.
     */
    @Deprecated
    public void setIsLocal(boolean isLocal) {
        this.isLocal = isLocal;
    }

    /**
     * Set the default password.
     *
     * @param defaultPwd The default server password.
     */
    public void setDefaultPwd(String defaultPwd) {
        this.defaultPwd = defaultPwd;
    }

    /**
     * Reset all server information in this object.
     */
    public void reset() {
        this.defaultPwd = null;
        this.defaultUser = null;
        this.serverID = null;
        this.serverName = null;
        this.serverURL = null;
    }

    /**
     * Copy the server information into a new object, to be edited without changing this one.
     *
     * @return the copy.
     */
    public EOServer copy() {
        EOServer copy = new EOServer();
        copy.defaultPwd = this.defaultPwd;
        copy.defaultUser = this.defaultUser;
        copy.serverID = this.serverID;
        copy.serverName = this.serverName;
        copy.serverURL = this.serverURL;
        copy.timerInterval = this.timerInterval;
        copy.isLocal = this.isLocal;
        return copy;
    }

    /**
     * Get the time interval, in which the client connects to the server to check for information updates.
     *
     * @return The time interval. If not set, the value if "60000".
     */
    public int getTimerInterval() {
        return this.timerInterval;
    }

    /**
     * Change the time interval for the server poll in the client.
     *
     * @param interval The new interval in msec.
     */
    public void setTimerInterval(int interval) {
        this.timerInterval = interval;
    }

}
