/*
 * Text helper that behaves exactly like the plain string helper, passing both constructor forms
 * straight through.
 */
package de.welreren.lib.util.valueranges;

public class ValueRangeHelperUser extends ValueRangeHelperString {

    public ValueRangeHelperUser(IString associatedPersistentLocation){
        super(associatedPersistentLocation);
    }

    public ValueRangeHelperUser(IString associatedPersistentLocation, boolean shallUseEmptyStringSymbol){
        super(associatedPersistentLocation, shallUseEmptyStringSymbol);
    }
}
