/*
 * Makes the plain string helper reject empty input. The constructor passes false for the
 * empty-string-symbol flag, and a failed check fills the three message fields that the inherited
 * getErrorMessage puts together.
 */
package de.welreren.lib.util.valueranges;

public class ValueRangeHelperNonEmptyString extends ValueRangeHelperString {


  public ValueRangeHelperNonEmptyString(IString persistentLocation){
    super(persistentLocation, false);
  }


  @Override
public boolean check(String valueToCheck){
    assert (valueToCheck != null) : "valueToCheck must not be null";
    // The message texts are loaded again on every failure; a later successful check only resets
    // the flag and leaves the texts in place.
    if(valueToCheck.equals("") || //$NON-NLS-1$
                                    isUsingEmptyStringSymbol && valueToCheck.equals("") ){//@i18n{shall be same as DisplayButton.NULL} //$NON-NLS-1$
      lastCheckWasSuccessful = false;
      lastErrorMessage_part1 = Messages.getString("ValueRangeHelperNonEmptyString.ERROR_PART_I"); //$NON-NLS-1$
      lastErrorMessage_part2 = Messages.getString("ValueRangeHelperNonEmptyString.ERROR_PART_II"); //$NON-NLS-1$
      lastErrorMessage_withoutDescription = Messages.getString("ValueRangeHelperNonEmptyString.ERROR_WITHOUT_DESCRIPTION"); //$NON-NLS-1$
    }
    else{
        lastCheckWasSuccessful = true;
    }
    return lastCheckWasSuccessful;
  }
}
