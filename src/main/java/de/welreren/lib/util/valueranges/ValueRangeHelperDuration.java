package de.welreren.lib.util.valueranges;

import com.velrevia.lib.java.SetterSuccess;

import java.text.DecimalFormat;
import java.util.HashMap;

/**
 * This class provides a (particular for controller-objects) subclass of 
 * ValueRangeHelperText for durations. In the PersistentLocation the value is always valueated 
 * in an implementation specific (long) value, whereas the displayValue is shown in an 
 * user-friendly format (hours and minutes).
 * 
 * The default value is <code>UNIT_HOURS</code>. 
 * 
 * <p>In order to customize the factors for calculating UNIT_DAYS, call setConversionFactors().
 */
public class ValueRangeHelperDuration implements IValueRangeHelperText {

	/**
	 * The UNIT_HOURS represents the format h, min of the duration displayed as default.
	 */
	public static final int UNIT_HOURS = 1;

	/**
	 * The UNIT_MINUTES represents the format min of the duration.
	 */
	public static final int UNIT_MINUTES = 2;

	/**
	 * The UNIT_DAYS represents the format d of the duration.
	 */
	public static final int UNIT_DAYS = 3;

	//
	// minutes per hour and hours per day are constants by default,
	// months and years depend on these constants.
	//
	// constants for duration conversion; these values can be changed by calling setConversionFactors()

	private int MS_PER_MINUTE = 60 * 1000;

	private int MINUTES_PER_HOUR = 60;

	/**
	 * With the defaults, one day is 60,000 × 60 × 8 = 28,800,000 ms. This product of the three int
	 * factors is computed in int arithmetic.
	 */
	private int HOURS_PER_DAY = 8;

	private static final String MINUTES_UNIT = "min"; //$NON-NLS-1$
	private static final String HOURS_UNIT = "h"; //$NON-NLS-1$
	private static final String DAYS_UNIT = "d"; //$NON-NLS-1$

	/**
	 * The following are used when creating error messages and relate
	 * to different problems that might occurs when the user entered false values.
	 */
	private static final String ERROR_MSG_NOINT_PARTI = Messages.getString("ValueRangeHelperDuration.ErrorMsg.NoInt.PartI"); //$NON-NLS-1$
	private static final String ERROR_MSG_NOINT_PARTII = Messages.getString("ValueRangeHelperDuration.ErrorMsg.NoInt.PartII"); //$NON-NLS-1$
	private static final String ERROR_MSG_NEGATIVE_PARTI = Messages.getString("ValueRangeHelperDuration.ErrorMsg.Negative.PartI"); //$NON-NLS-1$
	private static final String ERROR_MSG_NEGATIVE_PARTII = Messages.getString("ValueRangeHelperDuration.ErrorMsg.Negative.PartII"); //$NON-NLS-1$

	/**
	 * One formatter map per thread, keyed by pattern, because DecimalFormat is not thread-safe and
	 * this field is static.
	 */
	private static ThreadLocal tlDecimalFormatterMap = new ThreadLocal() {
		protected Object initialValue() {
			return new HashMap();
		}
	};

	/**
	 * For any value other than the three UNIT_ constants, the display methods return "0" and
	 * setPersistentValue rejects input.
	 */
	private int unit = UNIT_HOURS;

	private final ILong persistentLocation;

	/** 
	 * Is true if the last check was successful. This variable is set in the
	 * check()-method. 
	 */
	private boolean lastCheckWasSuccessful = true;

	/** The error code. Is set when {@link #check(String)} is called, and used
	 * by {@link #getErrorMessage(String)}. */
	private int error;

	/**
	 * Creates a ValueRangeHelper with the default unit <code>UNIT_HOURS</code>.
	 * 
	 * @param associatedPersistentLocation
	 *            The duration will be valuated in this location.
	 */
	public ValueRangeHelperDuration(ILong associatedPersistentLocation) {
		this.persistentLocation = associatedPersistentLocation;
	}

