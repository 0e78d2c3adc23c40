/*
 * Describes one SVG line element for output only: callers set its endpoints and stroke properties
 * through the setters, and appendAttributesToXML turns each field that differs from its default
 * into an attribute. A fresh instance therefore writes a line element with no attributes at all.
 * The element never has children, and both XML read hooks answer false, so nothing is taken from
 * parsed input.
 */
package de.welreren.lib.svg;

import de.welreren.lib.xml.encoding.EXEncoderException;
import de.welreren.lib.xml.encoding.EncodableObjectBase;
import de.welreren.lib.xml.encoding.XMLContext;

public class EOSVGLine extends EOAbstractSVG {
	
	public static String XML_NAME= "line";
	
	private static final String ATTR_TAG_X1 ="x1";
	private static final String ATTR_TAG_X2 ="x2";
	private static final String ATTR_TAG_Y1 ="y1";
	private static final String ATTR_TAG_Y2 ="y2";
	private static final String ATTR_TAG_STROKE ="stroke";
	private static final String ATTR_TAG_STROKE_WIDTH ="stroke-width";
	private static final String ATTR_TAG_STROKE_LINECAP ="stroke-linecap";
	
	private static final double  x1Default = 0;
	private static final double  x2Default = 0;
	private static final double  y1Default = 0;	
	private static final double  y2Default = 0;
	
	/**
	 * With the default "none", the stroke attribute is left out until setLineColor stores some
	 * other string. The check uses equals, so a separately built "none" also counts as the
	 * default.
	 */
	private static final String lineColorDefault = "none";
	private static final double lineWidthDefault = 1.0;
	private static final String lineCapDefault = "butt";
	
	private double x1 = x1Default;
	private double x2 = x2Default;
	private double y1 = y1Default;
	private double y2 = y2Default;
	
	private String lineColor = lineColorDefault;
	private double lineWidth = lineWidthDefault;
	private String lineCap = lineCapDefault;
	
	public EOSVGLine(){
		super(XML_NAME);
	}
	
	/**
	 * Decoding constructor: with assertions enabled it throws AssertionError right after the base
	 * constructor runs, and setAttributeFromXML and addChildFromXML below accept nothing.
	 */
	public EOSVGLine(String xmlName, XMLContext xmlContext) {
		super(xmlName, xmlContext);
		assert false : "this class can not decode a xml file"; //$NON-NLS-1$
	}

	protected boolean addChildFromXML(EncodableObjectBase newChild) {
		return false;
	}

	protected void appendAttributesToXML(EncodableObjectBase.WriteContext outp) throws EXEncoderException {
		
		// Plain != on doubles: x1 = 0.0 or -0.0 leaves the attribute out, while 1e-12 writes it.
		// Coordinates are emitted as x1, y1, x2, y2, not in field order.
		if(x1 != x1Default){
			appendAttrToXML(outp, ATTR_TAG_X1, x1);
		}
		if(y1 != y1Default){
			appendAttrToXML(outp, ATTR_TAG_Y1, y1);
		}
		if(x2 != x2Default){
			appendAttrToXML(outp, ATTR_TAG_X2, x2);
		}
		if(y2 != y2Default){
			appendAttrToXML(outp, ATTR_TAG_Y2, y2);
		}
		// Depends on setLineColor and setLineCap keeping both strings non-null, since equals is
		// called on the field itself.
		if(!lineColor.equals(lineColorDefault)){
			appendAttrToXML(outp, ATTR_TAG_STROKE, lineColor);
		}
		if(lineWidth != lineWidthDefault){
			appendAttrToXML(outp, ATTR_TAG_STROKE_WIDTH, lineWidth);
		}
		if(!lineCap.equals(lineCapDefault)){
			appendAttrToXML(outp, ATTR_TAG_STROKE_LINECAP, lineCap);
		}
		
	}

	protected boolean hasChildren() {
		return false;
	}

	protected boolean setAttributeFromXML(String name, String value) {
		return false;
	}

	protected void writeChildrenToXML(EncodableObjectBase.WriteContext outp, int depth) throws EXEncoderException {
	}

	public double getX1() {
		return x1;
	}
	public void setX1(double x1) {
		this.x1 = x1;
	}
	public double getX2() {
		return x2;
	}
	public void setX2(double x2) {
		this.x2 = x2;
	}
	public double getY1() {
		return y1;
	}
	public void setY1(double y1) {
		this.y1 = y1;
	}
	public double getY2() {
		return y2;
	}
	public void setY2(double y2) {
		this.y2 = y2;
	}
	public String getLineColor() {
		return lineColor;
	}
	public void setLineColor(String lineColor) {
		assert lineColor != null;
		this.lineColor = lineColor;
	}
	public double getLineWidth() {
		return lineWidth;
	}
	public void setLineWidth(double lineWidth) {
		this.lineWidth = lineWidth;
	}
	public String getLineCap() {
		return lineCap;
	}
	public void setLineCap(String linecap) {
		assert linecap != null;
		this.lineCap = linecap;
	}
}
