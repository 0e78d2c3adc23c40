package de.welreren.lib.util.valueranges;

import com.velrevia.lib.java.SetterSuccess;

/**
 * Helper for a value edited as free text. The implementations here keep the result of the last
 * check in the instance, and getErrorMessage reports on that result, so call check before asking
 * for the message. Unlike IValueRangeHelperList, there is no list of possible values and no
 * acceptsNewValues flag.
 */
public interface IValueRangeHelperText extends IValueRangeHelper {
    /**
     * Performs a check on the String specified. This method tells the caller, 
     * if a call to {@link #setPersistentValue(String)} will be successful.
     * <p>The check is also done in the call to <code>setPersistentValue</code>,
     * so explicitly calling this method does usually not make sense, except
     * there is additional information to be retrieved from the check.
     * <p>A typical check may test if the value is within a certain interval,
     * or whether the <code>String</code> represents an integer value.
     * The check is usually done on the displayFormat rather than on the persistentFormat.
     * 
     * @param valueToCheck
     *            The String which should be checked.
     *            
     * @return <code>true</code>, if the given value will not generate an error,
     *            <code>false</code> if the value is not correct or invalid.
     */
    boolean check(String valueToCheck);

    /**
     * Sets the new value, if the value is within the value range of the 
     * ValueRange instance.
     * 
     * @param newValue
     *            The String which represents the new value(will be checked
     *            for correctness or range).
     * 
     * @return <code>SetterSuccess.VALUE_CHANGED</code> if the
     *         value was successfully set to a new and different value.
     *         <code>SetterSuccess.VALUE_DID_NOT_CHANGE</code>
     *         if the value was successfully set but it was already like this.
     *         <code>SetterSuccess.NEW_VALUE_COULD_NOT_BE_APPLIED</code>
     *         if the the value does not fit into the value range.
     */
    SetterSuccess setPersistentValue(String newValue);

    /**
     * This method converts the persistentLocation value into a formatted String 
     * representation. To maintain a common visual appearance within a Property View, formatting 
     * of the display string (e.g. the number of decimal places) is recommended. 
     * Note however that the returned display format is only used to display properties in
     * Properties. The persistentValue is always re-used to represent the property, when 
     * checking or editing it!
     * 
     * @return the formatted value.
     */
    String getDisplayFormat();
}