	/**
	 * Creates a ValueRangeHelper for general minutes, hours and days.
	 * 
	 * @param newUnit use the values UNIT_MINUTES, UNIT_HOURS or UNIT_DAYS.
	 * @param associatedPersistentLocation
	 *            The time will be valuated in this location.
	 */
	public ValueRangeHelperDuration(int newUnit,
			ILong associatedPersistentLocation) {
		this.unit = newUnit;
		this.persistentLocation = associatedPersistentLocation;
	}

	/**
	 * Returns this thread's cached formatter for the current unit: "0.##" for days, "0" otherwise.
	 * Each formatter is created on first use and reused afterwards.
	 */
	private DecimalFormat getUnitSpecificFormatter() {
		HashMap decimalFormatterMap = (HashMap)tlDecimalFormatterMap.get();
		
		DecimalFormat decimalFormatter;
		
		if (unit == UNIT_DAYS) {
			final String FORMAT_SPECIFICATION = "0.##"; //$NON-NLS-1$ // for days we use the format 0.##
			decimalFormatter = (DecimalFormat)decimalFormatterMap.get(FORMAT_SPECIFICATION);
			if (decimalFormatter == null) {
				decimalFormatter = new DecimalFormat(FORMAT_SPECIFICATION);
				decimalFormatterMap.put(FORMAT_SPECIFICATION, decimalFormatter);
			}
		} else {
			final String FORMAT_SPECIFICATION = "0"; //$NON-NLS-1$ // for hours and minutes, we use only the integer part.
			decimalFormatter = (DecimalFormat)decimalFormatterMap.get(FORMAT_SPECIFICATION);
			if (decimalFormatter == null) {
				decimalFormatter = new DecimalFormat(FORMAT_SPECIFICATION);
				decimalFormatterMap.put(FORMAT_SPECIFICATION, decimalFormatter);
			}			
		}

		return decimalFormatter;
	}
	
	/**
	 * This method converts the persistentLocation value into a formatted String 
	 * representation. To maintain a common visual appearance within a Property View, formatting 
	 * of the display string (e.g. the number of decimal places) is recommended. 
	 * Note however that the returned display format is only used to display properties in
	 * Properties. The persistentValue is always re-used to represent the property, when 
	 * checking or editing it!

	 * @return
	 *            A String that describes the currently set value.
	 */
	public String getDisplayFormat() {
		// An unset (null) duration shows as empty text rather than 0.
		if (persistentLocation.getValue() == null) {
			return ""; //$NON-NLS-1$
		}
		DecimalFormat decimalFormatter = getUnitSpecificFormatter();
		long duration = persistentLocation.getValue();

		switch (unit) {
		case UNIT_MINUTES:
			// Integer division truncates, so 90,000 ms shows as "1".
			return decimalFormatter.format(duration / (MS_PER_MINUTE));
		case UNIT_HOURS:
			// Also truncated: 5,400,000 ms (90 min) shows as "1".
			return decimalFormatter
				.format(duration / (MS_PER_MINUTE * MINUTES_PER_HOUR));
		case UNIT_DAYS:
			// Days divide as double so fractions survive. For example, 5,400,000 / 28,800,000 =
			// 0.1875, shown as "0.19".
			return decimalFormatter
				.format((double) duration
						/ (MS_PER_MINUTE * MINUTES_PER_HOUR * HOURS_PER_DAY));
		}

		// Reached only for a unit other than the three constants.
		return String.valueOf(0);
	}

	/**
	 * This method converts the persistentLocation value into a formatted String.
	 * 
	 * @return
	 *            A String that describes the currently set value.
	 */
	public String getDisplayFormatWithUnit() {
		// Same conversion as getDisplayFormat, followed by a space and the unit suffix, for
		// example "1 h". check and setPersistentValue strip exactly this suffix.
		if (persistentLocation.getValue() == null) {
			return ""; //$NON-NLS-1$
		}
		DecimalFormat decimalFormatter = getUnitSpecificFormatter();
		long duration = persistentLocation.getValue();

		switch (unit) {
		case UNIT_MINUTES:
			return decimalFormatter.format(duration / (MS_PER_MINUTE))
			+ " " + MINUTES_UNIT; //$NON-NLS-1$
		case UNIT_HOURS:
			return decimalFormatter
			.format(duration / (MS_PER_MINUTE * MINUTES_PER_HOUR))
			+ " " + HOURS_UNIT; //$NON-NLS-1$
		case UNIT_DAYS:
			return decimalFormatter
			.format((double) duration
					/ (MS_PER_MINUTE * MINUTES_PER_HOUR * HOURS_PER_DAY))
			+ " " + DAYS_UNIT; //$NON-NLS-1$
		}

		return String.valueOf(0);
	}

