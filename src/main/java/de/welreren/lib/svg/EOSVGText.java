/*
 * Describes an SVG text element for output only. The setters hold the position, an optional forced
 * text length, the anchor, font and color settings, plus the text itself. appendAttributesToXML
 * writes the attributes, while writeContentToXML emits the text as element content. Most
 * attributes are skipped when equal to their defaults, but font-family and font-size are written
 * every time. The anchor is kept as one of four keyword strings and exchanged with callers as an
 * int code, and the XML read hooks return false.
 */
package de.welreren.lib.svg;

import com.velrevia.lib.geometry.Geo;

import de.welreren.lib.xml.encoding.EXEncoderException;
import de.welreren.lib.xml.encoding.EncodableObjectBase;
import de.welreren.lib.xml.encoding.XMLContext;

public class EOSVGText extends EOAbstractSVG {

	public static String XML_NAME = "text";

	private static final String ATTR_TAG_X = "x";
	private static final String ATTR_TAG_Y = "y";
	private static final String ATTR_TAG_TEXTLENGTH = "textLength";
	private static final String ATTR_TAG_TEXTLENGTHADJUST = "lengthAdjust";
	private static final String ATTR_TAG_TEXTANCHOR = "text-anchor";
	private static final String ATTR_TAG_FONT_FAMILIY = "font-family";
	private static final String ATTR_TAG_FILL_COLOR = "fill";
	private static final String ATTR_TAG_TEXT_HEIGHT = "font-size";
	private static final String ATTR_TAG_FONT_WEIGHT = "font-weight";
	private static final String ATTR_TAG_FONT_STYLE = "font-style";

	private static final String ATTR_VALUE_TEXTANCHOR_START = "start";
	private static final String ATTR_VALUE_TEXTANCHOR_MIDDLE = "middle";
	private static final String ATTR_VALUE_TEXTANCHOR_END = "end";
	private static final String ATTR_VALUE_TEXTANCHOR_INHERIT = "inherit";
	private static final String ATTR_VALUE_TEXTLENGTHADJUST_SPACINGANDGLYPHS = "spacingAndGlyphs";

	private static final double xDefault = 0.0;
	private static final double yDefault = 0.0;
	/**
	 * A length of zero means no forced length. Any other value makes appendAttributesToXML write
	 * both textLength and lengthAdjust="spacingAndGlyphs".
	 */
	private static final double textLenghtDefault = 0.0;
	private static final String textAnchorDefault = ATTR_VALUE_TEXTANCHOR_INHERIT;
	private static final String textColorDefault = "rgb(0,0,0)"; //$NON-NLS-1$
	private static final String fontWeightDefault = "normal";
	private static final String fontStyleDefault = "normal";

	private double x = xDefault;
	private double y = yDefault;
	private double textLength = textLenghtDefault;
	private String textAnchor = textAnchorDefault;
	/**
	 * Empty by default yet always written, so an unset family still yields a font-family
	 * attribute.
	 */
	private String fontFamily = ""; //$NON-NLS-1$
	private String textColor = textColorDefault;
	/**
	 * Has no explicit default: it stays 0.0 until setTextHeight is called and is written as
	 * font-size unconditionally.
	 */
	private double textHeight;
	private String fontWeight = fontWeightDefault; 
	private String fontStyle = fontStyleDefault;
	/**
	 * Null until setTextValue is called; writeContentToXML passes it on as content as it stands.
	 */
	private String textValue;


	public EOSVGText() {
		super(XML_NAME);
	}

	public EOSVGText(String xmlName, XMLContext xmlContext) {
		super(xmlName, xmlContext);
		assert false : "this class can not decode a xml file"; //$NON-NLS-1$
	}

