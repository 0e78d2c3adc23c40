/*
 * Formats a color as "rgb(r,g,b)"; for example, r=255, g=0, b=10 gives "rgb(255,0,10)".
 */
package de.welreren.lib.svg;

import com.velrevia.lib.graphics.Color;

public class SVGConvertHelper {

	public static String convertColorToSVGColor(Color color) {
		String svgColor = "rgb(" + color.r + "," + color.g + "," + color.b + ")";				 //$NON-NLS-1$ //$NON-NLS-2$
		return svgColor;
	}
}
