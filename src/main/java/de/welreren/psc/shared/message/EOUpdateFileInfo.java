/*
 * Carries what an update site reports about one file as XML attributes with no children: whether
 * it is available, a transfer ID, its content length and its last-modified value. Writing always
 * emits all four attributes and replaces a null with ATTR_VAL_UNKNOWN_OR_NULL. Reading passes each
 * attribute to the String setters, which turn that marker back into null for the two numbers and
 * parse any other text as a long.
 */
package de.welreren.psc.shared.message;

import com.velrevia.lib.logging.ILogger;
import com.velrevia.lib.logging.Logger;

import de.welreren.lib.xml.encoding.EOEncodableObject;
import de.welreren.lib.xml.encoding.EXEncoderException;
import de.welreren.lib.xml.encoding.EncodableObjectBase;
import de.welreren.lib.xml.encoding.XMLContext;

public class EOUpdateFileInfo extends EOEncodableObject {

	private static final ILogger logger = Logger.getLogger(EOUpdateFileInfo.class);
	public static final String XML_NAME = "psc.updatesitefileinfo";
	
	private static final String ATTR_TAG_AVAILABLE = "available";
	private static final String ATTR_TAG_TRANSFER_ID = "transferID";
	private static final String ATTR_TAG_CONTENT_LENGTH = "contentLength";
	private static final String ATTR_TAG_LAST_MODIFIED = "lastModified";
	
	public static final String ATTR_VAL_AVAILABLE_AVAILABLE = "available";
	public static final String ATTR_VAL_AVAILABLE_NOT_AVAILABLE = "notAvailable";
	/**
	 * Written in place of a null value, so every attribute is present in the XML.
	 */
	public static final String ATTR_VAL_UNKNOWN_OR_NULL = "<valueUnkownOrNull>";
	
	/**
	 * Starts as notAvailable, so a file counts as unavailable unless an available attribute says
	 * otherwise.
	 */
	private String available = ATTR_VAL_AVAILABLE_NOT_AVAILABLE;
	private String transferID = null;
	private Long contentLength = null;
	private Long lastModified = null;
	
	public EOUpdateFileInfo() {
		super(XML_NAME);
	}

	public EOUpdateFileInfo(XMLContext context) {
		super(XML_NAME, context);
	}

	@Override
	protected void appendAttributesToXML(EncodableObjectBase.WriteContext writeContext) throws EXEncoderException {
		appendAttrToXML(writeContext, ATTR_TAG_AVAILABLE, getAvailable());
		// When read back, transferID is stored as given, so a null written here comes back as the
		// marker string, not as null.
		appendAttrToXML(writeContext, ATTR_TAG_TRANSFER_ID, (getTransferID() == null)? ATTR_VAL_UNKNOWN_OR_NULL : getTransferID());
		// For example, a null lastModified goes out as the marker, while 1500 goes out as "1500"
		// and parses back to 1500.
		appendAttrToXML(writeContext, ATTR_TAG_LAST_MODIFIED, (getLastModified() == null)? ATTR_VAL_UNKNOWN_OR_NULL : getLastModified().toString());
		appendAttrToXML(writeContext, ATTR_TAG_CONTENT_LENGTH, (getContentLength() == null)? ATTR_VAL_UNKNOWN_OR_NULL : getContentLength().toString());
	}

	@Override
	protected boolean setAttributeFromXML(String name, String value) {
		boolean knownAttribute = false;
		if (name.equals(ATTR_TAG_AVAILABLE)) {
			setAvailable(value);
			knownAttribute = true;
		} else if (name.equals(ATTR_TAG_TRANSFER_ID)) {
			setTransferID(value);
			knownAttribute = true;
		} else if (name.equals(ATTR_TAG_LAST_MODIFIED)) {
			setLastModified(value);
			knownAttribute = true;
		} else if (name.equals(ATTR_TAG_CONTENT_LENGTH)) {
			setContentLength(value);
			knownAttribute = true;
		}
		return knownAttribute;
	}

	@Override
	protected boolean hasChildren() {
		return false;
	}

	@Override
	protected void writeChildrenToXML(EncodableObjectBase.WriteContext writeContext, int depth) throws EXEncoderException {
    // no children
	}

	@Override
	protected boolean addChildFromXML(EncodableObjectBase newChild) {
    // no children
		return false;
	}

	public String getAvailable() {
		return this.available;
	}
	
	public boolean isAvailableOnUpdateSite(){
		// Only the exact value available gives true; notAvailable, null or any other text gives
		// false.
		return ATTR_VAL_AVAILABLE_AVAILABLE.equals(available);
	}
	
	public void setAvailable(String available) {
		this.available = available;
	}

	public String getTransferID() {
		return this.transferID;
	}
	
	public void setTransferID(String transferID) {
		this.transferID = transferID;
	}
	
	public Long getContentLength() {
		return contentLength;
	}

	/**
	 * Parses the attribute text. The marker gives null, and text that is not a whole number, such
	 * as "12kb", also gives null; the error is logged instead of thrown, so one bad attribute does
	 * not stop decoding.
	 */
	public void setContentLength(String contentLength) {
		if(ATTR_VAL_UNKNOWN_OR_NULL.equals(contentLength)){
			this.contentLength = null;
		} else {
			try {
				this.contentLength = Long.parseLong(contentLength);	
			} catch (NumberFormatException nfe) {
				this.contentLength = null;
				logger.error("Illegal contentLength value detected.",nfe);
			}
		}
	}
	
	public void setContentLength(Long contentLength) {
		this.contentLength = contentLength;
	}
	
	public Long getLastModified() {
		return lastModified;
	}

	/**
	 * Same rules as the String form of setContentLength: the marker or text that cannot be parsed
	 * leaves lastModified null.
	 */
	public void setLastModified(String lastModified) {
		if (ATTR_VAL_UNKNOWN_OR_NULL.equals(lastModified)) {
			this.lastModified = null;
		} else {
			try {
				this.lastModified = Long.parseLong(lastModified);	
			} catch (NumberFormatException nfe) {
				this.lastModified = null;
				logger.error("Illegal lastModified value detected.",nfe);
			}		
		}
	}
	
	public void setLastModified(Long lastModified) {
		this.lastModified = lastModified;
	}

}
