/*
 * Writes the outermost svg element of a document in two halves, with the page content written
 * between them. writeToXMLStartTag builds and keeps the element, setting width, height and view
 * box. writeToXMLEndTag closes that same kept element, so it must follow the start tag on the same
 * instance.
 */
package de.welreren.lib.svg;

import com.velrevia.lib.geometry.Rectangle;

import de.welreren.lib.xml.encoding.EXEncoderException;
import de.welreren.lib.xml.encoding.EncodableObjectBase;

public class SVGRoot extends SVGAbstractConverter {
	private EOSVGRoot svgRoot;
	private final double width;
	private final double height;
	private final Rectangle viewBox;
	private final boolean isInPixel;
	
	public SVGRoot(final double width, final double height, final Rectangle viewBox, final boolean isInPixel) {
		this.width = width;
		this.height = height;
		this.viewBox = viewBox;
		this.isInPixel = isInPixel;
	}
	/*
	 * SVGRoot is a container: the tag <svg ... > is written in writeToXMLStartTag,
	 * </svg> is written in writeToXMLEndTag
	 * */
	public void writeToXML(final EncodableObjectBase.WriteContext writeContext,
			final int indention) throws EXEncoderException {
		
	}

	public void writeToXMLStartTag(final EncodableObjectBase.WriteContext writeContext,
			final int indention) throws EXEncoderException {
		svgRoot = new EOSVGRoot();
		// Pixel sizes are rounded up to whole pixels, so 99.2 becomes "100px"; millimetre sizes
		// keep the full double, as in "99.2mm".
		if(this.isInPixel) {
			// measure units in pixels instead of mm
			svgRoot.setHeight((int)Math.ceil(this.height) + "px");
			svgRoot.setWidth((int)Math.ceil(this.width) + "px");
		}
		else {
			svgRoot.setHeight(this.height + "mm");
			svgRoot.setWidth(this.width + "mm");
		}
		
		// The view box comes from the rectangle's two corners, whatever unit the width and height
		// use.
		svgRoot.setViewBoxX1(viewBox.upperLeft.x);
		svgRoot.setViewBoxY1(viewBox.upperLeft.y);
		svgRoot.setViewBoxX2(viewBox.lowerRight.x);
		svgRoot.setViewBoxY2(viewBox.lowerRight.y);
		
		svgRoot.writeSplittedToXMLOpenElement(writeContext, indention,false);
	}

	public void writeToXMLEndTag(final EncodableObjectBase.WriteContext writeContext,
			final int indention) throws EXEncoderException {
		assert svgRoot != null : "writeToXMLStartTag was not called before";
		svgRoot.writeSplittedToXMLCloseElement(writeContext,indention,false);
	}		
}
