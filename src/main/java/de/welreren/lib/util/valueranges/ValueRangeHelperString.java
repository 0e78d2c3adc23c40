/*
 * Binds free text to an IString location with no restriction on content: check accepts any
 * non-null value and resets the success flag. The protected flag and message fields are shared
 * with subclasses that override check to reject input, and getErrorMessage builds its text from
 * whatever the most recent check left there. isUsingEmptyStringSymbol decides whether blank stored
 * text is shown as empty in getDisplayFormat.
 */
package de.welreren.lib.util.valueranges;

import com.velrevia.lib.java.SetterSuccess;

import java.text.ParseException;

public class ValueRangeHelperString implements IValueRangeHelperText {

  protected boolean lastCheckWasSuccessful = true;
  protected String lastErrorMessage_part1 = "";//$NON-NLS-1$
  protected String lastErrorMessage_part2 = "";//$NON-NLS-1$
  protected String lastErrorMessage_withoutDescription = "";//$NON-NLS-1$

  private final IString persistentLocation;
  /**
   * This is false when the one-argument constructor is used.
   */
  protected boolean isUsingEmptyStringSymbol;

  public ValueRangeHelperString(IString associatedPersistentLocation){
    this.persistentLocation = associatedPersistentLocation;
    this.isUsingEmptyStringSymbol = false;
  }

  public ValueRangeHelperString(IString associatedPersistentLocation, boolean shallUseEmptyStringSymbol){
    this.persistentLocation = associatedPersistentLocation;
    this.isUsingEmptyStringSymbol = shallUseEmptyStringSymbol;
  }

  public boolean check(String valueToCheck){
    assert (valueToCheck != null) : "valueToCheck must not be null";
    lastCheckWasSuccessful = true;
    return lastCheckWasSuccessful;
  }

  public SetterSuccess setPersistentValue(String newValue) {
    assert (newValue != null) : "new value must not be null";

    // check is dispatched dynamically, so a subclass's stricter check can make this return
    // NEW_VALUE_COULD_NOT_BE_APPLIED.
    if(check(newValue)){
        if(isUsingEmptyStringSymbol && "".equals(newValue)){ //$NON-NLS-1$
            newValue = ""; //$NON-NLS-1$
        }
    	String oldValue = this.persistentLocation.getValue();
    	persistentLocation.setValue(newValue);
    	// A null old value followed by a stored "x" counts as a change, while old "x" with new "x"
    	// gives VALUE_DID_NOT_CHANGE.
    	boolean valueChanged = (oldValue==null && this.persistentLocation.getValue()!=null) ||
    	                			  (oldValue!=null && (!oldValue.equals(this.persistentLocation.getValue())));
    	return valueChanged ? SetterSuccess.VALUE_CHANGED : SetterSuccess.VALUE_DID_NOT_CHANGE;
    }
    else{
      return SetterSuccess.NEW_VALUE_COULD_NOT_BE_APPLIED;
    }
  }



  public String getDisplayFormat() {
    assert (this.persistentLocation != null): "moduleDataAttribute must not be null";

    String displayString = persistentLocation.getValue();

    //@i18n {shall be same as ModuleDataUtilities.NULL} {shall be same as ModuleDataUtilities.EMPTY_STRING}
    if(isUsingEmptyStringSymbol){
        String nullString = ""; //$NON-NLS-1$
        // With the symbol flag set, whitespace-only text such as "   " is shown as empty; without
        // the flag it is shown as it is.
        return (( displayString==null || displayString.trim().equals("")) ? nullString : displayString); //$NON-NLS-1$
    }
    return displayString==null ? "" : displayString; //$NON-NLS-1$
  }

  /**
   * Static factory that wraps the text in a standalone ValueString, detached from any helper's
   * location.
   */
  public static IString getValue(String displayRepresentation) throws ParseException{
      return new ValueString(displayRepresentation);
  }

  public String getErrorMessage(String description){
    if(lastCheckWasSuccessful){
      return ""; //$NON-NLS-1$
    }
    else{
      if(description==null){
          return lastErrorMessage_withoutDescription;
      }
      else{
          // The description sits between the two parts, for example part1 + "Name" + part2.
          return lastErrorMessage_part1 + description + lastErrorMessage_part2;
      }
    }
  }
}