	protected void appendAttributesToXML(EncodableObjectBase.WriteContext outp) throws EXEncoderException {

		if (x != xDefault) {
			appendAttrToXML(outp, ATTR_TAG_X, x);
		}
		if (y != yDefault) {
			appendAttrToXML(outp, ATTR_TAG_Y, y);
		}
		// Unlike x and y, this test goes through Geo.equals rather than !=.
		if (!Geo.equals(textLength, textLenghtDefault)) {
			appendAttrToXML(outp, ATTR_TAG_TEXTLENGTH, textLength);
			appendAttrToXML(outp, ATTR_TAG_TEXTLENGTHADJUST, ATTR_VALUE_TEXTLENGTHADJUST_SPACINGANDGLYPHS);
		}
		// Identity comparison: textAnchor is only ever assigned one of the constant strings, so it
		// matches the default reference exactly when it holds "inherit".
		if (textAnchor != textAnchorDefault) {
			appendAttrToXML(outp, ATTR_TAG_TEXTANCHOR, textAnchor);
		}

		appendAttrToXML(outp, ATTR_TAG_FONT_FAMILIY, fontFamily);

		if (!textColor.equals(textColorDefault)) {
			appendAttrToXML(outp, ATTR_TAG_FILL_COLOR, textColor);
		}

		appendAttrToXML(outp, ATTR_TAG_TEXT_HEIGHT, textHeight);

		if (!fontWeight.equals(fontWeightDefault)) {
			appendAttrToXML(outp, ATTR_TAG_FONT_WEIGHT, fontWeight);
		}
		if (!fontStyle.equals(fontStyleDefault)) {
			appendAttrToXML(outp, ATTR_TAG_FONT_STYLE, fontStyle);
		}
	}

	protected void writeContentToXML(EncodableObjectBase.WriteContext outp) throws EXEncoderException {
		appendContentToXML(outp, textValue); 
	}

	/**
	 * Always true, so the element is reported as having content even before setTextValue is
	 * called.
	 */
	protected boolean hasContent() { 
		return true;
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

	public String getTextValue() {
		return textValue;
	}

	public void setTextValue(String textValue) {
		assert textValue != null;
		this.textValue = textValue;
	}

	public double getX() {
		return x;
	}

	public void setX(double x) {
		this.x = x;
	}

	public double getY() {
		return y;
	}

	public void setY(double y) {
		this.y = y;
	}

	public double getTextLength() {
		return textLength;
	}

	public void setTextLength(double textLength) {
		this.textLength = textLength;
	}

	// anchor codes: 1 = start, 2 = middle, 4 = end, 0 = inherit
	public int getTextAnchor() {
		// Any stored string other than start, middle or end maps to 0. Since setTextAnchor stores
		// only the four constants, that case is "inherit".
		int textAnchorAsInt;
		if (textAnchor.equals(ATTR_VALUE_TEXTANCHOR_START)) {
			textAnchorAsInt = 1;
		} else if (textAnchor.equals(ATTR_VALUE_TEXTANCHOR_MIDDLE)) {
			textAnchorAsInt = 2;
		} else if (textAnchor.equals(ATTR_VALUE_TEXTANCHOR_END)) {
			textAnchorAsInt = 4;
		} else {
			textAnchorAsInt = 0;
		}
		return textAnchorAsInt;
	}

	/**
	 * Codes outside 1, 2 and 4 fall back to inherit; for example, setTextAnchor(3) followed by
	 * getTextAnchor() returns 0.
	 */
	public void setTextAnchor(int textAnchorInt) {
		switch (textAnchorInt) {
		case 1:
			textAnchor = ATTR_VALUE_TEXTANCHOR_START;
			break;
		case 2:
			textAnchor = ATTR_VALUE_TEXTANCHOR_MIDDLE;
			break;
		case 4:
			textAnchor = ATTR_VALUE_TEXTANCHOR_END;
			break;
		default:
			textAnchor = ATTR_VALUE_TEXTANCHOR_INHERIT;
			break;
		}
	}

	public String getFontFamily() {
		return fontFamily;
	}

	public void setFontFamily(String fontFamily) {
		this.fontFamily = fontFamily;
	}

	public String getTextColor() {
		return textColor;
	}

	public void setTextColor(String textColor) {
		this.textColor = textColor;
	}

	public String getFontStyle() {
		return fontStyle;
	}

	public void setFontStyle(String fontStyle) {
		assert fontStyle != null;
		this.fontStyle = fontStyle;
	}

	public String getFontWeight() {
		return fontWeight;
	}

	public void setFontWeight(String fontWeight) {
		assert fontWeight != null;
		this.fontWeight = fontWeight;
	}
	
	public double getTextHeight() {
		return textHeight;
	}
	
	public void setTextHeight(double textHeight) {
		this.textHeight = textHeight;
	}
}
