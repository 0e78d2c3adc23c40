/*
 * Models an SVG circle element for output only. Setters store centre, radius, fill, stroke colour
 * and stroke width, and appendAttributesToXML writes them as attributes when the element is
 * encoded. Every attribute except fill is omitted while it equals its default, and fill is always
 * written. The element has no children, content or decodable attributes.
 */
package de.welreren.lib.svg;

import de.welreren.lib.xml.encoding.EXEncoderException;
import de.welreren.lib.xml.encoding.EncodableObjectBase;
import de.welreren.lib.xml.encoding.XMLContext;

public class EOSVGCircle
extends
EOAbstractSVG {

  /**
   * Element name used by the no-argument constructor.
   */
  public static String XML_NAME = "circle";
  
  private static final String ATTR_TAG_X = "cx";
  private static final String ATTR_TAG_Y = "cy";
  private static final String ATTR_TAG_RADIUS = "r";
  private static final String ATTR_TAG_FILL = "fill";
  private static final String ATTR_TAG_STROKE = "stroke";
  private static final String ATTR_TAG_STROKE_WIDTH = "stroke-width";
  
  /**
   * These defaults double as the omit-if-equal values in appendAttributesToXML, so a circle left
   * at radius 0.0 gets no r attribute.
   */
  private static final double cxDefault = 0.0;
  private static final double cyDefault = 0.0;
  private static final double rDefault = 0.0;
  private static final String circleColorDefault = "none";
  private static final String lineCircleColorDefault = "none"; 
  /**
   * Matches SVG's own stroke-width default of 1, so omitting the attribute at this value changes
   * nothing.
   */
  private static final double lineWidthDefault = 1.0;

  private double cx = cxDefault;
  private double cy = cyDefault;
  private double r = rDefault;
  private String circleColor = circleColorDefault; 
  private String lineCircleColor = lineCircleColorDefault;
  private double lineWidth = lineWidthDefault;
	
	
	public EOSVGCircle () {
		super(XML_NAME);
	}

	public EOSVGCircle (String aXmlName, XMLContext pContext) {
		super(aXmlName, pContext);
		// With assertions enabled, this decoding constructor fails at once.
		assert false : "this class can not decode a xml file";
	}


	@Override
	protected void appendAttributesToXML(WriteContext outp)
	throws EXEncoderException {
		// Exact double equality is used, so cx 0.0 is omitted but 1e-12 is written.
		if (cx != cxDefault) {
			appendAttrToXML(outp, ATTR_TAG_X, cx);
		}
		if (cy != cyDefault) {
			appendAttrToXML(outp, ATTR_TAG_Y, cy);
		}
		if (r != rDefault) {
			appendAttrToXML(outp, ATTR_TAG_RADIUS, r);
		}
		
		// Fill is written even when it is "none", because SVG's default fill is black and omitting
		// it would paint the circle.
		appendAttrToXML(outp, ATTR_TAG_FILL, circleColor);
		// A stroke of "none" is left out, which matches SVG's default of no stroke.
		if (!lineCircleColor.equals(lineCircleColorDefault)) {
		   appendAttrToXML(outp, ATTR_TAG_STROKE, lineCircleColor);
		}
		
		if (lineWidth != lineWidthDefault) {
		   appendAttrToXML(outp, ATTR_TAG_STROKE_WIDTH, lineWidth);
		}
	}


	@Override
	protected boolean setAttributeFromXML(String pName, String pValue) {
		// This element takes no attributes from XML.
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
	public double getCx() {
		return cx;
	}
	/**
	 * @param newCx double
	 */
	public void setCx(double newCx) {
		cx = newCx;
	}
	/**
	 * @return double
	 */
	public double getCy() {
		return cy;
	}
	/**
	 * @param newCy double
	 */
	public void setCy(double newCy) {
		cy = newCy;
	}
	
	/**
	 * @return double
	 */
	public double getLineWidth() {
		return lineWidth;
	}
	/**
	 * @param newWidth double
	 */
	public void setLineWidth(double newWidth) {
		lineWidth = newWidth;
	}
	
	/**
	 * @return double
	 */
	public double getR() {
		return r;
	}
	/**
	 * @param newR double
	 */
	public void setR(double newR) {
		r = newR;
	}
	/**
	 * @return the circleColor
	 */
	public String getCircleColor()
	{
	    return circleColor;
	}
	/**
	 * @param circleColor the circleColor to set
	 */
	public void setCircleColor(String circleColor)
	{
		assert (circleColor != null);
	    this.circleColor = circleColor;
	}
	/**
	 * @return the lineCircleColor
	 */
	public String getLineCircleColor()
	{
	    return lineCircleColor;
	}
	/**
	 * @param lineCircleColor the lineCircleColor to set
	 */
	public void setLineCircleColor(String lineCircleColor)
	{
		// Enforced only by assertion; a null stroke colour would make the equals check in
		// appendAttributesToXML throw.
		assert (lineCircleColor != null);
	    this.lineCircleColor = lineCircleColor;
	}
}
