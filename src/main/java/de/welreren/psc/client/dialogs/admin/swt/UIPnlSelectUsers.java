/*
 * Moves User objects between a "proposed" and a "selected" UserListModel, shown as two
 * UserListWrapper lists on the left and right with a column of four push buttons between them.
 * setLists must be called before any button or selection event, because the move handlers and
 * setButtonStates read both model fields, which stay null until then. Each button handler changes
 * the two models in place, sets them again as viewer input so both lists redraw, and then
 * recomputes which buttons are enabled. The panel is also the selection listener of both viewers,
 * so changing a selection only updates the button states.
 */
package de.welreren.psc.client.dialogs.admin.swt;

import de.welreren.psc.client.model.User;
import de.welreren.psc.client.model.UserListModel;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

/**************************************************************************************************! \class UIPnlSelectUsers
 \brief This panel is made of two lists and some buttons. It's use is to select some users from the
 first list and put them to the second.
 *************************************************************************************************/

public class UIPnlSelectUsers extends Composite implements ISelectionChangedListener {
	/**
	 * The two model fields hold the caller's own objects from setLists, not copies. The move
	 * handlers add and remove on them directly, so the caller sees every move without reading
	 * anything back from the panel.
	 */
	private UserListWrapper proposedViewer;
	private UserListModel proposedModel;
	private UserListWrapper selectedViewer;
	private UserListModel selectedModel;
	/**
	 * The enabled state of the four buttons is written only in setButtonStates, so any new way of
	 * changing the lists must call it afterwards.
	 */
	private Button btnAddSelected;
	private Button btnAddAll;
	private Button btnRemoveSelected;
	private Button btnRemoveAll;

	// -----------------------------------------------------------------------------------------------------
	// Constructor
	// -----------------------------------------------------------------------------------------------------

	/**
	 * ************************************************************************************************
	 * Constructor
	 * 
	 * @param parent
	 *            The parent container.
	 * @param style
	 *            The Constructor style.
	 *******************************************************************************************************/
	public UIPnlSelectUsers(Composite parent, int style) {
		super(parent, style);
		// Only widgets are built here. No model is attached yet, so the buttons keep their default
		// enabled state until setLists runs setButtonStates.
		initComponents();
	}

	// -----------------------------------------------------------------------------------------------------
	// Intialisation
	// -----------------------------------------------------------------------------------------------------

