/*
 * Viewer filter that keeps only elements whose label, taken from the given label provider, starts
 * with the typed text, ignoring case; a blank or all-star pattern keeps everything.
 */
package de.welreren.psc.client.dialogs.admin.swt;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.core.text.StringMatcher;

public class LabelTextMatchFilter extends ViewerFilter
{

  private final ILabelProvider labelProvider;

  private StringMatcher fMatcher;

  public LabelTextMatchFilter(ILabelProvider labelProvider)
  {
    this.labelProvider = labelProvider;
  }

  public void setFilter(String newText)
  {
    if (isAllMatchPattern(newText))
      fMatcher = null;
    else
      fMatcher = new StringMatcher(newText.trim() + '*', true, false);
  }

  private static boolean isAllMatchPattern(String newText)
  {
    if (newText == null) return true;

    String text = newText.trim();
    // Leading stars alone match anything, so a pattern of ** is treated like an empty one.
    while (text.startsWith("*")) //$NON-NLS-1$
      text = text.substring(1);

    if (text.length() == 0) return true;

    return false;
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.jface.viewers.ViewerFilter#select(org.eclipse.jface.viewers.Viewer, java.lang.Object,
   * java.lang.Object)
   */
  @Override
  public boolean select(Viewer viewer, Object parentElement, Object element)
  {
    if (fMatcher != null)
      return fMatcher.match(labelProvider.getText(element));
    else
      return true;
  }

}
