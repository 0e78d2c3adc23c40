package de.welreren.lib.util.valueranges;

/**
 * A simple wrapper to the primitive type <code>boolean</code>.
 * <p>It is not synchronized, and therefore not suitable for any use in concurrent access by multiple threads.
 */
public interface IBoolean {
    
    public abstract boolean getValue();

    /**
     * The helpers read getValue before calling this, so they can tell whether the value changed.
     */
    public abstract void setValue(boolean value);
}
