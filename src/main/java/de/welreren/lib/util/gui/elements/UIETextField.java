/*
 * Binds an SWT text field, single- or multi-line, to a text value-range helper. setValue shows the
 * helper's display format, getValue stores the trimmed text back through the helper, and
 * checkCurrentValue validates it. Every method after getControl acts on the widget that getControl
 * creates, so getControl must be called first.
 */
package de.welreren.lib.util.gui.elements;

import de.welreren.lib.util.valueranges.IValueRangeHelperText;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

public class UIETextField implements IUIElement {

  private Text myText = null;
  private String description = null;
  private final IValueRangeHelperText valueRangeHelper;
  private final boolean multiLined;

  public UIETextField(String description, IValueRangeHelperText valueRangeHelper) {
    this(description, valueRangeHelper, false);
  }
  
  public UIETextField(String description, IValueRangeHelperText valueRangeHelper, boolean multiLined) {
    this.description = description;
    this.valueRangeHelper = valueRangeHelper;
    this.multiLined = multiLined;
  }

  
  public Control getControl(Composite c) {
    if ((myText == null) || myText.isDisposed()) {
      int style;
      // Multi-line fields wrap and scroll vertically; single-line fields do neither.
      if (multiLined) {
        style = SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.WRAP;
      } else {
        style = SWT.BORDER | SWT.SINGLE;
      }
      myText = new Text(c, style);
    }
    return myText;
  }

  
  /**
   * Leading and trailing spaces are dropped before storing, e.g. " 42 " is stored as "42".
   */
  public void getValue() {
    valueRangeHelper.setPersistentValue(myText.getText().trim());
  }

  
  public void setValue() {
    myText.setText(valueRangeHelper.getDisplayFormat());
  }

  /**
   * Returns null if the trimmed text is valid, else the helper's error message for this
   * description.
   */
  public String checkCurrentValue() {
    if (valueRangeHelper.check(myText.getText().trim()))
      return null;
    
    return valueRangeHelper.getErrorMessage(description);
  }

  public void addModifyListener(ModifyListener listener) {
    myText.addModifyListener(listener);
  }


  public void removeModifyListener(ModifyListener listener) {
    myText.removeModifyListener(listener);
  }


  public void setEnabled(boolean enabled) {
    myText.setEnabled(enabled);
  }

  public void setEditable(boolean editable) {
    myText.setEditable(editable);
  }
  
  public void forceText(String text) {
    myText.setText(text);
  }
  
  public String getCurrentValue(){
    return myText.getText();
  }
  
}
