package de.welreren.psc.client.dialogs.admin.swt;

import com.velrevia.lib.java.collections.CollectionUtils;

import de.welreren.psc.client.model.User;
import de.welreren.psc.client.model.UserListModel;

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

/***************************************************************************************************!
 \class UserListWrapper
 \brief This class wraps a ListViewer for Users together with a LabelProvider and
 a ContentProvider.
 **************************************************************************************************/
public class UserListWrapper implements ILabelProvider, IStructuredContentProvider {

	private final ListViewer viewer;
	private final LabelTextMatchFilter labelTextMatchFilter;

	/**************************************************************************************************
	 * Constructor
	 * 
	 * @param c
	 *            Composite
	 * @param style
	 *            The swt style.
	 *************************************************************************************************/
	public UserListWrapper(Composite c, int style) {
		// The filter is created before the viewer and bound to this wrapper, so it can use the
		// same label text the list shows.
		this.labelTextMatchFilter = new LabelTextMatchFilter(this);
		this.viewer = new ListViewer(c, style);
		this.viewer.setLabelProvider(this);
		this.viewer.setContentProvider(this);
		// A plain ViewerSorter orders the elements by their label text, so list order does not
		// depend on the model's insertion order.
		this.viewer.setSorter(new ViewerSorter() {});

		this.viewer.setFilters(new ViewerFilter[] { this.labelTextMatchFilter });
	}

	/**
	 * This method changes the filter matching pattern of the ListViewer.
	 * 
	 * @param pattern
	 *            The new filter pattern.
	 */
	public void setFilter(String pattern) {
		this.labelTextMatchFilter.setFilter(pattern);
		// setFilters refreshes the viewer, so setting the same filter again is what applies the
		// changed pattern.
		this.viewer.setFilters(new ViewerFilter[] { this.labelTextMatchFilter });
	}

	/**
	 * If the ListViewer contains only one line eg. one Element, this method sets the selection on the
	 * one and only element.
	 */
	public void setSelectionOnSingleDisplayedElement() {
		Object selectionElement = null;
		if (this.viewer.getElementAt(1) == null) { // This is only
			// possible if there is
			// only one or less elements
			// displayed
			selectionElement = this.viewer.getElementAt(0); // may
			// be null if no element
			// is displayed
		}
		if (selectionElement != null) {
			StructuredSelection selection = new StructuredSelection(selectionElement);
			this.viewer.setSelection(selection);
		} else {
			// With zero or several displayed elements, the selection is cleared instead of
			// guessing one.
			this.viewer.setSelection(null);
		}
	}

	/**********************************************************************************************************
	 * Get the text label of a user: the display name followed by the user name in brackets.
	 * 
	 * @param element
	 *            Object
	 * 
	 * @return Text for the list element.
	 *********************************************************************************************************/
	@Override
	public String getText(Object element) {
		User user = (User) element;
		// For example, display name "Ann Lee" and user name "alee" give "Ann Lee   (alee)", with
		// three spaces before the bracket.
		return new StringBuilder(String.valueOf(user.getDisplayName())).append("   (").append(user.getUserName()).append(")").toString();
	}

	/**********************************************************************************************************
	 * Get the elements for the viewer.
	 * 
	 * @param inputElement
	 *            Object
	 * 
	 * @return The users of the given UserListModel as array.
	 ********************************************************************************************************/
	@Override
	public Object[] getElements(Object inputElement) {
		// The viewer input must be a UserListModel; any other input fails with a
		// ClassCastException.
		UserListModel userList = (UserListModel) inputElement;
		return userList.toArray();
	}

	/**
	 * This method returns the first user which is selected in the list.
	 * 
	 * @return the selected User or Null
	 */
	public User getFirstSelectedUser() {

		StructuredSelection selection = (StructuredSelection) this.viewer.getSelection();
		if (!selection.isEmpty()) {
			return (User) selection.getFirstElement();
		}
		return null;
	}

	/**
	 * This method returns all users which are selected in the list.
	 * 
	 * @return Users selected in list
	 */
	public List<User> getSelectedUsers() {

		StructuredSelection selection = (StructuredSelection) this.viewer.getSelection();
		// Returns the elements in selection order. The list is empty, not null, when nothing is
		// selected.
		return CollectionUtils.getTypedList(selection.toList(), User.class);
	}

	/**
	 * Get the viewer.
	 * 
	 * @return ListViewer
	 */
	public ListViewer getViewer() {
		return this.viewer;
	}

	/**********************************************************************************************************
	 * There is no image, this viewer uses. Just return null.
	 * 
	 * @param element
	 *            Object
	 * 
	 * @return null
	 *********************************************************************************************************/
	@Override
	public Image getImage(Object element) {
		return null;
	}

	/**********************************************************************************************************
	 * Change nothing, since we do always display the same text for a given user.
	 * 
	 * @param element
	 *            Object
	 * @param property
	 *            String
	 * 
	 * @return boolean false The label text is not affected by a property change
	 *********************************************************************************************************/
	@Override
	public boolean isLabelProperty(Object element, String property) {
		// Labels are never refreshed by update(element, properties), so a changed user name or
		// display name only shows after a refresh.
		return false;
	}

	@Override
	public void addListener(ILabelProviderListener listener) {}

	@Override
	public void removeListener(ILabelProviderListener listener) {}

	@Override
	public void inputChanged(Viewer p_viewer, Object oldInput, Object newInput) {}

	@Override
	public void dispose() {}
}
