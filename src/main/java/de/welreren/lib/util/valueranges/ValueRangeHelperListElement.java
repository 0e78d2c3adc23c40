package de.welreren.lib.util.valueranges;

import com.velrevia.lib.java.SetterSuccess;

/**
 * Base for helpers whose value is picked from a list given by the subclass. check rejects only
 * empty input, and only when the subclass does not accept empty strings.
 */
public abstract class ValueRangeHelperListElement implements IValueRangeHelperList{

    protected boolean lastCheckWasSuccessful = true;
    protected String lastErrorMessage_withoutDescription = "";
    protected String lastErrorMessage_part1 = "";
    protected String lastErrorMessage_part2 = "";

    protected boolean isUsingEmptyStringSymbol = true;

    public boolean check(String valueToCheck){
        assert (valueToCheck != null): "value must not be null";
        boolean isEmptyString = valueToCheck.equals("") ||
                                    //@i18n {shall be same as DisplayButton.NULL}
                                    isUsingEmptyStringSymbol && valueToCheck.equals("");  //$NON-NLS-1$
        // Message texts are loaded only on failure. After a later success they keep their old
        // text, but getErrorMessage returns an empty string then.
        if(!acceptsEmptyString() && isEmptyString){
            lastErrorMessage_part1 = Messages.getString("ValueRangeHelperListElement.ERROR_PART_I"); //$NON-NLS-1$
            lastErrorMessage_part2 = Messages.getString("ValueRangeHelperListElement.ERROR_PART_II"); //$NON-NLS-1$
            lastErrorMessage_withoutDescription = Messages.getString("ValueRangeHelperListElement.ERROR_WITHOUTDESCRIPTION"); //$NON-NLS-1$
            lastCheckWasSuccessful = false;
        }
        else{
            lastCheckWasSuccessful = true;
        }
        return lastCheckWasSuccessful;
    }

    /**
     * check is not called here. A value not found in getList goes to createNewListElement and is
     * always reported as changed. Empty input skips the list search when the empty string symbol
     * is in use and empty strings are accepted.
     */
    public SetterSuccess setPersistentValue(String newValue) {

        String[] possibleValues = getList();

        String oldValue = getThisElement();
        //@i18n {shall be same as DisplayButton.NULL}
        if(isUsingEmptyStringSymbol && acceptsEmptyString() && "".equals(newValue)){  //$NON-NLS-1$
            setThisElement(""); //$NON-NLS-1$

            // A null old value counts as a change to the empty value.
            return (oldValue!=null && oldValue.equals("")) ? SetterSuccess.VALUE_DID_NOT_CHANGE : SetterSuccess.VALUE_CHANGED;  //$NON-NLS-1$
        }

        //search list for given element
        for(String element : possibleValues) {
          if(element.equals(newValue)){
              setThisElement(newValue);
              // newValue equals a list element here, so it is never null. The result is unchanged
              // only when the old value equals it.
              boolean valueChanged = (oldValue==null && newValue!=null) ||
                      (oldValue!=null && (!oldValue.equals(newValue)));
              return valueChanged ? SetterSuccess.VALUE_CHANGED : SetterSuccess.VALUE_DID_NOT_CHANGE;
          }
        }

        //the element has not been found in the list => create a new element
        createNewListElement(newValue);
        return SetterSuccess.VALUE_CHANGED;
    }

    /**
     * A null stored value shows as an empty string. With the symbol in use, whitespace-only values
     * also show as empty, e.g. "  " gives "".
     */
    public String getDisplayFormat() {

        String displayString = getThisElement();
        //@i18n {shall be same as ModuleDataUtilities.NULL} {shall be same as ModuleDataUtilities.EMPTY_STRING}
        if(isUsingEmptyStringSymbol){
            return (( displayString==null || displayString.trim().equals("")) ? "" : displayString); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return displayString==null ? "" : displayString; //$NON-NLS-1$
    }

    /**
     * With the empty entry, the result is one longer than getList and has the empty entry first,
     * e.g. {"a","b"} becomes {"", "a", "b"}. Otherwise the array from getList is returned as it
     * is.
     */
    public String[] getPossibleValues(){
        //create list containing empty string and the given list
        String[] possibleValues = getList();
        if(acceptsEmptyString() && isUsingEmptyStringSymbol){
          String[] possibleValuesInclEmptyString = new String[possibleValues.length + 1];
          possibleValuesInclEmptyString[0] = ""; //$NON-NLS-1$
          for(int c = 0; c < possibleValues.length; c++){
                    possibleValuesInclEmptyString[c+1] = possibleValues[c];
          }
          return possibleValuesInclEmptyString;
        }
        return possibleValues;
    }

    /**
     * A null description gives the message without description. Any other description is placed
     * between part one and part two.
     */
    public String getErrorMessage(String description){
        if(lastCheckWasSuccessful){
            return ""; //$NON-NLS-1$
        }
        else{
            if(description==null){
                return lastErrorMessage_withoutDescription;
            }
            else{
                return lastErrorMessage_part1 + description + lastErrorMessage_part2;
            }
        }
    }


    /**
     * Needs to provide the list of possible values this element can get
     * @return
     * A list of valid strings which are allowed as described by the strategy pattern.
     */
    abstract protected String[] getList();

    /**
     * Needs to get the current value of the persistent value which is bound to this helper object.
     * @return
     * The current value of the persistent value.
     */
    abstract protected String getThisElement();

    /**
     * Needs to set the current value of the persistent value which is bound to this helper object.
     *
     * Note: as we cannot assume a new value once we write one, we should check before
     * setting a new value if the new value is part of each possible value. If this is the case, the new value should be
     * set. If not, we call 'createNewListElement'.
     *
     * @param displayRepresentation
     * The value to set. It is granted to be in the list returned by getList
     * (unless, a new list element has been created).
     */
    abstract protected void setThisElement(String displayRepresentation);

    /**
     * Will be called if a new element shall be created (e.g., in a project specific instance)
     * @param newElement
     * the element to create
     */
    abstract protected void createNewListElement(String newElement);

    /**
       * Needs to return true, if this list element allows empty strings or empty string symbols.
       * @return
       * whether this list element shall be able to cope with empty strings.
       */
      abstract protected boolean acceptsEmptyString();
}
