package de.welreren.lib.util.valueranges;

/**
 * A simple wrapper to the primitive type <code>int</code>.
 * <p>It is not synchronized, and therefore not suitable for any use in concurrent access by multiple threads.
 */
public interface IInteger {
    public abstract int getValue();

    /**
     * ValueRangeHelperDiscrete stores a list index here rather than a value.
     */
    public abstract void setValue(int value);
}
