/*
 * Turns the base line-drawing driver's primitives into an SVG 1.1 XML stream. The constructor
 * opens the XML stream, optionally writes a stylesheet instruction, and writes the root start tag.
 * Each fill, plot, line, arc, text or image call then writes one converter element, and subElement
 * wraps nested drawing in a group and, where linked, a link element. Two pieces of state are
 * shared by all writers: the current nesting depth and the first encoder failure, which suppresses
 * further writes. closeSVGStream must be called last; it ends the root, closes the stream and
 * throws that failure.
 */
package de.welreren.lib.svg;

import com.velrevia.lib.geometry.Arc;
import com.velrevia.lib.geometry.Line;
import com.velrevia.lib.geometry.Point;
import com.velrevia.lib.geometry.Rectangle;
import com.velrevia.lib.geometry.TransformationAffiliate;
import com.velrevia.lib.geometry.TurnedRectangle;
import com.velrevia.lib.geometry.polygon.Polygon;
import com.velrevia.lib.graphics.device.IDeviceRunnable;
import com.velrevia.lib.graphics.devicedrivers.DeviceDriverLineDrawing;
import com.velrevia.lib.graphics.image.IOffscreenBitmap;
import com.velrevia.lib.graphics.print.PrintingFailure;
import com.velrevia.lib.logging.ILogger;
import com.velrevia.lib.logging.Logger;

import de.welreren.lib.xml.encoding.EXEncoderException;
import de.welreren.lib.xml.encoding.EncodableObjectBase;

import java.io.OutputStream;
import java.util.Collections;
import java.util.Map;

public class DeviceDriverSVG11 extends DeviceDriverLineDrawing {
	/**
	 * Used only to log a close failure that arrives after an earlier failure.
	 */
	private static final ILogger logger = Logger.getLogger(DeviceDriverSVG11.class);
	/**
	 * Nesting depth passed to every write; the root start tag and each open group or link raise it
	 * by one, and the matching end tags lower it again.
	 */
	private int indention = 0;
	private final EncodableObjectBase.WriteContext writeContext;
	private final SVGRoot svgRoot;
	private Map<String, String> classIDMap = null; // "elementID"-->"classValue" for css
	private Map<String, ILink> linkMap = null; // "elementID"-->"linkValue"
	/**
	 * True only when a link map was supplied; every linkMap access is guarded by it, since linkMap
	 * stays null otherwise.
	 */
	private boolean hasLinks = false;
	/**
	 * First encoder error seen after construction; once set, no more XML is written, and
	 * closeSVGStream rethrows it wrapped in PrintingFailure.
	 */
	private EXEncoderException svgXMLOutputFailure = null;

	/**
	 * DeviceDriverSVG11 constructor.
	 * 
	 * @param outputStream
	 *            xml output.
	 */
	public DeviceDriverSVG11(OutputStream outputStream, double width, double height, Rectangle viewBox, boolean isInPixel,
			Map<String, String> classIDMap, String cssFileName, Map<String, ILink> linkMap) throws EXEncoderException {
		super();

		assert outputStream != null;
		assert viewBox != null;

		boolean formatOutput = true;
		writeContext = EncodableObjectBase.openXMLStreamInNonVELREVIAFormat(outputStream, formatOutput);

		// link to css file
		if ((cssFileName != null) && (cssFileName.length() > 0)) {
			// Written before the root start tag, because a stylesheet processing instruction must
			// come before the svg element.
			EncodableObjectBase.writeProcessingInstruction(writeContext, "xml-stylesheet", "type=\"text/css\" href=\""
					+ cssFileName + "\"", formatOutput);
		}

		if (classIDMap != null) {
			this.classIDMap = classIDMap; // ATTENTION if this map changes externally
			// -> failure
		} else {
			// An empty map lets group writing look up class IDs without null checks; an element ID
			// that is not in the map yields a null class.
			this.classIDMap = Collections.emptyMap();
		}

		if (linkMap != null) {
			hasLinks = true;
			this.linkMap = linkMap; // ATTENTION if this map changes externally ->
			// failure
		}

		svgRoot = new SVGRoot(width, height, viewBox, isInPixel);

		// Unlike later writes, a failure here propagates out of the constructor instead of being
		// stored.
		svgRoot.writeToXMLStartTag(writeContext, indention);

		// Drawing primitives are thus written one level inside the root element.
		indention++;
	}

