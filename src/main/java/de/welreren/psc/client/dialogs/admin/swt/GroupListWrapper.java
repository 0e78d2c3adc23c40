/*
 * Puts a JFace list viewer in a composite and acts as its own label and content provider, so the
 * viewer's input must be a GroupListModel whose array becomes the rows. Rows are ordered by a
 * default ViewerSorter, which compares label text, and pass through one LabelTextMatchFilter that
 * setFilter reconfigures. getText renders both UserGroup and EOGroup elements as display name
 * followed by group name in parentheses, and the selection helpers read back UserGroup objects.
 */
package de.welreren.psc.client.dialogs.admin.swt;

import com.velrevia.lib.java.collections.CollectionUtils;

import de.welreren.psc.client.model.GroupListModel;
import de.welreren.psc.client.model.UserGroup;
import de.welreren.psc.shared.message.EOGroup;

import java.util.List;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

public class GroupListWrapper implements ILabelProvider, IStructuredContentProvider {

	private final ListViewer viewer;
	private final LabelTextMatchFilter labelTextMatchFilter;

	public GroupListWrapper(Composite c, int style) {
		// The filter is given this wrapper, and the same instance is kept so setFilter can change
		// its pattern.
		this.labelTextMatchFilter = new LabelTextMatchFilter(this);
		viewer = new ListViewer(c, style);
		
		viewer.setLabelProvider(this);
		viewer.setContentProvider(this);
		viewer.setSorter(new ViewerSorter() {});
		viewer.setFilters(new ViewerFilter[]{labelTextMatchFilter});
		
	}
	
	public void setFilter(String pattern) { 
		labelTextMatchFilter.setFilter(pattern);
		// Installing the filter array again makes the viewer refresh with the new pattern.
		viewer.setFilters(new ViewerFilter[]{labelTextMatchFilter});
	}
	
	/**
	 * Selects the only shown row. getElementAt returns null past the end, so a null at index 1
	 * means at most one row: one row gets selected, while zero rows or two or more set the
	 * selection to null.
	 */
	public void setSelectionOnSingleDisplayedElement() {
		Object selectionElement = null;
		if (viewer.getElementAt(1) == null) {
			selectionElement = viewer.getElementAt(0);
		}
		if (selectionElement != null) {
			final StructuredSelection sel = new StructuredSelection(selectionElement);
			viewer.setSelection(sel);
		} else {
			viewer.setSelection(null);
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ILabelProvider#getImage(java.lang.Object)
	 */
	public Image getImage(Object element) {
		return null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ILabelProvider#getText(java.lang.Object)
	 */
	public String getText(Object element) {
		if (element instanceof UserGroup) {
			UserGroup group = (UserGroup) element;
			// E.g. display name 'Admins' with group name 'admin' gives 'Admins   (admin)', with
			// three spaces.
			return group.getDisplayName() + "   (" + group.getGroupName() + ")"; //$NON-NLS-1$ //$NON-NLS-2$
		} else if (element instanceof EOGroup) {
			EOGroup group = (EOGroup) element;
			return group.getDisplayName() + "   (" + group.getGroupName() + ")"; //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			// Any other element, including null, is shown as '-'.
			return "-"; //$NON-NLS-1$
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IBaseLabelProvider#addListener(org.eclipse.jface.viewers.ILabelProviderListener)
	 */
	public void addListener(ILabelProviderListener listener) {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IBaseLabelProvider#dispose()
	 */
	public void dispose() {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IBaseLabelProvider#isLabelProperty(java.lang.Object, java.lang.String)
	 */
	public boolean isLabelProperty(Object element, String property) {
		return false;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IBaseLabelProvider#removeListener(org.eclipse.jface.viewers.ILabelProviderListener)
	 */
	public void removeListener(ILabelProviderListener listener) {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer,
	 *      java.lang.Object, java.lang.Object)
	 */
	public void inputChanged(Viewer p_viewer, Object oldInput, Object newInput) {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
	 */
	public Object[] getElements(Object inputElement) {
		// Any other input type fails this cast.
		GroupListModel gm = (GroupListModel) inputElement;
		return gm.toArray();
	}

	
	public UserGroup getFirstSelectedGroup() {
		// An empty selection gives null; otherwise only the first element is returned, cast to
		// UserGroup.
		final StructuredSelection selection = (StructuredSelection) viewer.getSelection();
		if (!selection.isEmpty()) {
			return (UserGroup) selection.getFirstElement();
		}
		return null;
	}

	public List<UserGroup> getSelectedGroups() {
		final StructuredSelection selection = (StructuredSelection) viewer.getSelection();
		return CollectionUtils.getTypedList(selection.toList(), UserGroup.class);
	}

	public ListViewer getViewer() {
		return viewer;
	}
	
}
