/*
 * Converts one geometry line into an SVG line element: the constructor keeps the segment, colour
 * and stroke width, and writeToXML copies them onto a fresh element and writes it at the given
 * indention.
 */
package de.welreren.lib.svg;

import com.velrevia.lib.geometry.Line;
import com.velrevia.lib.graphics.Color;

import de.welreren.lib.xml.encoding.EXEncoderException;
import de.welreren.lib.xml.encoding.EncodableObjectBase;

public class SVGLine extends SVGAbstractConverter {
	private final Line line;
	private final double lineWidth;
	private final Color lineColor;
	public SVGLine(final Line line, final Color lineColor, final double lineWidth) {
		assert line != null;
		assert lineColor != null : "lineColor = null";
		// Widths down to -1e-10 are accepted, so a zero width carrying rounding error does not
		// trip the assertion.
		assert lineWidth >= 0.0- 1e-10: "lineWidth < null";
		this.line = line;
		this.lineColor = lineColor;
		this.lineWidth = lineWidth;
	}
	
	public void writeToXML(final EncodableObjectBase.WriteContext writeContext,
			final int indention) throws EXEncoderException {
		final EOSVGLine svgLine= new EOSVGLine();
		svgLine.setX1(line.start.x);
		svgLine.setX2(line.end.x);
		svgLine.setY1(line.start.y);
		svgLine.setY2(line.end.y);
		
		svgLine.setLineColor(SVGConvertHelper.convertColorToSVGColor(lineColor));
		svgLine.setLineWidth(lineWidth);
		// Round caps extend each end by half the stroke width beyond the endpoints.
		svgLine.setLineCap("round");
		svgLine.writeXMLBody(writeContext,indention);


		
	}		
}
