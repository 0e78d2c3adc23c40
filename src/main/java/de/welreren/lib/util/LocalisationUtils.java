/*
 * Parses and formats doubles using the number format of the JVM's default locale. Each call builds
 * a fresh NumberFormat, so calls share no formatter state and settings made in one method never
 * leak into another.
 */
package de.welreren.lib.util;

import java.text.NumberFormat;
import java.text.ParseException;

public class LocalisationUtils {
	public static double parseDoubleLocalized(final String stringToParse) throws ParseException {
		final NumberFormat numberFormat = NumberFormat.getNumberInstance();
		return numberFormat.parse(stringToParse).doubleValue();
	}

	public static String roundLocalized(final double value, int fractionDigits, final boolean trim) {
		final NumberFormat numberFormat = NumberFormat.getNumberInstance();
		numberFormat.setMaximumFractionDigits(fractionDigits);
		// With trim false the minimum fraction digits equal the maximum, so 2.5 with
		// fractionDigits 2 prints as "2.50". With trim true trailing zeros are dropped and it
		// prints "2.5".
		if (!trim) {
			numberFormat.setMinimumFractionDigits(fractionDigits);
		}
		return numberFormat.format(value);
	}
	
	public static String roundLocalizedWithoutGrouping(final double value, int fractionDigits, final boolean trim) {
		final NumberFormat numberFormat = NumberFormat.getNumberInstance();
		numberFormat.setMaximumFractionDigits(fractionDigits);
		if (!trim) {
			numberFormat.setMinimumFractionDigits(fractionDigits);
		}
		numberFormat.setGroupingUsed(false);
		return numberFormat.format(value);
	}
}
