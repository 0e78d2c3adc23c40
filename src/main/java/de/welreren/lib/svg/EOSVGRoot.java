/*
 * Describes the outermost svg element for output only. Width and height are stored as strings and
 * written only when they differ from "100%". The four viewBox numbers are joined into one string,
 * which is written only when it differs from the all-zero default. The namespace and version
 * attributes are appended every time. Nothing is read from XML, and no children are written.
 */
package de.welreren.lib.svg;

import de.welreren.lib.xml.encoding.EXEncoderException;
import de.welreren.lib.xml.encoding.EncodableObjectBase;
import de.welreren.lib.xml.encoding.XMLContext;

public class EOSVGRoot extends EOAbstractSVG {
	
	public static String XML_NAME= "svg";
	
	private static final String ATTR_TAG_WIDTH ="width";
	private static final String ATTR_TAG_HEIGHT ="height";
	private static final String ATTR_TAG_VIEWBOX ="viewBox";
	private static final String ATTR_TAG_XMLNS ="xmlns";
	private static final String ATTR_TAG_XMLNS_XLINK ="xmlns:xlink";
	private static final String ATTR_TAG_XMLNS_EV ="xmlns:ev";
	private static final String ATTR_TAG_VERSION ="version";
	
	private static final String widthDefault = "100%";
	private static final String heightDefault = "100%";
	/**
	 * Matches the text that concatenating four 0.0 doubles produces, which is how an unset viewBox
	 * is recognised.
	 */
	private static final String viewBoxDefault = "0.0 0.0 0.0 0.0";
	
	
	private String width = widthDefault;
	private String height = heightDefault;
	/**
	 * These stay at Java's 0.0 default until set, so a fresh root omits viewBox.
	 */
	private double viewBoxX1;
	private double viewBoxY1;
	private double viewBoxX2;
	private double viewBoxY2;
	
	private static final String xmlns = "http://www.w3.org/2000/svg";
	private static final String xmlnsXLink = "http://www.w3.org/1999/xlink";
	private static final String xmlnsEv = "http://www.w3.org/2001/xml-events";
	private static final String version = "1.1";
	
	public EOSVGRoot(){
		super(XML_NAME);
	}
	
	/**
	 * Decoding constructor: with assertions on, it throws AssertionError after the base
	 * constructor runs.
	 */
	public EOSVGRoot(String xmlName, XMLContext xmlContext) {
		super(xmlName, xmlContext);
		assert false : "this class can not decode a xml file"; //$NON-NLS-1$
	}

	protected void appendAttributesToXML(EncodableObjectBase.WriteContext outp) throws EXEncoderException {
		
		if(!width.equals(widthDefault)){
			appendAttrToXML(outp, ATTR_TAG_WIDTH, width);
		}
		if(!height.equals(heightDefault)){
			appendAttrToXML(outp, ATTR_TAG_HEIGHT, height);
		}
		
		// Each double goes through Java's string conversion. For example, X1=0, Y1=0, X2=200,
		// Y2=100 gives "0.0 0.0 200.0 100.0", which differs from the default and is written. A
		// -0.0 would print as "-0.0" and also count as set.
		String valueViewBox = viewBoxX1 + " " + viewBoxY1 + " " + viewBoxX2 + " " + viewBoxY2; //$NON-NLS-1$ //$NON-NLS-2$ not i18n
		
		if(!valueViewBox.equals(viewBoxDefault)){
			appendAttrToXML(outp, ATTR_TAG_VIEWBOX, valueViewBox);
		}
		// These four attributes are appended unconditionally, in this order, after width, height
		// and viewBox.
		appendAttrToXML(outp, ATTR_TAG_XMLNS, xmlns);
		appendAttrToXML(outp, ATTR_TAG_XMLNS_XLINK, xmlnsXLink);
		appendAttrToXML(outp, ATTR_TAG_XMLNS_EV, xmlnsEv);
		appendAttrToXML(outp, ATTR_TAG_VERSION, version);
		
	}

	protected boolean setAttributeFromXML(String name, String value) {
		return false;
	}

	protected boolean hasChildren() {
		return false;
	}

	protected void writeChildrenToXML(EncodableObjectBase.WriteContext outp, int depth) throws EXEncoderException {
		
	}

	protected boolean addChildFromXML(EncodableObjectBase newChild) {
		return false;
	}

	public String getHeight() {
		return height;
	}
	public void setHeight(String height) {
		assert height != null;
		this.height = height;
	}
	public double getViewBoxX1() {
		return viewBoxX1;
	}

	public void setViewBoxX1(double viewBoxX1) {
		this.viewBoxX1 = viewBoxX1;
	}

	public double getViewBoxX2() {
		return viewBoxX2;
	}

	public void setViewBoxX2(double viewBoxX2) {
		this.viewBoxX2 = viewBoxX2;
	}

	public double getViewBoxY1() {
		return viewBoxY1;
	}

	public void setViewBoxY1(double viewBoxY1) {
		this.viewBoxY1 = viewBoxY1;
	}

	public double getViewBoxY2() {
		return viewBoxY2;
	}

	public void setViewBoxY2(double viewBoxY2) {
		this.viewBoxY2 = viewBoxY2;
	}

	public String getWidth() {
		return width;
	}
	public void setWidth(String width) {
		assert width != null;
		this.width = width;
	}
}
