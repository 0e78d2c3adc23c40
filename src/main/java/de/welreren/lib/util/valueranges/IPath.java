package de.welreren.lib.util.valueranges;

/**
 * A simple wrapper to the class <code>org.eclipse.core.runtime.IPath</code>
 * <p>It is not synchronized, and therefore not suitable for any use in concurrent access by multiple threads.
 */
public interface IPath {

    /**
     * Fully qualified because this interface shares the simple name IPath.
     */
    public abstract org.eclipse.core.runtime.IPath getValue();

    public abstract void setValue(org.eclipse.core.runtime.IPath newValue);

}
