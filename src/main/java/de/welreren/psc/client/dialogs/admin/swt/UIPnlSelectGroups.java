/*
 * Two lists side by side let the user move groups from a proposed list to a selected list and
 * back, using four buttons placed between them. setLists binds two GroupListModel objects to the
 * list viewers. Each move changes those models directly, then resets each viewer's input so it
 * shows the change, and recomputes which buttons are enabled. The panel listens to selection
 * changes in both viewers, so the move-selected buttons follow what is highlighted. The caller
 * reads the outcome from the selected model it passed in.
 */
package de.welreren.psc.client.dialogs.admin.swt;

import de.welreren.psc.client.model.GroupListModel;
import de.welreren.psc.client.model.UserGroup;

import java.util.Iterator;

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

public class UIPnlSelectGroups extends Composite implements
		ISelectionChangedListener {

	/**
	 * Wraps the left list viewer, which shows proposedModel.
	 */
	private GroupListWrapper proposedViewer;

	private GroupListModel proposedModel;

	private GroupListWrapper selectedViewer;

	private GroupListModel selectedModel;

	private Button btnAddSelected;

	private Button btnAddAll;

	private Button btnRemoveSelected;

	private Button btnRemoveAll;

	public UIPnlSelectGroups(Composite parent, int style) {
		super(parent, style);
		initComponents();

	}

	private void initComponents() {
		GridLayout gl = new GridLayout();
		// Three columns: the proposed list, the button bar and the selected list.
		gl.numColumns = 3;
		setLayout(gl);

		Group g1 = new Group(this, SWT.NONE);
		g1.setText(Messages.getString("UIPnlSelectGroups.Proposed_groups_1")); //$NON-NLS-1$
		g1.setLayout(new GridLayout());
		GridDataFactory.fillDefaults().grab(true, true).align(SWT.FILL,
				SWT.FILL).applyTo(g1);

		proposedViewer = new GroupListWrapper(g1, SWT.H_SCROLL | SWT.V_SCROLL
				| SWT.MULTI);
		// Both lists take the same width hint of 150 and grab any extra space, so they start at
		// equal width and grow together.
		GridDataFactory.fillDefaults().grab(true, true).align(SWT.FILL,
				SWT.FILL).hint(150, SWT.DEFAULT).applyTo(
				proposedViewer.getViewer().getList());

		// Both viewers report to this panel, and selectionChanged updates the buttons.
		proposedViewer.getViewer().addSelectionChangedListener(this);

		Composite buttonBar = new Composite(this, SWT.NONE);
		gl = new GridLayout();
		gl.numColumns = 1;
		buttonBar.setLayout(gl);
		GridData gridData = new GridData();
		gridData.verticalAlignment = GridData.CENTER;
		buttonBar.setLayoutData(gridData);

		btnAddSelected = new Button(buttonBar, SWT.PUSH);
		btnAddSelected.setText(">"); //$NON-NLS-1$
		gridData = new GridData();
		gridData.horizontalAlignment = SWT.FILL;
		btnAddSelected.setLayoutData(gridData);
		btnAddSelected.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				addSelected();
			}
		});

		btnAddAll = new Button(buttonBar, SWT.PUSH);
		btnAddAll.setText(">>"); //$NON-NLS-1$
		gridData = new GridData();
		gridData.horizontalAlignment = SWT.FILL;
		btnAddAll.setLayoutData(gridData);
		btnAddAll.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				addAll();
			}
		});

		btnRemoveSelected = new Button(buttonBar, SWT.PUSH);
		btnRemoveSelected.setText("<"); //$NON-NLS-1$
		gridData = new GridData();
		gridData.horizontalAlignment = SWT.FILL;
		btnRemoveSelected.setLayoutData(gridData);
		btnRemoveSelected.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				removeSelected();
			}
		});

		btnRemoveAll = new Button(buttonBar, SWT.PUSH);
		btnRemoveAll.setText("<<"); //$NON-NLS-1$
		gridData = new GridData();
		gridData.horizontalAlignment = SWT.FILL;
		btnRemoveAll.setLayoutData(gridData);
		btnRemoveAll.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				removeAll();
			}
		});

		Group g2 = new Group(this, SWT.NONE);
		g2.setText(Messages.getString("UIPnlSelectGroups.Selected_groups_6")); //$NON-NLS-1$
		g2.setLayout(new GridLayout());
		GridDataFactory.fillDefaults().grab(true, true).align(SWT.FILL,
				SWT.FILL).applyTo(g2);

		selectedViewer = new GroupListWrapper(g2, SWT.H_SCROLL | SWT.V_SCROLL
				| SWT.MULTI);

		GridDataFactory.fillDefaults().grab(true, true).align(SWT.FILL,
				SWT.FILL).hint(150, SWT.DEFAULT).applyTo(
				selectedViewer.getViewer().getList());

		selectedViewer.getViewer().addSelectionChangedListener(this);

	}

	/**
	 * Must be called before any button is pressed, because the handlers and setButtonStates use
	 * both models. The models are shared with the caller, who sees every move made here.
	 */
	public void setLists(GroupListModel proposed, GroupListModel selected) {
		this.proposedModel = proposed;
		this.selectedModel = selected;

		proposedViewer.getViewer().setInput(proposed);
		selectedViewer.getViewer().setInput(selected);

		setButtonStates();

	}

	//   ### private Methods ##################################################

	private void addSelected() {
		// The selection is read from the viewer before the models change. Each chosen group is
		// removed from the proposed model and added to the selected one, and the assert checks,
		// when assertions are on, that the group was present.
		Iterator<UserGroup> i = proposedViewer.getSelectedGroups().iterator();
		while (i.hasNext()) {
			UserGroup g = i.next();
			boolean success = proposedModel.removeElement(g);
			assert (success);
			selectedModel.addElement(g);
		}
		// Setting the input again makes each viewer display its changed model.
		proposedViewer.getViewer().setInput(proposedModel);
		selectedViewer.getViewer().setInput(selectedModel);

		setButtonStates();
	}

	private void addAll() {
		// Walks from the last index down to zero, so removing an element never shifts one not yet
		// visited. With three groups, indexes 2, 1 and 0 are read in turn.
		for (int i = proposedModel.getSize() - 1; i >= 0; i--) {
			UserGroup g = proposedModel.getElement(i);
			proposedModel.removeElement(g);
			selectedModel.addElement(g);
		}
		proposedViewer.getViewer().setInput(proposedModel);
		selectedViewer.getViewer().setInput(selectedModel);

		setButtonStates();
	}

	private void removeSelected() {
		Iterator<UserGroup> i = selectedViewer.getSelectedGroups().iterator();
		while (i.hasNext()) {
			UserGroup g = i.next();
			boolean success = selectedModel.removeElement(g);
			assert (success);
			proposedModel.addElement(g);
		}
		proposedViewer.getViewer().setInput(proposedModel);
		selectedViewer.getViewer().setInput(selectedModel);

		setButtonStates();
	}

	private void removeAll() {
		// The same backward walk as addAll, moving every selected group back to the proposed list.
		for (int i = selectedModel.getSize() - 1; i >= 0; i--) {
			UserGroup g = selectedModel.getElement(i);
			selectedModel.removeElement(g);
			proposedModel.addElement(g);
		}
		proposedViewer.getViewer().setInput(proposedModel);
		selectedViewer.getViewer().setInput(selectedModel);

		setButtonStates();
	}

	// @see ISelectionChangedListener
	public void selectionChanged(SelectionChangedEvent event) {
		// Fires for a selection in either list, keeping the move-selected buttons in step with
		// what is highlighted.
		setButtonStates();
	}

	/**
	 * The move-all buttons depend only on whether their source model is non-empty, and the
	 * move-selected buttons also need at least one highlighted entry. For example, three proposed
	 * groups with none highlighted enable ">>" but not ">", and an empty selected model disables
	 * both "<" buttons whatever is highlighted.
	 */
	private void setButtonStates() {
		if (proposedModel.getSize() > 0) {
			btnAddAll.setEnabled(true);
			if (proposedViewer.getViewer().getList().getSelectionCount() > 0) {
				btnAddSelected.setEnabled(true);
			} else {
				btnAddSelected.setEnabled(false);
			}
		} else {
			btnAddAll.setEnabled(false);
			btnAddSelected.setEnabled(false);
		}
		if (selectedModel.getSize() > 0) {
			btnRemoveAll.setEnabled(true);
			if (selectedViewer.getViewer().getList().getSelectionCount() > 0) {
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
