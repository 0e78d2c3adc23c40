/*
 * Renders a string as an SVG text element at a point, carrying length, anchor, colour, font
 * family, height, weight and style. Text in direction ANGLE_0 is written directly. Any other
 * direction wraps the element in a group whose transform turns it about the text position.
 */
package de.welreren.lib.svg;

import com.velrevia.lib.geometry.Direction;
import com.velrevia.lib.geometry.Geo;
import com.velrevia.lib.geometry.Point;
import com.velrevia.lib.graphics.Color;

import de.welreren.lib.xml.encoding.EXEncoderException;
import de.welreren.lib.xml.encoding.EncodableObjectBase;

public class SVGText extends SVGAbstractConverter {
	
	private final String text;
	
	private final Point point;
	private final Direction direction;
	private final double textLength;
	private final int textAlignment;
	private final Color textColor;
	private final String fontFamiliy;
	private final double textHeight;
	private final boolean isBold;
	private final boolean isItalic;
	
	public SVGText(final String text, final Point point, final Direction direction, final int textAlignment, final double textLength, 
			      final Color textColor, final String fontFamiliy, final double textHeight, final boolean isBold, final boolean isItalic) {
		assert text != null;
		assert point != null;
		// Only alignment codes 1, 2 and 4 are accepted, and they are passed unchanged to the text
		// anchor.
		assert  textAlignment == 1 ||textAlignment == 2 || textAlignment == 4;
		assert textColor != null : "textColor = null";
		assert fontFamiliy != null;
		// Heights down to -1e-10 are tolerated, so rounding around zero does not trip the
		// assertion.
		assert textHeight >= 0.0 - 1e-10: "textHeight < null";	
		
		this.text  = text;
		this.point = point;
		this.direction = direction;
		this.textAlignment = textAlignment;
		this.textLength = textLength;
		this.textColor = textColor;
		this.fontFamiliy = fontFamiliy;
		this.textHeight = textHeight;
		this.isBold = isBold;
		this.isItalic = isItalic;
	}
	
	public void writeToXML(final EncodableObjectBase.WriteContext writeContext,
			final int indention) throws EXEncoderException {

		final EOSVGText svgText= new EOSVGText();
		svgText.setTextValue(text);
		svgText.setTextLength(textLength);
		svgText.setTextAnchor(textAlignment);
		svgText.setTextColor(SVGConvertHelper.convertColorToSVGColor(textColor));
		svgText.setFontFamily(fontFamiliy);
		svgText.setTextHeight(textHeight);
		svgText.setFontWeight(convertFontWeight());
		svgText.setFontStyle(convertFontStyle());
		svgText.setX(point.x);
		svgText.setY(point.y);
		// Only a direction equal to ANGLE_0 skips the group; the element is then written at the
		// caller's indention.
		if(direction.equalsDirection(Direction.ANGLE_0)) {
			svgText.writeXMLBody(writeContext,indention);
		}
		else {
			final EOSVGG rotation = new EOSVGG();
			// rotate around the text position [x,y] instead of the origin
			double angleGeo = direction.getAngle();
			// The geometry angle is negated and normalized before it enters the transform; for an
			// angle value a at point (10, 20) the attribute reads "rotate(a,10.0,20.0)".
			final double angleSVG = Geo.getNormalizedAngle(-angleGeo);
			rotation.setTransform("rotate("+Double.toString(angleSVG)+","+Double.toString(point.x)+","+Double.toString(point.y)+")");
			rotation.writeSplittedToXMLOpenElement(writeContext,indention,false);
			// The text sits one indention level deeper inside the group, whose open and close tags
			// share the outer level.
			svgText.writeXMLBody(writeContext,indention+1);
			rotation.writeSplittedToXMLCloseElement(writeContext,indention,false);
		}
	}	
	/**
	 * Maps the bold flag to the font-weight value "bold" or "normal"; convertFontStyle does the
	 * same for italic.
	 */
	private String convertFontWeight() {
		
		if(this.isBold){
			return "bold";
		}
		else {
			return "normal";
		}
	}
	
	private String convertFontStyle() {
		if(isItalic) {
			return "italic";
		}
		else{
			return "normal";
		}
	}
}
