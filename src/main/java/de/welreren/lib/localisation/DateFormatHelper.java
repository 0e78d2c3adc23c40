package de.welreren.lib.localisation;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Singleton.
 **/
public class DateFormatHelper {
	/**
	 * Per-thread caches, because SimpleDateFormat keeps parse state and must not be shared between
	 * threads. Keys are full locales, so de_DE and de_AT get separate entries even with the same
	 * pattern.
	 */
	private static ThreadLocal<Map<Locale, DateFormat>> tlTimeFormats = new ThreadLocal<Map<Locale, DateFormat>>() {
        @Override
		protected Map<Locale, DateFormat> initialValue() {
			return new HashMap<Locale, DateFormat>();
		}
	};
	private static ThreadLocal<Map<Locale, DateFormat>> tlDateFormats = new ThreadLocal<Map<Locale, DateFormat>>() {
        @Override
		protected Map<Locale, DateFormat> initialValue() {
			return new HashMap<Locale, DateFormat>();
		}
	};
	/**
	 * Holds no state of its own; both format caches are static and per thread.
	 */
	private static DateFormatHelper singletonInstance = null;
	
private DateFormatHelper() {
    super();
}
/**
 * @return the default DateFormatHelper singleton.
 */
public static DateFormatHelper getDefault() {
	if(singletonInstance == null) {
		singletonInstance = new DateFormatHelper();
	}
	return singletonInstance;
}
/**
 * Method used for saving DateFormats in a HashMap, so we do not create more DateFormats than needed.
 */
public DateFormat getDateFormat(Locale loc) {
	// check for locale in tlDateFormats, and create it and add it, if not found
	DateFormat dFormat = tlDateFormats.get().get(loc);
	if (dFormat == null) {
		// German and English get fixed patterns with four-digit years; every other language uses
		// the locale's SHORT style.
		if (loc.getLanguage().equals(new Locale("de").getLanguage())) {
			dFormat = new SimpleDateFormat("dd.MM.yyyy");
		} else if (loc.getLanguage().equals(new Locale("en").getLanguage())) {
			dFormat = new SimpleDateFormat("MM/dd/yyyy");
		} else {
			dFormat = DateFormat.getDateInstance(DateFormat.SHORT, loc);
		} 
		tlDateFormats.get().put(loc, dFormat);
	}
	return dFormat;
}
/**
 * Method used for saving DateTimeFormats in a HashMap, so we do not create more DateFormats than needed.
 */
public DateFormat getDateTimeFormat(Locale loc) {
	// check for locale in tlTimeFormats, and create it and add it, if not found
	DateFormat tFormat = tlTimeFormats.get().get(loc);
	if (tFormat == null) {
		if (loc.getLanguage().equals(new Locale("de").getLanguage())) {
			tFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm");
		} else if (loc.getLanguage().equals(new Locale("en").getLanguage())) {
			// English uses a 12-hour clock with an AM/PM marker, German a 24-hour clock.
			tFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm aa");
		} else {
			tFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, loc);
		} 
		tlTimeFormats.get().put(loc, tFormat);
	}
	return tFormat;
}
public Date parse(String dateformat) {
	return parse(dateformat, null, null);
}
public Date parse(String dateformat, Locale expectedLocale) {
	return parse(dateformat, expectedLocale, null);
}
/**
 * Tries the formats in a fixed order and returns the first successful parse, or null if none fits.
 * A null locale skips the locale steps, and a null timezone keeps each format's own zone.
 */
public Date parse(String dateformat, Locale expectedLocale, TimeZone timezone) {
	DateFormat dFormat;
	// first look for exact locale formatted date and time
	if (expectedLocale != null) {
		try {
			// Cached formats are cloned so that setting the timezone never changes the cached
			// instance. Date-time is tried before date because DateFormat.parse need not consume
			// the whole string, so a date-only format would accept a date with a time and drop the
			// time.
			dFormat = (DateFormat) getDateTimeFormat(expectedLocale).clone();
			if (timezone != null)
				dFormat.setTimeZone(timezone);
			return dFormat.parse(dateformat);
		} catch (ParseException e) {
			// if not there, try expected locale format date
			try {
				dFormat = (DateFormat) getDateFormat(expectedLocale).clone();
				if (timezone != null)
					dFormat.setTimeZone(timezone);
				return dFormat.parse(dateformat);
			} catch (ParseException e1) {
			}
		}
	}
	// not found yet? check for default formatting of expected locale
	if (expectedLocale != null) {
		// medium date format of expected locale
		try {
			// Factory instances are new on every call, so they are changed directly without
			// cloning.
			dFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, expectedLocale);
			if (timezone != null)
				dFormat.setTimeZone(timezone);
			return dFormat.parse(dateformat);
		} catch (ParseException e) {
		}
		// medium date and time format of expected locale
		try {
			dFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, expectedLocale);
			if (timezone != null)
				dFormat.setTimeZone(timezone);
			return dFormat.parse(dateformat);
		} catch (ParseException e1) {
		}
	}
	// not found yet: check all formats of default locale
	try {
		dFormat = (DateFormat) getDateFormat(Locale.getDefault()).clone();
		if (timezone != null)
			dFormat.setTimeZone(timezone);
		return dFormat.parse(dateformat);
	} catch (ParseException e) {
		try {
			dFormat = (DateFormat) getDateTimeFormat(Locale.getDefault()).clone();
			if (timezone != null)
				dFormat.setTimeZone(timezone);
			return dFormat.parse(dateformat);
		} catch (ParseException e1) {
			// not found yet: check the default formats of DateFormat
			try {
				// The no-argument factories use the default locale's default style.
				dFormat = DateFormat.getDateInstance();
				if (timezone != null)
					dFormat.setTimeZone(timezone);
				return dFormat.parse(dateformat);
			} catch (ParseException e2) {
				try {
					dFormat = DateFormat.getDateTimeInstance();
					if (timezone != null)
						dFormat.setTimeZone(timezone);
					return dFormat.parse(dateformat);
				} catch (ParseException e3) {
				}
			}
		}
	}
	// nothing worked, return null
	return null;
}
}
