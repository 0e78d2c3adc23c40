/*
 * Contract for a form field that creates its SWT control, exchanges values with it, reports
 * modifications and returns a validation message.
 */
package de.welreren.lib.util.gui.elements;

import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public interface IUIElement {

  public Control getControl(Composite c);

  public void addModifyListener(ModifyListener listener);
  public void removeModifyListener(ModifyListener listener);
  
  public void getValue();
  public void setValue();

  public String checkCurrentValue();

}