	private void initComponents() {

		GridLayout layout = new GridLayout();
		// GridLayout fills cells in creation order, so the three columns are the proposed group,
		// the button bar and the selected group, in that order.
		layout.numColumns = 3;
		setLayout(layout);

		Group proposedGroup = new Group(this, SWT.NONE);
		proposedGroup.setText(Messages.getString("UIPnlSelectUsers.Proposed_users_1")); //$NON-NLS-1$
		proposedGroup.setLayout(new GridLayout());
		// Both groups grab extra space in both directions, while the button bar does not. When the
		// dialog is resized, the lists grow and the buttons keep their preferred width.
		GridDataFactory.fillDefaults()
				.grab(true, true)
				.align(SWT.FILL, SWT.FILL)
				.applyTo(proposedGroup);
		this.proposedViewer = new UserListWrapper(proposedGroup, SWT.MULTI | 
				SWT.H_SCROLL | SWT.V_SCROLL);
		// The width hint of 150 sets the list's preferred width. Grab and fill still let it grow
		// beyond that.
		GridDataFactory.fillDefaults()
				.grab(true, true)
				.align(SWT.FILL, SWT.FILL)
				.hint(150, SWT.DEFAULT)
				.applyTo(this.proposedViewer.getViewer().getList());
		// Selection changes in this list decide whether the ">" button is enabled, so the panel
		// listens to them.
		this.proposedViewer.getViewer().addSelectionChangedListener(this);

		Composite buttonBar = new Composite(this, SWT.NONE);
		layout = new GridLayout();
		layout.numColumns = 1;
		buttonBar.setLayout(layout);
		GridData gridData = new GridData();
		gridData.verticalAlignment = GridData.CENTER;
		// The button bar takes no extra space and is only centred vertically between the two
		// groups.
		buttonBar.setLayoutData(gridData);

		this.btnAddSelected = new Button(buttonBar, SWT.PUSH);
		this.btnAddSelected.setText(">"); //$NON-NLS-1$
		gridData = new GridData();
		// In the one-column bar, the column is as wide as the widest button. FILL stretches each
		// narrower button to that width, so all four match.
		gridData.horizontalAlignment = GridData.FILL;
		this.btnAddSelected.setLayoutData(gridData);
		this.btnAddSelected.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				addSelected();
			}
		});

		this.btnAddAll = new Button(buttonBar, SWT.PUSH);
		this.btnAddAll.setText(">>"); //$NON-NLS-1$
		gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		this.btnAddAll.setLayoutData(gridData);
		this.btnAddAll.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				addAll();
			}
		});

		this.btnRemoveSelected = new Button(buttonBar, SWT.PUSH);
		this.btnRemoveSelected.setText("<"); //$NON-NLS-1$
		gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		this.btnRemoveSelected.setLayoutData(gridData);
		this.btnRemoveSelected.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				removeSelected();
			}
		});

		this.btnRemoveAll = new Button(buttonBar, SWT.PUSH);
		this.btnRemoveAll.setText("<<"); //$NON-NLS-1$
		gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		this.btnRemoveAll.setLayoutData(gridData);
		this.btnRemoveAll.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				removeAll();
			}
		});

		Group selectedGroup = new Group(this, SWT.NONE);
		selectedGroup.setText(Messages.getString("UIPnlSelectUsers.Selected_users_6")); //$NON-NLS-1$
		selectedGroup.setLayout(new GridLayout());
		GridDataFactory.fillDefaults()
				.grab(true, true)
				.align(SWT.FILL, SWT.FILL)
				.applyTo(selectedGroup);
		this.selectedViewer = new UserListWrapper(selectedGroup, SWT.MULTI | 
				SWT.H_SCROLL | SWT.V_SCROLL);
		GridDataFactory.fillDefaults()
				.grab(true, true)
				.align(SWT.FILL, SWT.FILL)
				.hint(150, SWT.DEFAULT)
				.applyTo(this.selectedViewer.getViewer().getList());
		this.selectedViewer.getViewer().addSelectionChangedListener(this);
	}

	/**********************************************************************************************************
	 * Set all lists the panel uses
	 * 
	 * @param proposed
	 *            UserListModel Proposed users
	 * @param selected
	 *            UserListModel Selected users
	 ********************************************************************************************************/
	public void setLists(UserListModel proposed, UserListModel selected) {
		this.proposedModel = proposed;
		this.selectedModel = selected;
		// setInput makes each viewer call getElements on its wrapper, which turns the model into
		// an array. The list therefore shows the model's contents as they are at this moment.
		this.proposedViewer.getViewer().setInput(proposed);
		this.selectedViewer.getViewer().setInput(selected);
		// Button states depend on both model sizes, so they are computed only after both models
		// are stored.
		setButtonStates();
	}

	// -----------------------------------------------------------------------------------------------------
	// Event Handlers for buttons
	// -----------------------------------------------------------------------------------------------------

	/**********************************************************************************************************
	 * Eventhandler for add selected button
	 ********************************************************************************************************/
	private void addSelected() {
		for (User u : this.proposedViewer.getSelectedUsers()) {
			boolean success = this.proposedModel.removeElement(u);
			// The assertion runs only when assertions are enabled in the JVM. Otherwise the result
			// is ignored and the user is added to the selected model regardless.
			assert success;
			this.selectedModel.addElement(u);
		}
		// The models do not notify the viewers, so the input is set again to rebuild both lists.
		// For example, with proposed [A, B, C] and A and C selected, proposed becomes [B] and A
		// and C are appended to selected.
		this.proposedViewer.getViewer().setInput(this.proposedModel);
		this.selectedViewer.getViewer().setInput(this.selectedModel);
		setButtonStates();
	}

	/**********************************************************************************************************
	 * Eventhandler for add all button
	 ********************************************************************************************************/
	private void addAll() {
		// The loop counts down because each pass removes the element at i. With size 3 it visits
		// 2, 1 and 0, so the indices still to be visited never shift. Counting upward would skip
		// every second element. Users reach the selected model in reverse order, and the viewer's
		// sorter orders the display anyway.
		for (int i = this.proposedModel.getSize() - 1; i >= 0; i--) {
			User u = this.proposedModel.getElement(i);
			this.proposedModel.removeElement(u);
			this.selectedModel.addElement(u);
		}
		this.proposedViewer.getViewer().setInput(proposedModel);
		this.selectedViewer.getViewer().setInput(selectedModel);
		setButtonStates();
	}

	/**********************************************************************************************************
	 * Eventhandler for remove selected button
	 ********************************************************************************************************/
	private void removeSelected() {
		for (User u : this.selectedViewer.getSelectedUsers()) {
			boolean success = this.selectedModel.removeElement(u);
			assert success;
			this.proposedModel.addElement(u);
		}
		this.proposedViewer.getViewer().setInput(proposedModel);
		this.selectedViewer.getViewer().setInput(selectedModel);
		setButtonStates();
	}

	/**********************************************************************************************************
	 * Eventhandler for remove all button
	 ********************************************************************************************************/
	private void removeAll() {
		// Counts down for the same reason as addAll: each removal then leaves the indices below i
		// unchanged.
		for (int i = this.selectedModel.getSize() - 1; i >= 0; i--) {
			User u = this.selectedModel.getElement(i);
			this.selectedModel.removeElement(u);
			this.proposedModel.addElement(u);
		}
		this.proposedViewer.getViewer().setInput(proposedModel);
		this.selectedViewer.getViewer().setInput(selectedModel);
		setButtonStates();
	}

	// -----------------------------------------------------------------------------------------------------
	// Event Handlers for ListViewer
	// -----------------------------------------------------------------------------------------------------

	/**********************************************************************************************************
	 * Eventhandler for selection changes in one of the lists.
	 * 
	 * @param event
	 *            SelectionChangedEvent Selection changed event
	 ********************************************************************************************************/
	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		// Both viewers share this listener, and it does not check which one fired. It recomputes
		// all four buttons.
		setButtonStates();
	}

	// -----------------------------------------------------------------------------------------------------
	// Helper methods
	// -----------------------------------------------------------------------------------------------------

	/**********************************************************************************************************
	 * Enable and disable the buttons properly, based on the list contents and the selection in the lists.
	 ********************************************************************************************************/
	private void setButtonStates() {
		// An "all" button is enabled when its source model is not empty. A "selected" button
		// additionally needs at least one selected row in its SWT list. For example, a proposed
		// model of 2 users with nothing selected enables ">>" and disables ">".
		if (this.proposedModel.getSize() > 0) {
			btnAddAll.setEnabled(true);
			if (this.proposedViewer.getViewer().getList().getSelectionCount() > 0) {
				btnAddSelected.setEnabled(true);
			} else {
				btnAddSelected.setEnabled(false);
			}
		} else {
			btnAddAll.setEnabled(false);
			btnAddSelected.setEnabled(false);
		}
		if (this.selectedModel.getSize() > 0) {
			btnRemoveAll.setEnabled(true);
			if (this.selectedViewer.getViewer().getList().getSelectionCount() > 0) {
				btnRemoveSelected.setEnabled(true);
			} else {
				btnRemoveSelected.setEnabled(false);
			}
		} else {
			btnRemoveAll.setEnabled(false);
			btnRemoveSelected.setEnabled(false);
		}
	}
}
