package de.welreren.lib.util.valueranges;

import com.velrevia.lib.java.SetterSuccess;

/**
 * Helper for a boolean property. check and setPersistentValue take a boolean directly, so there is
 * no text to parse.
 */
public interface IValueRangeHelperFlag extends IValueRangeHelper {
    /**
     * @return true for correct input formats.
     */
    boolean check(boolean valueToCheck);

    /**
     * @return formatted flag.
     */
    public boolean getDisplayFormat();

    /**
     * Sets the persistent location to a new value.
     * 
     * @return <code>SetterSuccess.VALUE_CHANGED</code> if the
     *         value was successfully set to a new and different value.
     *         <code>SetterSuccess.VALUE_DID_NOT_CHANGE</code>
     *         if the value was successfully set but it was already like this.
     *         <code>SetterSuccess.NEW_VALUE_COULD_NOT_BE_APPLIED</code>
     *         if the the value does not fit into the value range.
     */
    SetterSuccess setPersistentValue(boolean newValue);
}
