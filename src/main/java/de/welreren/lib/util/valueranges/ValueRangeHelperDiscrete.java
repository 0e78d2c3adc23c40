package de.welreren.lib.util.valueranges;

import com.velrevia.lib.java.SetterSuccess;

import java.text.ParseException;
import java.util.Locale;

import org.eclipse.jface.resource.ImageDescriptor;

/**
 * This class provides a subclass of {@link IValueRangeHelperList} which contains
 * discrete values. The type discrete means that only the values that have
 * been passed to the constructor can be selected.
 *  
 */
public class ValueRangeHelperDiscrete implements IValueRangeHelperList {
	/**
	 * Starts true, so getErrorMessage is empty before any check. Only check updates this flag;
	 * setPersistentValue does not.
	 */
	private boolean lastCheckWasSuccessful = true;

	private final DiscreteValue[] possibleValues;

	/**
	 * Holds the index into possibleValues of the selected entry, not the entry itself.
	 */
	private final IInteger persistentLocation;

	private final Locale locale;

	/**
	 * Creates a new instance of ValueRangeHelperDiscrete.
	 * 
	 * @param discreteValues
	 *            Array of possible values.
	 */
	public ValueRangeHelperDiscrete(DiscreteValue[] discreteValues,
			IInteger associatedPersistentLocation, Locale locale) {
		// Only enforced when assertions are enabled.
		assert discreteValues != null : "values must not be null";
		possibleValues = discreteValues;
		this.persistentLocation = associatedPersistentLocation;
		this.locale = locale;
	}

	/**
	 * This method checks if the valueToCheck contains a String which is in
	 * the List of set available values. If yes, it returns true, else false.
	 * 
	 * @param valueToCheck
	 *            The value which shall be checked for correctness, i.e.
	 *            deliver <code>true</code>.
	 * 
	 * @return true or false.
	 */
	public boolean check(String valueToCheck) {
		// Names are compared for the locale given at construction. Matching is exact and
		// case-sensitive.
		lastCheckWasSuccessful = false;

		for (DiscreteValue element : possibleValues) {
			if (element.getName(locale).equals(valueToCheck)) {
				lastCheckWasSuccessful = true;
			}
		}

		return lastCheckWasSuccessful;
	}

	/**
	 * {@inheritDoc}
	 */
	public SetterSuccess setPersistentValue(String newValue) {
		int oldValue = persistentLocation.getValue();

		for (int c = 0; c < possibleValues.length; c++) {
			if (possibleValues[c].getName(locale).equals(newValue)) {
				// Stores the index of the first entry with that name. With duplicate names, later
				// entries can never be selected.
				persistentLocation.setValue(c);
				return oldValue != c ? SetterSuccess.VALUE_CHANGED
						: SetterSuccess.VALUE_DID_NOT_CHANGE;
			}
		}

		return SetterSuccess.NEW_VALUE_COULD_NOT_BE_APPLIED;
	}

	/**
	 * This method searches the discrete values for the specified
	 * string-representation and returns it if it exists. If not, it
	 * throws a ParseException.
	 * 
	 * @param value
	 *            The String-representation of a value
	 * 
	 * @return The DiscreteValue described by the String. Never null.
	 * 
	 * @throws ParseException
	 *             If no discrete value with the specified name has been
	 *             found.
	 */
	public DiscreteValue parseStringRepresentation(String value)
			throws ParseException {

		for (DiscreteValue element : possibleValues) {
			if (element.getName(locale).equals(value)) {
				return element;
			}
		}

		throw new ParseException("No value found", 0); //$NON-NLS-1$
	}

	/**
	 * This method returns the image descriptor which was specified for the
	 * current entry.
	 */
	public ImageDescriptor getImageDescriptor() {
		// The stored index must lie within possibleValues, otherwise the array access throws.
		return possibleValues[persistentLocation.getValue()].getImage();
	}

	/**
	 * This method converts the persistentLocation value into a formatted String 
	 * representation. In case of discrete values, this is simply the name of the corresponding 
	 * list index.
	 * 
	 * @return
	 *            A String that describes the currently set value.
	 */
	public String getDisplayFormat() {
		// Same index precondition as getImageDescriptor. A null name is shown as
		// EMPTY_DATA_STRING.
		String displayString = possibleValues[persistentLocation.getValue()].getName(locale);

		if (displayString != null) {
			return displayString;
		}

		return EMPTY_DATA_STRING;
	}

	/**
	 * This method returns which values can be set by this ValueRange. The
	 * array contains the menuitemnames associated with each value.
	 * 
	 * @return Array of string of discrete names of all possible values for
	 *         this ValueRange.
	 */
	public String[] getPossibleValues() {
		String[] possibleStrings = new String[possibleValues.length];

		for (int c = 0; c < possibleValues.length; c++) {
			possibleStrings[c] = possibleValues[c].getName(locale);
		}

		return possibleStrings;
	}

	/**
	 * Returns the array held by this helper, not a copy.
	 */
	public DiscreteValue[] getDiscreteValues() {
		return possibleValues;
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
		if (lastCheckWasSuccessful) {
			return "";		//$NON-NLS-1$
		} else {
			if (description == null) {
				return Messages.getString("ValueRangeHelperDiscrete.ERROR_WITHOUTDESCRIPTION"); //$NON-NLS-1$
			}

			// construct correct message
			return Messages.getString("ValueRangeHelperDiscrete.ERROR_PART_I") //$NON-NLS-1$
					+ description
					+ Messages.getString("ValueRangeHelperDiscrete.ERROR_PART_II"); //$NON-NLS-1$
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean acceptsNewValues() {
		// Only names from the list are valid, so free text is never accepted.
		return false;
	}
}
