/*
 * Simple mutable holder implementing IString; the constructor and the setter assert non-null, so
 * with assertions enabled a null value fails at once.
 */
package de.welreren.lib.util.valueranges;

public class ValueString implements IString{

    private String string;

    public ValueString(String string){
        assert (string != null): "string must not be null";
        this.string = string;
    }

    public String getValue() {
        return this.string;
    }

    public void setValue(String newValue) {
        assert (newValue != null): "newValue must not be null";
        this.string = newValue;
    }
}