	@Override
	public void dispose() {
	}

	@Override
	public void fill(Polygon polygon) {
		// Filled shapes take the fill colour and alpha, while plot, line and arc take the line
		// colour and width.
		SVGPolygon svgPolygon = new SVGPolygon(polygon, getFillColor(), getFillAlpha());
		writeToXml(svgPolygon);
	}

	@Override
	public void plot(Point point) {
		SVGPoint svgPoint = new SVGPoint(point, getLineColor(), getLineWidth());
		writeToXml(svgPoint);
	}

	@Override
	public void line(Line line) {
		SVGLine svgLine = new SVGLine(line, getLineColor(), getLineWidth());
		writeToXml(svgLine);
	}

	@Override
	public void arc(Arc arc) {
		SVGArc svgArc = new SVGArc(arc, getLineColor(), getLineWidth());
		writeToXml(svgArc);
	}

	/**
	 * Skipped primitives produce no output.
	 */
	public void skipPlot(Point point) {
	}

	public void skipLine(Line line) {
	}

	public void skipArc(Arc arc) {
	}

	@Override
	public boolean isNotInterestedInRealTextDrawing() {
		return false;
	}

	@Override
	public void text(Point p, double textLenght, String text, TurnedRectangle clippingHint) {
		// Height is ascent minus descent as reported by the base class; ascent 12 and descent 2
		// give 10.
		double textHgHeigt = getTextAscent() - getTextDescent();
		SVGText svgText = new SVGText(text, p, getTextDirection(), getTextAlignment(), textLenght, getTextColor(),
				getTextFontName(), textHgHeigt, isTextBold(), isTextItalic());
		writeToXml(svgText);
	}

	@Override
	public void drawImage(IOffscreenBitmap image, int sourceX, int sourceY, int sourceW, int sourceH,
			TurnedRectangle scaleToRectangle, int alpha) {
		// scaleToRectangle : die src-Area wird auf die dst-Area progortional
		// skaliert!
		// Z.B. : Bildgroesse = 60 x 20
		// src = 0, 0, 6, 2 auf ein 600 x 200 units Rechteck

		// es soll einfach eine Verkicherung eingebaut werden :
		assert image != null;
		// Together these require the source rectangle to lie inside the bitmap, and they are
		// checked only with assertions enabled. For a 60x20 image, sourceX 50 with sourceW 10
		// passes, but sourceW 11 fails.
		assert sourceX >= 0;
		assert sourceY >= 0;
		assert sourceX < image.getWidthInPixels();
		assert sourceY < image.getHeightInPixels();
		assert sourceW > 0;
		assert sourceH > 0;
		assert sourceW <= image.getWidthInPixels() - sourceX;
		assert sourceH <= image.getHeightInPixels() - sourceY;

		assert scaleToRectangle != null;

		// A target width or height with magnitude at most 1e-10 writes nothing.
		if ((scaleToRectangle.getW().abs() > 1e-10) && (scaleToRectangle.getH().abs() > 1e-10)) {
			// Bild beschreiben...
			SVGImage svgImage = new SVGImage(image, scaleToRectangle);
			writeToXml(svgImage);
		} else {
			// Bild soll nicht dargestellt werden -> nix tun
		}
	}

	@Override
	public <T extends Throwable> void subElement(String elementName, String elementTypeID, String elementID,
			TransformationAffiliate optionalTransformation, IDeviceRunnable<T> runnable) throws T {
		// If runnable throws, the exception passes straight out and no end tags are written for
		// this group.
		startElement(elementName, elementTypeID, elementID, optionalTransformation);
		runnable.run();
		endElement(elementName, elementTypeID, elementID, optionalTransformation);
	}

