/*
 * Converts a bitmap placed in a possibly turned rectangle into an SVG image element. writeToXML
 * copies the rectangle's upper-left corner and absolute side lengths and adds a rotate
 * transformation when needed. It then embeds the bitmap as a base64 data URI and writes the
 * element at the given indentation.
 */
package de.welreren.lib.svg;

import com.velrevia.lib.codec.Base64;
import com.velrevia.lib.geometry.Geo;
import com.velrevia.lib.geometry.TurnedRectangle;
import com.velrevia.lib.graphics.EXNoMoreHandles;
import com.velrevia.lib.graphics.image.EXImageTooBig;
import com.velrevia.lib.graphics.image.IOffscreenBitmap;
import com.velrevia.lib.graphics.image.ImageCoDec;
import com.velrevia.lib.graphics.image.ImageFileType;

import de.welreren.lib.xml.encoding.EXEncoderException;
import de.welreren.lib.xml.encoding.EncodableObjectBase;

import java.io.UnsupportedEncodingException;

public class SVGImage extends SVGAbstractConverter {

	private final IOffscreenBitmap image;
	private final TurnedRectangle scaleToRectangle;
	
	public SVGImage(IOffscreenBitmap image, TurnedRectangle scaleToRectangle) {
		assert image != null;
		assert scaleToRectangle != null;
		
		this.image = image;
		this.scaleToRectangle = scaleToRectangle;
	}

	public void writeToXML(EncodableObjectBase.WriteContext writeContext, int indention) throws EXEncoderException {
		EOSVGImage svgImage = new EOSVGImage();
		svgImage.setX(scaleToRectangle.getUpperLeft().x);
		svgImage.setY(scaleToRectangle.getUpperLeft().y);
		// abs() makes width and height non-negative whatever the sign of getW() and getH().
		svgImage.setWidth(scaleToRectangle.getW().abs());
		svgImage.setHeight(scaleToRectangle.getH().abs());

		double angle = scaleToRectangle.getDirection().getAngle();
		// Rotation is added only when Geo.isZero rejects the normalised angle, shifted by 1e-10
		// and reduced modulo 360.
		if(!Geo.isZero(Geo.getNormalizedAngle(1e-10+angle)%360 - 1e-10)) {
			// The angle is negated and the rotation is centred on the upper-left corner; for
			// example, angle 30 at (10,20) gives "rotate(-30.0 10.0 20.0)".
			svgImage.setTransformation("rotate(" + Double.toString(-angle) + " " + Double.toString(scaleToRectangle.getUpperLeft().x) + " " + Double.toString(scaleToRectangle.getUpperLeft().y) + ")");			
		}

		svgImage.setUri(getImageURI());
		svgImage.writeXMLBody(writeContext, indention);
	}

	private String getImageURI() throws EXEncoderException{
		try{
			ImageFileType imageFileType;
			
			// Lossy images are re-encoded as JPG and all others as PNG, and the chosen type's file
			// extension names the data URI's media type.
			if (image.isLossyImage()) {
				imageFileType = ImageCoDec.JPG; 					
			} else {
				imageFileType = ImageCoDec.PNG;
			}

			byte[] content = ImageCoDec.encodeIntoByteArray(image, 96.0, 96.0, imageFileType);
			byte[] encodeBytes = Base64.encodeBytes(content, false);
			
			StringBuffer imageUri = new StringBuffer("data:image/"+imageFileType.getFileExtension()+";base64,"); 
			// Base64 output is ASCII, so decoding the bytes as US-ASCII gives the URI text
			// unchanged.
			imageUri.append(new String(encodeBytes, "US-ASCII")); //$NON-NLS-1$
			
			return imageUri.toString();
		}catch (EXImageTooBig e) {
			throw new EXEncoderException(e);
		}catch(UnsupportedEncodingException e){
			throw new EXEncoderException(e);
		} catch (EXNoMoreHandles e) {
			throw new EXEncoderException(e);
		}
	}

}