	/**
	 * This method returns the associated unit string, e.g. "min" or "h".
	 * 
	 * @param unit Use UNIT_MINUTES, UNIT_HOUR or UNIT_DAYS.
	 * @return Unit-string e.g. "min" or "h" or <code>null</code> for wrong unit-ID.
	 */
	public static String getDisplayFormatForUnit(int unit) {
		switch (unit) {
		case UNIT_MINUTES:
			return MINUTES_UNIT;
		case UNIT_HOURS:
			return HOURS_UNIT;
		case UNIT_DAYS:
			return DAYS_UNIT;
		}
		
		return null;
	}
	
	/**
	 * Sets the duration (in milliseconds) for the persistent long value. 
	 * 
	 * Please note that this method is not used for validation of the property value.
	 * It simply maps the specified String-value to the persistent long value.
	 * 
	 * @param newValue
	 *            The new time (in the current unit) that shall be valuated in the
	 *            persistent location.
	 * @return VALUE_CHANGED or VALUE_DID_NOT_CHANGE or NEW_VALUE_COULD_NOT_BE_APPLIED. See the
	 *	documentation of the corresponding constants for further details.
	 */
	public SetterSuccess setPersistentValue(String newValue) {
		assert newValue != null : "newValue must not be null";
		
		// Strip the " unit" suffix so text from getDisplayFormatWithUnit can be read back.
		// replaceAll takes a regex; these suffixes contain no special characters.
		String valueWithoutUnit = newValue;
		if (unit == UNIT_HOURS) {
			valueWithoutUnit = newValue.replaceAll(" " + HOURS_UNIT, ""); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (unit == UNIT_DAYS) {
			valueWithoutUnit = newValue.replaceAll(" " + DAYS_UNIT, ""); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (unit == UNIT_MINUTES) {
			valueWithoutUnit = newValue.replaceAll(" " + MINUTES_UNIT, ""); //$NON-NLS-1$ //$NON-NLS-2$
		}

		try {
			// Parsed as double, so fractions are accepted here even though check accepts only
			// whole numbers. For example, "1.5 h" becomes 1.5 × 60 × 60,000 = 5,400,000 ms.
			double duration = Double.parseDouble(valueWithoutUnit);

			// Negative durations are rejected and leave the stored value untouched.
			if (duration < 0) {
				return SetterSuccess.NEW_VALUE_COULD_NOT_BE_APPLIED;
			} else {
				// Read before writing so a change can be detected. It may be null when nothing has
				// been set yet.
				Long oldValue = persistentLocation.getValue();

				switch (unit) {
					case UNIT_MINUTES :
						// The cast to long drops any fraction of a millisecond.
						persistentLocation.setValue(new Long((long)(duration * MS_PER_MINUTE)));
						break;
					case UNIT_HOURS :
						persistentLocation.setValue(new Long((long)(duration * MINUTES_PER_HOUR * MS_PER_MINUTE)));
						break;
					case UNIT_DAYS :
						persistentLocation.setValue(new Long((long)(duration * HOURS_PER_DAY * MINUTES_PER_HOUR * MS_PER_MINUTE)));
						break;
					default :
						return SetterSuccess.NEW_VALUE_COULD_NOT_BE_APPLIED;
				}
				
				// Null-aware comparison. Going from null to a value counts as a change, and Long
				// values are compared with equals, not identity.
				boolean valueChanged = (oldValue == null && persistentLocation.getValue() != null) ||
									  (oldValue != null && !oldValue.equals(persistentLocation.getValue()));
		
				return valueChanged ? SetterSuccess.VALUE_CHANGED
									: SetterSuccess.VALUE_DID_NOT_CHANGE;
			}
		} catch (NumberFormatException e) {
			// Text that is not a number after the suffix is removed leaves the stored value
			// unchanged.
			return SetterSuccess.NEW_VALUE_COULD_NOT_BE_APPLIED;
		}
	}

	/**
	 * Controls the unit in which the time will be displayed.
	 * 
	 * @return The current unit stored in this helper.
	 */
	public int getUnit() {
		return this.unit;
	}

	/**
	 * Controls the unit in which the time will be displayed. The default
	 * value is <code>UNIT_HOURS</code>.
	 * 
	 * @param newUnit use the values UNIT_MINUTES, UNIT_HOURS or UNIT_DAYS.
	 */
	public void setUnit(int newUnit) {
		// Only changes how the stored milliseconds are read for display and input. The stored
		// value itself is not converted.
		this.unit = newUnit;
	}

	/**
	 * Sets constants for date-calculation.
	 * 
	 * @param milliSecondsPerMinute
	 *            How many ms are in one minute? Values equal or less than 0
	 *            are ignored.
	 * @param minutesPerHour
	 *            How many minutes are in one hour? Values equal or less than 0
	 *            are ignored.
	 * @param hoursPerDay
	 *            How many hours are one day? Values equal or less than 0 are
	 *            ignored.
	 */
	public void setConversionFactors(int milliSecondsPerMinute, int minutesPerHour,
			int hoursPerDay) {
		// Non-positive factors are ignored, which keeps every divisor used in the conversions
		// above nonzero.
		if (milliSecondsPerMinute > 0)
			MS_PER_MINUTE = milliSecondsPerMinute;
		if (minutesPerHour > 0)
			MINUTES_PER_HOUR = minutesPerHour;
		if (hoursPerDay > 0)
			HOURS_PER_DAY = hoursPerDay;
	}

	/**
	 * Delivers the number of Milliseconds for one minute.
	 * 
	 * @return the number of milliseconds, 60,000 as default.
	 */
	public int getMillisecondsPerMinute() {
		return MS_PER_MINUTE;
	}

	/**
	 * Delivers the number of minutes for one hour.
	 * 
	 * @return the number of minutes, 60 as default.
	 */
	public int getMinutesPerHour() {
		return MINUTES_PER_HOUR;
	}

	/**
	 * Delivers the number of hours for one day.
	 * 
	 * @return the number of hours, 8 as default.
	 */
	public int getHoursPerDay() {
		return HOURS_PER_DAY;
	}

	/**
	 * Checks if the valueToCheck contains a duration which contains a 
	 * long value.
	 * 
	 * <p>If the check was not successful, additional error information is
	 * created in the object. This information can be retrieved via a call to
	 * {@link #getErrorMessage(String)}.
	 * 
	 * @param valueToCheck
	 *            The Value which shall be checked for correctness, i.e.
	 *            deliver <code>true</code>.
	 * 
	 * @return true or false.
	 */
	public boolean check(String valueToCheck) {
		// Same suffix stripping as in setPersistentValue.
		String valueWithoutUnit = valueToCheck;
		if (unit == UNIT_HOURS) {
			valueWithoutUnit = valueToCheck.replaceAll(" " + HOURS_UNIT, ""); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (unit == UNIT_DAYS) {
			valueWithoutUnit = valueToCheck.replaceAll(" " + DAYS_UNIT, ""); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (unit == UNIT_MINUTES) {
			valueWithoutUnit = valueToCheck.replaceAll(" " + MINUTES_UNIT, ""); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		try {
			// Parsed as long, so "1.5" fails here with error 1 even though setPersistentValue
			// would accept it.
			long duration = Long.parseLong(valueWithoutUnit);

			if (duration < 0) {
				// Error codes read by getErrorMessage: 1 means not a whole number, 2 means
				// negative, 0 means none.
				error = 2;
				lastCheckWasSuccessful = false;
			} else {
				error = 0;
				lastCheckWasSuccessful = true;
			}

		} catch (NumberFormatException e) {
			// exception means: value is not a valid int.
			error = 1;
			lastCheckWasSuccessful = false;
		}
		return lastCheckWasSuccessful;
	}

	/**
	 * This method returns the description of the error occurred during the last check.
	 * If the value got an error message, it returns the description appended to the
	 * appropriate message text. Otherwise, it returns an empty string. If there is no
	 * description specified (<code>null</code>), then a default message is displayed.
	 * 
	 * @param description
	 *            The descriptive name of the value that was checked.
	 * 
	 * @return	The error message.
	 */
	public String getErrorMessage(String description) {
		// When a description is given, it takes the place of the PartI text in the message.
		if (!lastCheckWasSuccessful) {
			if (error == 1) {
				if (description != null) {
					return description + ERROR_MSG_NOINT_PARTII;
				} else {
					return ERROR_MSG_NOINT_PARTI + ERROR_MSG_NOINT_PARTII;
				}
			} else if (error == 2) {
				if (description != null) {
					return description + ERROR_MSG_NEGATIVE_PARTII;
				} else {
					return ERROR_MSG_NEGATIVE_PARTI
							+ ERROR_MSG_NEGATIVE_PARTII;
				}
			} else {
				// Reached only if the check failed while error is 0. With assertions off, this
				// falls through to the empty string.
				assert false : "last check was not successful, but no error is set";
			}
		}

		return ""; //$NON-NLS-1$
	}

	/**
	 * Returns the duration in the current unit, converted from the value of
	 * the persistent location.
	 * 
	 * @return 
	 * 		The duration as internal value or -1 in case of an unknown formating unit.
	 *  
	 */
	public long getDurationAsValue(){
		// The stored value must not be null here, since it is unboxed to long. All branches use
		// long division, so the result is whole units only; 43,200,000 ms gives 1 day, not 1.5.
		if (unit == UNIT_MINUTES) {
			long duration = persistentLocation.getValue();
			return (duration / (MS_PER_MINUTE));
			
		} else if(unit == UNIT_HOURS) {
			long duration = persistentLocation.getValue(); 
			return (duration / (MS_PER_MINUTE * MINUTES_PER_HOUR));
		
		} else if(unit == UNIT_DAYS){
			long duration = persistentLocation
				.getValue();
			return (duration
					/ (MS_PER_MINUTE * MINUTES_PER_HOUR * HOURS_PER_DAY));
		}
		
		// For an unknown unit, -1 is returned when assertions are disabled.
		assert false : "Unknown duration unit"; //$NON-NLS-1
		return -1;
	}
	
	/**
	 * Same as getDurationAsValue, but for the given unit. The parameter hides the unit field,
	 * which is left unchanged.
	 */
	public long getDurationInSpecificUnit(int unit) {
		if (unit == UNIT_MINUTES) {
			long duration = persistentLocation.getValue();
			return (duration / (MS_PER_MINUTE));
			
		} else if(unit == UNIT_HOURS) {
			long duration = persistentLocation.getValue(); 
			return (duration / (MS_PER_MINUTE * MINUTES_PER_HOUR));
		
		} else if(unit == UNIT_DAYS){
			long duration = persistentLocation
				.getValue();
			return (duration / 
				(MS_PER_MINUTE * MINUTES_PER_HOUR * HOURS_PER_DAY));
		}
		
		assert false : "Unknown duration unit"; //$NON-NLS-1
		return -1;
	}
	
	/**
	 * Inverse of getDurationInSpecificUnit, computed in long. For example, 2 days stores 2 ×
	 * 60,000 × 60 × 8 = 57,600,000 ms. An unknown unit leaves the stored value untouched.
	 */
	public void setDurationInSpecificUnit(int unit, long durationInGivenUnit) {
		if (unit == UNIT_MINUTES) {
			persistentLocation.setValue(new Long((durationInGivenUnit * MS_PER_MINUTE)));
			
		} else if(unit == UNIT_HOURS) {
			persistentLocation.setValue(new Long((durationInGivenUnit * MS_PER_MINUTE * MINUTES_PER_HOUR)));
		
		} else if(unit == UNIT_DAYS){
			persistentLocation.setValue(new Long((durationInGivenUnit * MS_PER_MINUTE * MINUTES_PER_HOUR * HOURS_PER_DAY)));
		} else {
			assert false : "Unknown duration unit"; //$NON-NLS-1
		}
	}
	
	
}
