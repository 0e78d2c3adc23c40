/*
 * Renders a geometry point as a filled SVG circle whose diameter equals the given line width, so
 * the point looks like a dot drawn with a stroke of that width.
 */
package de.welreren.lib.svg;

import com.velrevia.lib.geometry.Point;
import com.velrevia.lib.graphics.Color;

import de.welreren.lib.xml.encoding.EXEncoderException;
import de.welreren.lib.xml.encoding.EncodableObjectBase;

public class SVGPoint extends SVGAbstractConverter{
	private final Point point;
	private final Color pointColor;
	private final double lineWidth;
	public SVGPoint(final Point point, final Color pointColor, final double lineWidth) {
		assert point != null;
		assert pointColor != null : "pointColor = null";
		assert lineWidth >= 0.0 - 1e-10: "lineWidth < null";
		this.point = point;
		this.pointColor = pointColor;
		this.lineWidth = lineWidth;
	}
	
	public void writeToXML(final EncodableObjectBase.WriteContext writeContext,
			final int indention) throws EXEncoderException {
		final EOSVGCircle svgCircle = new EOSVGCircle();
		svgCircle.setCx(point.x);
		svgCircle.setCy(point.y);
		// The radius is half the width: a width of 0.5 gives r = 0.25, and a zero width gives a
		// zero-radius circle.
		svgCircle.setR(lineWidth/2.0);
		svgCircle.setCircleColor(SVGConvertHelper.convertColorToSVGColor(pointColor));
		svgCircle.writeXMLBody(writeContext,indention);
	}
}
