/*
 * Reports whether a license is available, together with a handle, as an attribute-only LicenseInfo
 * element. The constructors that take no values start with no license and a null handle, and
 * reading from XML overwrites only the attributes present.
 */
package de.welreren.psc.shared.message;

import de.welreren.lib.xml.encoding.EOEncodableObject;
import de.welreren.lib.xml.encoding.EXEncoderException;
import de.welreren.lib.xml.encoding.EncodableObjectBase;
import de.welreren.lib.xml.encoding.XMLContext;

public class EOLicenseInfo extends EOEncodableObject {
    
    public static final String XML_NAME = "LicenseInfo";
    
    private static final String ATTR_TAG_LICENSE_AVAILABLE = "licenseAvailable";
    private static final String ATTR_TAG_HANDLE = "handle";
    
    private boolean licenseAvailable;
    private String handle = null;

    public EOLicenseInfo() {
        super(XML_NAME);
        licenseAvailable = false;
        this.handle = null;
    }
    
    /**
     * Sets both values at once; a null handle is accepted and kept.
     */
    public EOLicenseInfo(boolean available, String hdl) {
        super(XML_NAME);
        licenseAvailable = available;
        this.handle = hdl;
    }

    public EOLicenseInfo(XMLContext xmlContext) {
        super(XML_NAME, xmlContext);
        licenseAvailable = false;
        this.handle = null;
    }

    @Override
    protected void appendAttributesToXML(WriteContext writeContext) throws EXEncoderException {
        // The availability flag is written as a boolean attribute and the handle as stored,
        // possibly null.
        appendAttrToXML(writeContext, ATTR_TAG_LICENSE_AVAILABLE, this.licenseAvailable);
        appendAttrToXML(writeContext, ATTR_TAG_HANDLE, this.handle);
    }

    @Override
    protected boolean setAttributeFromXML(String name, String value) {
        // Names other than licenseAvailable and handle return false, reporting them as not
        // handled.
        if (name.equals(ATTR_TAG_LICENSE_AVAILABLE)) {
            this.licenseAvailable = toBoolean(value);
            return true;
        }
        if (name.equals(ATTR_TAG_HANDLE)) {
            this.handle = value;
            return true;
        }
        return false;
    }
    
    @Override
    protected boolean hasChildren() {
        return false;
    }
    
    @Override
    protected void writeChildrenToXML(WriteContext writeContext, int depth) throws EXEncoderException {
    }
    
    @Override
    protected boolean addChildFromXML(EncodableObjectBase newChild) {
        return false;
    }
    
    public boolean isLicenseAvailable() {
        return this.licenseAvailable;
    }
    
    public String getHandle() {
        return this.handle;
    }
    

    public void setLicenseAvailable(boolean available) {
        this.licenseAvailable = available;
    }
    
    public void setHandle(String handle) {
        this.handle = handle;
    }
}
