/*
 * Validates text as a long and stores it in an ILong location. check parses the text and records
 * the result in a field that getErrorMessage reads later, so the error text always reflects the
 * most recent check, including the one run inside setPersistentValue. getDisplayFormat turns the
 * stored value back into decimal text, or into an empty string when nothing is stored.
 */
package de.welreren.lib.util.valueranges;

import com.velrevia.lib.java.SetterSuccess;

public class ValueRangeHelperLong implements IValueRangeHelperText {

  /**
   * PartI stands in for the description when none is given, and PartII always follows.
   */
  private static final String ERROR_MSG_PARTI = Messages.getString("ValueRangeHelperLong.ErrorMsg.PartI");  //the default description is null //$NON-NLS-1$
  private static final String ERROR_MSG_PARTII = Messages.getString("ValueRangeHelperLong.ErrorMsg.PartII"); //$NON-NLS-1$

  private final ILong persistentLocation;
  /**
   * Starts true, so getErrorMessage returns empty text before any check has run.
   */
  private boolean lastCheckWasSuccessful = true;

  public ValueRangeHelperLong(ILong associatedPersistentLocation){
    this.persistentLocation = associatedPersistentLocation;
  }

  public boolean check(String valueToCheck){
    try{
      // The parsed number is thrown away; only whether parsing throws matters. "42" and "-7" pass,
      // while "4.2", "" and "9223372036854775808" (beyond Long.MAX_VALUE) fail.
      Long.parseLong(valueToCheck);
      lastCheckWasSuccessful = true;
    }
    catch(NumberFormatException ex){
      lastCheckWasSuccessful = false;
    }
    return lastCheckWasSuccessful;
  }

  public SetterSuccess setPersistentValue(String newValue) {
    if(check(newValue)){
      try{
        Long oldValue = this.persistentLocation.getValue();
        persistentLocation.setValue(new Long(Long.parseLong(newValue)));
        // The old value is compared with the value read back after setting, so the result reflects
        // what the location actually holds; for example, old 5 with input "05" gives
        // VALUE_DID_NOT_CHANGE.
        boolean valueChanged = (oldValue==null && this.persistentLocation.getValue()!=null) ||
                      (oldValue!=null && (!oldValue.equals(this.persistentLocation.getValue())));

        return valueChanged ? SetterSuccess.VALUE_CHANGED : SetterSuccess.VALUE_DID_NOT_CHANGE;
      }
      catch(NumberFormatException ex){
        return SetterSuccess.NEW_VALUE_COULD_NOT_BE_APPLIED;
      }
    }
    else{
      return SetterSuccess.NEW_VALUE_COULD_NOT_BE_APPLIED;
    }
  }



  public String getDisplayFormat() {
    assert (this.persistentLocation != null): "persistentLocation must not be null";

    Long value = persistentLocation.getValue();
    return value == null ? "" : value.toString(); //$NON-NLS-1$
  }

  public String getErrorMessage(String description){
    if(!lastCheckWasSuccessful){
      if(description!=null){
        // The caller's description takes the place of PartI, for example "Count" followed by
        // PartII.
        return description + ERROR_MSG_PARTII;
      }
      else{
        //the default description is null
        return ERROR_MSG_PARTI + ERROR_MSG_PARTII;
      }
    }
    else{
      return ""; //$NON-NLS-1$
    }
  }
}
