/*
 * Holds one mutable String value behind a getter and setter pair.
 */
package de.welreren.lib.util.valueranges;

public interface IString {

    public abstract String getValue();

    public abstract void setValue(String newValue);

}