	private void startElement(String elementName, String elementTypeID, String elementID,
			TransformationAffiliate optionalTransformation) {
		String classID;
		// Null when elementID has no entry in the class map.
		classID = classIDMap.get(elementID);

		SVGGroup svgGroup = new SVGGroup(elementName, elementTypeID, elementID, classID, optionalTransformation);
		if (svgXMLOutputFailure == null) {
			try {
				svgGroup.writeToXMLStartTag(writeContext, indention);
			} catch (EXEncoderException e) {
				svgXMLOutputFailure = e;
			}
		}

		// insert Link for element if exist
		if (hasLinks) {
			// A linked element nests the link inside the group. With depth 1 on entry, the group
			// is written at 1, the link at 2, and the children at 3.
			if (linkMap.containsKey(elementID)) {
				indention++;

				// link element if exists
				ILink svgLE = linkMap.get(elementID);

				SVGLink svgLink = new SVGLink(svgLE.getHRef(), svgLE.getTitle(), svgLE.getShow(), svgLE.getTarget());
				if (svgXMLOutputFailure == null) {
					try {
						svgLink.writeToXMLStartTag(writeContext, indention);
					} catch (EXEncoderException e) {
						svgXMLOutputFailure = e;
					}
				}
			}
		}

		indention++;
	}

	private void endElement(String elementName, String elementTypeID, String elementID,
			TransformationAffiliate optionalTransformation) {
		// insert Link for element if exist
		if (hasLinks) {
			if (linkMap.containsKey(elementID)) {
				// Unwinds in reverse order. With depth 3 on entry, the link end tag is written at
				// 2 and the group end tag at 1.
				indention--;

				// link element if exists
				ILink svgLE = linkMap.get(elementID);

				SVGLink svgLink = new SVGLink(svgLE.getHRef(), svgLE.getTitle(), svgLE.getShow(), svgLE.getTarget());
				if (svgXMLOutputFailure == null) {
					try {
						svgLink.writeToXMLEndTag(writeContext, indention);
					} catch (EXEncoderException e) {
						svgXMLOutputFailure = e;
					}
				}
			}
		}

		indention--;

		String classID;
		{
			classID = classIDMap.get(elementID);
		}
		// Rebuilt from the same arguments as in startElement, so the end tag corresponds to the
		// group that was started.
		SVGGroup svgGroup = new SVGGroup(elementName, elementTypeID, elementID, classID, optionalTransformation);
		if (svgXMLOutputFailure == null) {
			try {
				svgGroup.writeToXMLEndTag(writeContext, indention);
			} catch (EXEncoderException e) {
				svgXMLOutputFailure = e;
			}
		}
	}

	// to close the main stream
	public void closeSVGStream() throws PrintingFailure {
		// The root end tag is skipped once a failure is stored, but the XML stream is still closed
		// below.
		if (svgXMLOutputFailure == null) {
			try {
				indention--;
				svgRoot.writeToXMLEndTag(writeContext, indention);
			} catch (EXEncoderException e) {
				svgXMLOutputFailure = e;
			}
		}

		try {
			EncodableObjectBase.closeXMLStream(writeContext);
		} catch (EXEncoderException e) {
			// A close failure is kept only if nothing failed earlier; otherwise the first failure
			// wins and this one is only logged at debug level.
			if (svgXMLOutputFailure == null) {
				svgXMLOutputFailure = e;
			} else {
				logger.debug(e.getLocalizedMessage(), e);
			}
		}

		// The caller thus sees at most one PrintingFailure, carrying the first encoder error since
		// construction.
		if (svgXMLOutputFailure != null) {
			throw new PrintingFailure(svgXMLOutputFailure);
		}
	}

	/**
	 * Shared by all primitive methods: writes the converter at the current depth unless a failure
	 * is already stored.
	 */
	private void writeToXml(SVGAbstractConverter converter) {
		if (svgXMLOutputFailure == null) {
			try {
				converter.writeToXML(writeContext, indention);
			} catch (EXEncoderException e) {
				svgXMLOutputFailure = e;
			}
		}

	}

	@Override
	public boolean supportsNullImage() {
		return false;
	}

	/**
	 * The optional transformation of each sub-element is handed to its SVGGroup.
	 */
	@Override
	public boolean driverSupportsTransformationForSubElements() {
		return true;
	}

}
