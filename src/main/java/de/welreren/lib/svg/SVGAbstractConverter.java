/*
 * Abstract base whose one method writes a converter's XML at a given indentation; SVGImage extends
 * it.
 */
package de.welreren.lib.svg;

import de.welreren.lib.xml.encoding.EXEncoderException;
import de.welreren.lib.xml.encoding.EncodableObjectBase;

public abstract class SVGAbstractConverter {

	public abstract void writeToXML(EncodableObjectBase.WriteContext writeContext, int indention) throws EXEncoderException;
	
}
