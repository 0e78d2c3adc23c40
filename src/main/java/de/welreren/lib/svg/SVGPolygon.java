/*
 * Turns a polygon into one closed SVG path. writeToXML walks the corners in index order, emitting
 * a move-to for the first corner and a line-to for each later one. A corner that carries an arc is
 * drawn as an elliptical arc from the arc's start-angle point to its end-angle point. The path is
 * then closed and written with the fill colour and opacity.
 */
package de.welreren.lib.svg;

import com.velrevia.lib.geometry.Point;
import com.velrevia.lib.geometry.polygon.Polygon;
import com.velrevia.lib.geometry.polygon.PolygonCorner;
import com.velrevia.lib.graphics.Color;

import de.welreren.lib.xml.encoding.EXEncoderException;
import de.welreren.lib.xml.encoding.EncodableObjectBase;

public class SVGPolygon extends SVGAbstractConverter {
	private final Polygon polygon;
	private final Color fillColor;
	private final int fillAlpha;
	public SVGPolygon(final Polygon polygon, final Color fillColor, final int fillAlpha) {
		assert polygon != null;
		assert fillColor != null;
		
		this.polygon =polygon;
		this.fillColor = fillColor;
		this.fillAlpha = fillAlpha;
	}

	public void writeToXML(final EncodableObjectBase.WriteContext writeContext,
			final int indention) throws EXEncoderException {
		final EOSVGPath svgPath = new EOSVGPath();
		
		
		// Example for plain corners (0,0), (10,0), (10,5): " M 0.0,0.0 L 10.0,0.0 L 10.0,5.0 z". A
		// polygon with no corners yields just " z".
		String dValue = "";
		for(int i=0;i<polygon.getPolygonCornerPointCount();i++) {	
			final PolygonCorner polygonCorner = polygon.getPolygonCorner(i);
			
	
			if(i==0) {
				if(polygonCorner.arc != null) {
					final Point startPoint = polygonCorner.arc.getPointByAngle(polygonCorner.arc.angleStart);

					final Point endPoint = polygonCorner.arc.getPointByAngle(polygonCorner.arc.angleEnd);
					
					int clockDirection;
					if(polygonCorner.arc.getDirection()) {
						clockDirection = 1;
					}
					else {
						clockDirection = 0;
					}
					// The arc fields are rx, ry, x-axis rotation, large-arc flag and sweep flag;
					// rotation and large-arc are always 0, and the sweep flag follows
					// getDirection.
					dValue = dValue + "M " + startPoint.x + "," + startPoint.y+ " A "+ polygonCorner.arc.rx + " " + polygonCorner.arc.ry + " 0 0 " + clockDirection + " " +endPoint.x + "," + endPoint.y;
					
				}
				else
					dValue = dValue + " M " + polygonCorner.x + "," + polygonCorner.y;
			}
			else if((polygonCorner.arc != null)){
				int clockDirection;
				if(polygonCorner.arc.getDirection()) {
					clockDirection = 1;
				}
				else {
					clockDirection = 0;
				}
				final Point startPoint = polygonCorner.arc.getPointByAngle(polygonCorner.arc.angleStart);
				final Point endPoint = polygonCorner.arc.getPointByAngle(polygonCorner.arc.angleEnd);
				// A later arc corner is reached by a straight line to the arc's start point before
				// the arc itself is drawn.
				dValue = dValue  + " L " + startPoint.x + "," + startPoint.y+ " A "+ polygonCorner.arc.rx + " " + polygonCorner.arc.ry + " 0 0 " + clockDirection + " " +endPoint.x + "," + endPoint.y;
			}
			else {
				dValue = dValue  + " L " + polygonCorner.x + "," + polygonCorner.y;
			}
			
		}
		dValue = dValue + " z"; // close path
		
		svgPath.setDValue(dValue);
		svgPath.setFillColor(SVGConvertHelper.convertColorToSVGColor(fillColor));
		// For example, 128 gives about 0.502; the constructor does not check the range.
		svgPath.setFillOpacity(fillAlpha/255.0); // convert from integer to 0.0 .. 1.0 double
		svgPath.writeXMLBody(writeContext,indention);
		
	}
}
