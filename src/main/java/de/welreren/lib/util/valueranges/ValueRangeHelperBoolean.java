/*
 * Adapts a boolean holder to the flag helper contract: every value is accepted, the setter reports
 * whether the stored value changed, and no error message is ever produced.
 */
package de.welreren.lib.util.valueranges;

import com.velrevia.lib.java.SetterSuccess;

public class ValueRangeHelperBoolean implements IValueRangeHelperFlag {
    private final IBoolean persistentLocation;

    public ValueRangeHelperBoolean(IBoolean associatedPersistentLocation) {
        this.persistentLocation = associatedPersistentLocation;
    }

    public boolean check(boolean valueToCheck) {
        return true;
    }

    public SetterSuccess setPersistentValue(boolean newValue) {
        // Read the old value before writing, so the change can be reported.
        boolean oldValue = persistentLocation.getValue();
        persistentLocation.setValue(newValue);
        return oldValue != newValue ? SetterSuccess.VALUE_CHANGED : SetterSuccess.VALUE_DID_NOT_CHANGE;
    }

    public boolean getDisplayFormat() {
        return persistentLocation.getValue();
    }

    public String getErrorMessage(String description) {
        return "";
    }
}
