package de.welreren.lib.util.valueranges;

import com.velrevia.lib.java.SetterSuccess;

import de.welreren.lib.localisation.DateFormatHelper;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Converts between localized date text and epoch milliseconds held in an ILong location. Parsing
 * goes through DateFormatHelper with the caller's locale, or with null from the single-argument
 * overloads, and display uses a date-time or a date-only format depending on includeTime. When
 * time is excluded, parsing and formatting use the same fixed zone, so both agree on the day.
 * includeTime can be changed after construction, which changes how stored and new values are read
 * and shown.
 */
public class ValueRangeHelperTimestamp implements IValueRangeHelperText {

    private static final String ERROR_MSG_PARTI = Messages.getString("ValueRangeHelperTimestamp.ErrorMsg.PartI");  //the default description is null //$NON-NLS-1$
    private static final String ERROR_MSG_PARTII = Messages.getString("ValueRangeHelperTimestamp.ErrorMsg.PartII"); //$NON-NLS-1$

    /**
     * True by default; it selects both the time zone used for parsing and the format used for
     * display.
     */
    private boolean includeTime;
  private final ILong persistentLocation;

  public ValueRangeHelperTimestamp(ILong associatedPersistentLocation){
    this.persistentLocation = associatedPersistentLocation;
    this.includeTime = true;
  }

  public ValueRangeHelperTimestamp(ILong associatedPersistentLocation, boolean includeTime){
    this.persistentLocation = associatedPersistentLocation;
    this.includeTime = includeTime;
  }


  public boolean check(String valueToCheck){
    // Delegates with a null locale, just as the single-argument setPersistentValue does.
    return check(valueToCheck, null);
  }

  public boolean check(String valueToCheck, Locale locale){
    assert (valueToCheck != null) : "value to check must not be null";
    // Valid means only that DateFormatHelper returned a date; the same text is parsed again when
    // it is stored.
    if(getDateFromString(valueToCheck, locale)!=null){
      return true;
    }
    else{
      return false;
    }
  }

  public SetterSuccess setPersistentValue(String newValue) {
    return setPersistentValue(newValue, null);
  }

  public SetterSuccess setPersistentValue(String newValue, Locale locale) {
    assert (newValue != null) :" new value must not be null";

    if(check(newValue, locale)){
        Long oldValue = this.persistentLocation.getValue();
        // Parses a second time to get the millisecond value; with the same text, locale and
        // includeTime, this yields the date that check accepted.
        persistentLocation.setValue(getDateFromString(newValue, locale));
        // For example, an old value of 1000 with new text that parses to 1000 gives
        // VALUE_DID_NOT_CHANGE.
        boolean valueChanged = (oldValue==null && this.persistentLocation.getValue()!=null) ||
                      (oldValue!=null && (!oldValue.equals(this.persistentLocation.getValue())));
        return valueChanged ? SetterSuccess.VALUE_CHANGED : SetterSuccess.VALUE_DID_NOT_CHANGE;
    }
    else{
      return SetterSuccess.NEW_VALUE_COULD_NOT_BE_APPLIED;
    }
  }

  private Long getDateFromString(String dateValue, Locale locale){

    assert (dateValue != null) :" new value must not be null";

      // dates without time are parsed in a fixed time zone
      TimeZone timezone = null;
      if(!includeTime){
          timezone = TimeZone.getTimeZone("GMT+2:00"); //$NON-NLS-1$
      }
      Date date = DateFormatHelper.getDefault().parse(dateValue, locale, timezone);
      if(date!=null) {
          return new Long(date.getTime());
      }
     return null;
  }

  public String getDisplayFormat() {
    // Uses the JVM default locale, unlike the parse overloads, which pass null.
    return getDisplayFormat(Locale.getDefault());
  }

  public String getDisplayFormat(Locale locale) {
    assert (this.persistentLocation != null): "moduleDataAttribute must not be null";

    if(this.persistentLocation.getValue() == null){
      return ""; //$NON-NLS-1$
    }

    DateFormat dateFormat = null;
    if(includeTime){
      dateFormat = DateFormatHelper.getDefault().getDateTimeFormat(locale);
    }
    else{
      // The format is cloned before its time zone is set, so the instance returned by
      // DateFormatHelper keeps its own zone.
      dateFormat = (DateFormat) DateFormatHelper.getDefault().getDateFormat(locale).clone();
      dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+2:00")); //$NON-NLS-1$
    }
    // Timestamp is a Date subclass, so the format accepts it directly.
    String displayString = dateFormat.format(new Timestamp(persistentLocation.getValue().longValue()));
    return displayString != null ? displayString : ""; //$NON-NLS-1$
  }

  public Timestamp getValue(){
    assert (this.persistentLocation != null): "persistentLocation must not be null";
    // Returns a new Timestamp on every call, or null when nothing is stored.
    return (this.persistentLocation.getValue() != null) ? new Timestamp(persistentLocation.getValue().longValue()) : null;
  }

  public void setIncludeTime(boolean includeTime){
    // Changes how stored values are displayed and how later input is parsed; the stored
    // millisecond value itself is not converted.
    this.includeTime = includeTime;
  }

  public boolean getIncludeTime(){
    return includeTime;
  }

  /**
   * No check state is kept here; the text is built from the description, or from default part I,
   * followed by part II.
   */
  public String getErrorMessage(String description) {
    if(description!=null){
      return description + ERROR_MSG_PARTII;
    }
    else{
      //the default description is null
      return ERROR_MSG_PARTI + ERROR_MSG_PARTII;
    }
  }
}
