package de.welreren.lib.util.valueranges;

import com.velrevia.lib.java.SetterSuccess;

/**
 * This class provides a (particular for controller-objects) subclass of 
 * ValueRangeHelperText for integer values. 
 *  
 */
public class ValueRangeHelperInteger implements IValueRangeHelperText {
	/**
	 * The following are used when creating error messages and relate
	 * to different problems that might occurs when the user entered false values.
	 */
	private static final String ERROR_MSG_PARTI = Messages.getString("ValueRangeHelperInteger.ErrorMsg.PartI"); //$NON-NLS-1$
	private static final String ERROR_MSG_PARTII = Messages.getString("ValueRangeHelperInteger.ErrorMsg.PartII"); //$NON-NLS-1$

	private final IInteger persistentLocation;

	/** 
	 * Is true if the last check was successful. This variable is set in the
	 * check()-method. 
	 */
	private boolean lastCheckWasSuccessful = true;

	/**
	 * Creates a ValueRangeHelper for an integer value.
	 * 
	 * @param associatedPersistentLocation
	 *            The integer will be valuated in this location.
	 */
	public ValueRangeHelperInteger(IInteger associatedPersistentLocation) {
		this.persistentLocation = associatedPersistentLocation;
	}

	/**
	 * Checks if the valueToCheck contains an int value.
	 * 
	 * <p>If the check was not successful, additional error information is
	 * created in the object. This information can be retrieved via a call to
	 * {@link #getErrorMessage(String)}.
	 * 
	 * @param valueToCheck
	 *            The value which shall be checked for correctness, i.e. has
	 *            to contain an int value.
	 * 
	 * @return true, if valueToCheck contains an int value, of false if not.
	 */
	public boolean check(String valueToCheck) {
		try {
			// Accepts only decimal integers within the int range, so "2147483648" and "1.0" fail.
			Integer.parseInt(valueToCheck);

			lastCheckWasSuccessful = true;
		} catch (NumberFormatException e) {
			// exception means: value is not a valid int.
			lastCheckWasSuccessful = false;
		}

		return lastCheckWasSuccessful;
	}

	/**
	 * {@inheritDoc}
	 */
	public SetterSuccess setPersistentValue(String newValue) {
		// check runs first, so a set also updates the state that getErrorMessage reads.
		if (check(newValue)) {
			try {
				// Read before writing, so setting the same value reports VALUE_DID_NOT_CHANGE.
				int oldValue = persistentLocation.getValue();
				persistentLocation.setValue(Integer.parseInt(newValue));
				
				return oldValue != persistentLocation.getValue() ? SetterSuccess.VALUE_CHANGED
					: SetterSuccess.VALUE_DID_NOT_CHANGE;
			} catch (NumberFormatException e) {
				return SetterSuccess.NEW_VALUE_COULD_NOT_BE_APPLIED;
			}
		}
		
		return SetterSuccess.NEW_VALUE_COULD_NOT_BE_APPLIED;
	}

	/**
	 * This method converts the integer value into a formatted String 
	 * representation. To maintain a common visual appearance within a Property View, formatting 
	 * of the display string (e.g. the number of decimal places) is recommended. 
	 * Note however that the returned display format is only used to display properties in
	 * Properties. The persistentValue is always re-used to represent the property, when 
	 * checking or editing it!
	 * 
	 * @return
	 *            A String that describes the currently set integer value.
	 */
	public String getDisplayFormat() {
		// Only enforced when assertions are enabled.
		assert persistentLocation != null : "persistentLocation must not be null";
		
		// Plain decimal text with no grouping; for example, -5 becomes "-5".
		return new StringBuilder().append(persistentLocation.getValue()).toString();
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
		if (!lastCheckWasSuccessful) {
			if (description != null) {
				// When a description is given, it takes the place of the PartI text in the
				// message.
				return description + ERROR_MSG_PARTII;
			} else {
				return ERROR_MSG_PARTI + ERROR_MSG_PARTII;
			}
		} else {
			return ""; //$NON-NLS-1$
		}
	}

}
