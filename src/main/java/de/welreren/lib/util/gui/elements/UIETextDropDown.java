/*
 * Binds an SWT combo box to a list value-range helper. setValue fills the combo with the helper's
 * possible values and display text, getValue trims the typed text and stores it back through the
 * helper, and checkCurrentValue validates it. All methods other than the constructor and
 * getControl act on the combo, so getControl must be called first.
 */
package de.welreren.lib.util.gui.elements;

import de.welreren.lib.util.valueranges.IValueRangeHelperList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class UIETextDropDown implements IUIElement {

  private Combo myCombo = null;
  private String description = null;
  private final IValueRangeHelperList valueRangeHelper;

  
  public UIETextDropDown(String description, IValueRangeHelperList valueRangeHelper) {
    this.description = description;
    this.valueRangeHelper = valueRangeHelper;
  }
  
  public Control getControl(Composite c) {
    // The combo is rebuilt only if absent or disposed, for example after its parent was closed;
    // otherwise the same combo is returned.
    if ((myCombo == null) || myCombo.isDisposed()) {
      // The combo is read-only, allowing only listed values, when the helper accepts no new
      // values.
      boolean readOnly = !valueRangeHelper.acceptsNewValues();
      int readOnlyMask = readOnly ? SWT.READ_ONLY : SWT.NONE;
      myCombo = new Combo(c, SWT.BORDER | SWT.DROP_DOWN | readOnlyMask);
    }
    return myCombo;
  }

  public void getValue() {
    valueRangeHelper.setPersistentValue(myCombo.getText().trim());
  }

  /**
   * Items are appended without clearing, so each further call adds the list again.
   */
  public void setValue() {
    // Werte setzen
    String[] values = valueRangeHelper.getPossibleValues();
    for (String valueName : values)
      myCombo.add(valueName.trim());
    
    String valueString = valueRangeHelper.getDisplayFormat();
    myCombo.setText(valueString);
  }

  /**
   * Returns null when the trimmed text passes the helper's check, otherwise the helper's message
   * built from the description.
   */
  public String checkCurrentValue() {
    if (valueRangeHelper.check(myCombo.getText().trim()))
      return null;
    
    return valueRangeHelper.getErrorMessage(description);
  }

  
  public void addModifyListener(ModifyListener listener) {
    myCombo.addModifyListener(listener);
  }

  
  public void removeModifyListener(ModifyListener listener) {
    myCombo.removeModifyListener(listener);
  }

  public void setEnabled(boolean enabled) {
    myCombo.setEnabled(enabled);
  }

  public String getCurrentValue() {
    return myCombo.getText();
  }
  
  public int getCurrentIndex() {
    return myCombo.getSelectionIndex();
  }
  
  /**
   * Works like setValue, but shows the given text instead of the helper's display format.
   */
  public void forceValue(String value) {
    String[] values = valueRangeHelper.getPossibleValues();
    for (String valueName : values) {
      myCombo.add(valueName.trim());
    }   
    myCombo.setText(value);
  }
  
  protected Combo getCombo(){
    return myCombo;
  }
}
