/*
 * Models an SVG image element for output only. Setters store position, size, link target and
 * transform string. appendAttributesToXML writes each one only when it differs from its default:
 * numbers by exact comparison with 0.0, strings by equals against the empty string. No children
 * exist and no attributes are read from XML.
 */
package de.welreren.lib.svg;

import de.welreren.lib.xml.encoding.EXEncoderException;
import de.welreren.lib.xml.encoding.EncodableObjectBase;
import de.welreren.lib.xml.encoding.XMLContext;

/**
* SVG image element with the attributes
* x, y, width, height, xlink:href and transform.
*/

public class EOSVGImage
extends
EOAbstractSVG {

	public static String XML_NAME = "image";

	private static final String ATTR_TAG_X = "x";
	private static final String ATTR_TAG_Y = "y";
	private static final String ATTR_TAG_WIDTH = "width";
	private static final String ATTR_TAG_HEIGHT = "height";
	private static final String ATTR_TAG_TRANSFORM = "transform";
	private static final String ATTR_TAG_URI = "xlink:href";
	
	
	
	private static final double xDefault = 0.0;
	private static final double yDefault = 0.0; 
	/**
	 * Zero width and height are the defaults, so a size left at 0.0 produces no width or height
	 * attribute at all.
	 */
	private static final double widthDefault = 0.0;
	private static final double heightDefault = 0.0;
	private static final String transformationDefault = "";
	private static final String uriDefault = "";
	
	private double x = xDefault;
	private double y = yDefault; 
	private double width = widthDefault;
	private double height = heightDefault;
	private String transformation = transformationDefault;
	private String uri = uriDefault;
  
	
	public EOSVGImage () {
		super(XML_NAME);
	}

	public EOSVGImage (String aXmlName, XMLContext pContext) {
		super(aXmlName, pContext);
		// With assertions enabled, this decoding constructor fails at once.
		assert false : "this class can not decode a xml file";
	}

	@Override
	protected void appendAttributesToXML(WriteContext outp)
	throws EXEncoderException {
		if (x != xDefault) {
			appendAttrToXML(outp, ATTR_TAG_X, x);
		}
		if (y != yDefault) {
			appendAttrToXML(outp, ATTR_TAG_Y, y);
		}
		// Width 60 with height left at 0.0, for example, writes only the width attribute.
		if (width != widthDefault) {
			appendAttrToXML(outp, ATTR_TAG_WIDTH, width);
		}
		if (height != heightDefault) {
			appendAttrToXML(outp, ATTR_TAG_HEIGHT, height);
		}
		// The link target is written before the transform, and only when a non-empty uri was set.
		if (!uri.equals(uriDefault)) {
		    appendAttrToXML(outp, ATTR_TAG_URI, uri);
		}
		if (!transformation.equals(transformationDefault)) {
			appendAttrToXML(outp, ATTR_TAG_TRANSFORM, transformation);
		}
	}


	@Override
	protected boolean setAttributeFromXML(String pName, String pValue) {
		return false;
	}


	@Override
	protected boolean hasChildren() {
		return false;
	}


	@Override
	protected void writeChildrenToXML(WriteContext outp, int pIndent)
			throws EXEncoderException {
		// empty here ...
	}


	@Override
	protected boolean addChildFromXML(EncodableObjectBase newChild) {
		return false;
	}
 

	/**
	 * @return double
	 */
	public double getHeight() {
		return height;
	}

	/**
	 * @param newHeight double
	 */
	public void setHeight(double newHeight) {
		height = newHeight;
	}
	
	public void setUri( String newUri )
	{
		// Null is rejected only by assertion; a null uri would make the equals check in
		// appendAttributesToXML throw.
		assert ( null != newUri );
			
		uri = newUri;
	}


	/**
	 * @return String
	 */
	public String getUri() {
		return this.uri;
	}

	/**
	 * @return double
	 */
	public double getWidth() {
		return width;
	}

	/**
	 * @param newWidth double
	 */
	public void setWidth(double newWidth) {
		width = newWidth;
	}

	/**
	 * @return double
	 */
	public double getX() {
		return x;
	}

	/**
	 * @param newX double
	 */
	public void setX(double newX) {
		x = newX;
	}

	/**
	 * @return double
	 */
	public double getY() {
		return y;
	}

	/**
	 * @param newY double
	 */
	public void setY(double newY) {
		y = newY;
	}
	
	/**
	 * @param strTrans String
	 */
	public void setTransformation(String strTrans) {
		// Any string is stored as given. The empty default means no transform attribute, while a
		// null value would fail at the equals check when attributes are written.
		transformation = strTrans;
	}
	/**
	 * @return String
	 */
	public String getTransformation() {
		return transformation;
	}

}
