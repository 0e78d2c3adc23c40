/*
 * Wraps a JFace list viewer and acts as its own label and content provider to show two lists of
 * permissions, direct ones and derived ones. Whenever either list changes, both are merged into a
 * fresh input list with the direct entries first. Derived entries get a prefix in their label. The
 * add methods skip any permission whose rights equal those of one already in the same list, and
 * getSelectedPrivileges returns the rows currently selected.
 */
package de.welreren.psc.client.dialogs.admin.swt;

import de.welreren.psc.shared.PSCPermissionConstants;
import de.welreren.psc.shared.message.EOPermission;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

public class PermissionListWrapper implements ILabelProvider, IStructuredContentProvider
{
  private final ListViewer viewer;

  private List permissions = new ArrayList();

  private List derivedPermissions = new ArrayList();

  public PermissionListWrapper(Composite parent, int style)
  {
    // This object is registered before any input is set, so every later setInput is rendered
    // through getText and getElements below.
    viewer = new ListViewer(parent, style);
    viewer.setLabelProvider(this);
    viewer.setContentProvider(this);
  }

  public void clear()
  {
    // These are the lists last stored by the setters, so clearing them also empties any list a
    // caller passed to setPermissions or setDerivedPermissions.
    permissions.clear();
    derivedPermissions.clear();
    updateListView();
  }

  public void setPermissions(List permissions)
  {
    // The given list itself is kept and later additions go into it, so it must be modifiable for
    // addPermissions to work.
    this.permissions = permissions;
    updateListView();
  }

  public void addPermissions(List newPermissions)
  {
    // Duplicates are judged by equal rights, not identity: a permission whose rights match an
    // entry already present leaves the list unchanged, and the view refreshes once after the whole
    // batch.
    for (int i = newPermissions.size() - 1; i > -1; i--)
    {
      EOPermission newPermission = (EOPermission) newPermissions.get(i);
      addPermission(newPermission);
    }
    updateListView();
  }

  private void addPermission(EOPermission permission)
  {
    boolean alreadyContained = false;
    // Only the direct list is searched, so the same rights may still appear once as direct and
    // once as derived.
    for (int i = permissions.size() - 1; i > -1; i--)
    {
      EOPermission availablePermission = (EOPermission) permissions.get(i);
      if (availablePermission.hasEqualRights(permission))
      {
        alreadyContained = true;
        break;
      }
    }
    if (!alreadyContained)
    {
      permissions.add(permission);
    }
  }

  public void setDerivedPermissions(List permissions)
  {
    derivedPermissions = permissions;
    updateListView();
  }

  public void addDerivedPermissions(List newPermissions)
  {
    for (int i = newPermissions.size() - 1; i > -1; i--)
    {
      EOPermission newPermission = (EOPermission) newPermissions.get(i);
      addDerivedPermission(newPermission);
    }
    updateListView();
  }

  private void addDerivedPermission(EOPermission permission)
  {
    boolean alreadyContained = false;
    for (int i = derivedPermissions.size() - 1; i > -1; i--)
    {
      EOPermission availablePermission = (EOPermission) derivedPermissions.get(i);
      if (availablePermission.hasEqualRights(permission))
      {
        alreadyContained = true;
        break;
      }
    }
    if (!alreadyContained)
    {
      derivedPermissions.add(permission);
    }
  }

  private void updateListView()
  {
    List list = new ArrayList();
    // A new list is built each time so the viewer gets a changed input and rebuilds its rows.
    list.addAll(permissions);
    list.addAll(derivedPermissions);
    viewer.setInput(list);
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.jface.viewers.ILabelProvider#getImage(java.lang.Object)
   */
  @Override
  public Image getImage(Object element)
  {
    // no images for permission list
    return null;
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.jface.viewers.ILabelProvider#getText(java.lang.Object)
   */
  @Override
  public String getText(Object element)
  {
    EOPermission permission = (EOPermission) element;
    // contains uses equals, so a row counts as derived when it equals any entry of the derived
    // list, and it then shows the localized prefix before the permission name.
    String prefix = derivedPermissions.contains(element) ? Messages.getString("PermissionListWrapper.(G)__1") : ""; //$NON-NLS-1$ //$NON-NLS-2$
    return prefix + PSCPermissionConstants.getPermissionName(permission);
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
   */
  @Override
  public Object[] getElements(Object inputElement)
  {
    List input = (List) inputElement;
    // The input is always the merged list built by updateListView.
    return input.toArray();
  }

  public void addListener(ILabelProviderListener listener)
  {
  }

  public void dispose()
  {
  }

  public boolean isLabelProperty(Object element, String property)
  {
    return false; // the label does not depend on any element property
  }

  public void removeListener(ILabelProviderListener listener)
  {
  }

  public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
  {
  }

  public List getSelectedPrivileges()
  {
    // The cast relies on the viewer returning a structured selection; with nothing selected the
    // list is empty.
    StructuredSelection selection = (StructuredSelection) viewer.getSelection();
    return selection.toList();
  }

  public ListViewer getViewer()
  {
    return viewer;
  }
}
