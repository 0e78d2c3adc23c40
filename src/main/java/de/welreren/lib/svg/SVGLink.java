/*
 * Emits an SVG anchor element that wraps other content. writeToXMLStartTag opens it with the four
 * link attributes, the caller then writes the enclosed elements, and writeToXMLEndTag closes it at
 * the same indention. writeToXML itself writes nothing.
 */
package de.welreren.lib.svg;

import de.welreren.lib.xml.encoding.EXEncoderException;
import de.welreren.lib.xml.encoding.EncodableObjectBase;

public class SVGLink extends SVGAbstractConverter {
	
	private final String href; // URL
	private final String title;
	private final String show;
	private final String target;

	
	/**
	 * The values are stored unchecked and passed straight to the anchor element.
	 */
	public SVGLink(final String href, final String title, final String show, final String target) {
		this.href = href;	
		this.title = title;
		this.show = show;
		this.target = target;
	}
	/*
	 * SVGLink is a container: the tag is opened in writeToXMLStartTag and closed in writeToXMLEndTag
	 * */
	public void writeToXML(final EncodableObjectBase.WriteContext writeContext,
			final int indention) throws EXEncoderException {
		
	}
	
	public void writeToXMLStartTag(final EncodableObjectBase.WriteContext writeContext,
			final int indention) throws EXEncoderException {
		final EOSVGA svgA = new EOSVGA();
		svgA.setHref(this.href);
		svgA.setTitle(this.title);
		svgA.setShow(this.show);
		svgA.setTarget(this.target);

		svgA.writeSplittedToXMLOpenElement(writeContext, indention,false);
	}

	public void writeToXMLEndTag(final EncodableObjectBase.WriteContext writeContext,
			final int indention) throws EXEncoderException {
		// A fresh element without attributes is enough here because only its closing tag is
		// written.
		final EOSVGA svgA = new EOSVGA();
		svgA.writeSplittedToXMLCloseElement(writeContext, indention,false);
	}		
}
