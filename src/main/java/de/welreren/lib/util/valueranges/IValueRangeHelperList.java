package de.welreren.lib.util.valueranges;

import com.velrevia.lib.java.SetterSuccess;

/**
 * An interface which is used for implementing subclasses for values which are taken from a list of possible values.
 *  
 */
public interface IValueRangeHelperList extends IValueRangeHelper {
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
     * <p>As a side-effect, this method updates a private variable in the 
     * implementation class each time it is called. The result can then be
     * retrieved by a call to {@link #getErrorMessage(String)}.
     * 
     * @param valueToCheck
     *            The String which should be checked.
     *            
     * @return <code>true</code>, if the 
     *          given value would be accepted as valid input, <code>false</code>
     *          if not.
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
     * representation. To maintain a common visual appearance within the property view, fixed 
     * formatting of the display string (e.g. the number of decimal places) is recommended. 
     * Note however that the returned display format is only used to display properties in
     * Properties. The persistentValue is always re-used to represent the property, when 
     * checking or editing it!
     * 
     * @return the formatted value.
     */
    String getDisplayFormat();

    /**
     * @return the string list of possible values which will be displayed in
     *         the drop down list.
     */
    String[] getPossibleValues();

    /**
     * This method indicates, if the ValueRangeHelper instance accepts values
     * that are not explicitly included in the possible values list.
     * 
     * <p>This is typically the case in ValueRangeHelpers for e.g. folder
     * location selection. Here, it is impossible to list up all possible
     * locations, so a free text input must
     * be accepted.
     * 
     * @return <code>true</code> if the ValueRangeHelper accepts
     *            values that are not contained in the possible values list,
     *            <code>false</code> if only values from the list are 
     *            accepted.
     */
    boolean acceptsNewValues();
    
    /**
     * Returns a error message for an input which the last check flagged as
     * wrong.
     * 
     * @param description
     *            A short one-line message-prefix that shall be used in the
     *            message.
     *            
     * @return The String which informs about the problems. Empty strings will
     *         not be shown to the user.
     */
    String getErrorMessage(String description);
}
