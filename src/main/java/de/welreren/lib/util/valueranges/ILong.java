package de.welreren.lib.util.valueranges;

/**
 * A simple wrapper to the primitive type <code>long</code>.
 * <p>It is not synchronized, and therefore not suitable for any use in concurrent access by multiple threads.
 */
public interface ILong {
    /**
     * A boxed Long, so null means no value. The duration helper shows null as empty text.
     */
    public abstract Long getValue();
    
    public abstract void setValue(Long newValue);
}
