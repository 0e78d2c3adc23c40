/*
 * Stores text as an Eclipse path in an IPath location and shows it in the operating system's
 * separator style. No validation applies here: check always accepts, and getErrorMessage always
 * returns empty text.
 */
package de.welreren.lib.util.valueranges;

import com.velrevia.lib.java.SetterSuccess;

import org.eclipse.core.runtime.Path;

public class ValueRangeHelperPath implements IValueRangeHelperText {

  private final IPath persistentLocation;

  public ValueRangeHelperPath(IPath associatedPersistentLocation){
    this.persistentLocation = associatedPersistentLocation;
  }

  public boolean check(String valueToCheck){
    return true;
  }

  public SetterSuccess setPersistentValue(String newValue) {
    assert (newValue != null) : "newValue must not be null";

    //the path instance is an immutable thing, never change it but create a new!!
    org.eclipse.core.runtime.IPath oldValue = this.persistentLocation.getValue();
    // A new Path is built on every call, and the change test uses Path.equals on the stored value,
    // so two spellings that Path normalises to the same segments count as unchanged.
    persistentLocation.setValue(new Path(newValue));
    boolean valueChanged = (oldValue==null && this.persistentLocation.getValue()!=null) ||
                (oldValue!=null && (!oldValue.equals(this.persistentLocation.getValue())));
    return valueChanged ? SetterSuccess.VALUE_CHANGED : SetterSuccess.VALUE_DID_NOT_CHANGE;
  }



  public String getDisplayFormat() {
    org.eclipse.core.runtime.IPath value = persistentLocation.getValue();
    // toOSString uses the platform separator, so on Windows a stored "a/b" is shown as "a\b".
    return value == null ? "" : value.toOSString(); //$NON-NLS-1$
  }

  public String getErrorMessage(String description){
    return ""; //$NON-NLS-1$
  }
}
