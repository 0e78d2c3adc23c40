/*
 * Describes one SVG path element for output only. The setters fill in path data, stroke, fill and
 * line cap, and appendAttributesToXML writes just the fields that differ from their defaults, in
 * the order d, stroke, stroke-width, fill, fill-opacity, stroke-linecap. It has no children, and
 * both XML read hooks return false.
 */
package de.welreren.lib.svg;

import de.welreren.lib.xml.encoding.EXEncoderException;
import de.welreren.lib.xml.encoding.EncodableObjectBase;
import de.welreren.lib.xml.encoding.XMLContext;

public class EOSVGPath extends EOAbstractSVG {
	
	public static String XML_NAME= "path";
	
	private static final String ATTR_TAG_D ="d";
	private static final String ATTR_TAG_STROKE ="stroke";
	private static final String ATTR_TAG_STROKE_WIDTH ="stroke-width";
	private static final String ATTR_TAG_FILLCOLOR ="fill";
	private static final String ATTR_TAG_STROKE_LINECAP ="stroke-linecap";
	private static final String ATTR_TAG_FILL_OPACITY = "fill-opacity";	
	
	/**
	 * Path data stays out of the output until setDValue stores a different string, so an untouched
	 * path carries no d attribute.
	 */
	private static final String dValueDefault = "";
	private static final String pathColorDefault = "none";
	private static final double pathWidthDefault = 1.0;
	/**
	 * This is the same text that SVGConvertHelper.convertColorToSVGColor produces for a black
	 * color, so a black fill is treated as the default and no fill attribute is written.
	 */
	private static final String fillColorDefault = "rgb(0,0,0)";
	private static final String lineCapDefault = "butt";
	private static final double fillOpacityDefault = 1.0;
	
	private String dValue = dValueDefault;
	private String pathColor = pathColorDefault;
	private double pathWidth = pathWidthDefault;
	private String fillColor = fillColorDefault;
	private String lineCap = lineCapDefault;
	private double fillOpacity = fillOpacityDefault;
	
	public EOSVGPath(){
		super(XML_NAME);
	}
	
	/**
	 * Decoding constructor: with assertions on, it fails with AssertionError once the base
	 * constructor has run.
	 */
	public EOSVGPath(String xmlName, XMLContext xmlContext) {
		super(xmlName, xmlContext);
		assert false : "this class can not decode a xml file"; //$NON-NLS-1$
	}

	protected void appendAttributesToXML(EncodableObjectBase.WriteContext outp) throws EXEncoderException {
		
		if(!dValue.equals(dValueDefault)){
			appendAttrToXML(outp, ATTR_TAG_D, dValue);
		}
		if(!pathColor.equals(pathColorDefault)){
			appendAttrToXML(outp, ATTR_TAG_STROKE, pathColor);
		}
		// Exact double comparisons: a width of 1.0 is dropped while 1.5 is written, and the same
		// holds for a fill opacity of 1.0 versus 0.5.
		if(pathWidth != pathWidthDefault){
			appendAttrToXML(outp, ATTR_TAG_STROKE_WIDTH, pathWidth);
		}
		// String fields are compared with equals, so the setters' non-null assertions are what
		// keep these calls from being made on null.
		if(!fillColor.equals(fillColorDefault)){
			appendAttrToXML(outp, ATTR_TAG_FILLCOLOR, fillColor);
		}
		if(fillOpacity != fillOpacityDefault){
			appendAttrToXML(outp, ATTR_TAG_FILL_OPACITY, fillOpacity);
		}
		if(!lineCap.equals(lineCapDefault)){
			appendAttrToXML(outp, ATTR_TAG_STROKE_LINECAP, lineCap);
		}
		
		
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

	public String getDValue() {
		return dValue;
	}
	public void setDValue(String value) {
		assert value != null;
		dValue = value;
	}
	public String getPathColor() {
		return pathColor;
	}
	public void setPathColor(String pathColor) {
		assert pathColor != null;
		this.pathColor = pathColor;
	}
	public double getPathWidth() {
		return pathWidth;
	}
	
	public double getFillOpacity() {
		return fillOpacity;
	}

	public void setPathWidth(double pathWidth) {
		this.pathWidth = pathWidth;
	}
	
	public void setFillOpacity(double fillOpacity) {
		this.fillOpacity = fillOpacity;
	}
	
	public String getFillColor() {
		return fillColor;
	}

	public void setFillColor(String fillColor) {
		assert fillColor != null;
		this.fillColor = fillColor;
	}

	public String getLineCap() {
		return lineCap;
	}
	public void setLineCap(String lineCap) {
		assert lineCap != null;
		this.lineCap = lineCap;
	}
}
