package de.welreren.psc.client.dialogs.swt;

import de.welreren.lib.xml.parameter.EOParameterSetList;
import de.welreren.lib.xml.parameter.XMLConfigParameterMgr;
import de.welreren.psc.client.PSCClientServiceFacade;
import de.welreren.psc.shared.message.EOServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/*******************************************************************************
 * <p>
 * Title: PSCServerPreferencePage.java
 * </p>
 * <p>
 * Description: Preference Page that manages a list of pre named PSC servers. The user may add, edit and delete server
 * entries.
 * </p>
 ******************************************************************************/
public class PSCServerPreferencePage extends PreferencePage implements IWorkbenchPreferencePage, ILabelProvider, IStructuredContentProvider, ISelectionChangedListener {

	private ListViewer viewer;

	private Button btnAdd;
	private Button btnModify;
	private Button btnDelete;

	/**
	 * Composite that holds all controls of the preference page.
	 */
	private Composite preferencePageParent;

	/**
	 * Editable fields for server data.
	 */
	private Text fldServerName, fldServerURL, fldServerID;

	/**
	 * Parameter manager for the parameter set.
	 */
	private XMLConfigParameterMgr parameterMgr;

	/**
	 * Set of PSC server descriptions as read from parameter set.
	 */
	private EOParameterSetList parameterServerList;

	/**
	 * List that we use for editing server descriptions internal to the page. It is only written back to the parameter set,
	 * if OK is pressed.
	 */
	private List localServerList;

	private int state = VIEW;
	private static final int VIEW = 0;
	private static final int MODIFY = 1;
	private static final int ADD = 2;

	boolean modified = false;

	EOServer currentServer;

	/**
	 * Initialization of preference page.
	 * 
	 * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
	 */
	public void init(IWorkbench workbench) {
		parameterMgr = PSCClientServiceFacade.getFacade().getParameterManager();
		parameterServerList = (EOParameterSetList) parameterMgr.getSubtree("serverList");
		localServerList = new ArrayList();
		for (Object server : parameterServerList.getArrayList()) {
			localServerList.add(((EOServer) server).copy());
		}
	}

	/**
	 * @see org.eclipse.jface.preference.PreferencePage#createContents(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected Control createContents(Composite parent) {
		// Create page and set default layout and font
		preferencePageParent = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		preferencePageParent.setLayout(layout);
		preferencePageParent.setFont(parent.getFont());

		GridData gridData = new GridData();
		gridData.horizontalAlignment = SWT.FILL;
		preferencePageParent.setLayoutData(gridData);

		createContent();
		setWidgetState();
		modified = false;
		return preferencePageParent;
	}

	/**
	 * Creates the server list, the button row and the detail fields.
	 */
	private void createContent() {

		/* create list view that will display the server list */
		viewer = new ListViewer(preferencePageParent, SWT.BORDER);
		viewer.setLabelProvider(this);
		viewer.setContentProvider(this);
		viewer.setInput(this);
		viewer.addSelectionChangedListener(this);
		// layout the list
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.verticalAlignment = GridData.FILL;
		gridData.grabExcessVerticalSpace = true;
		viewer.getList().setLayoutData(gridData);

		/* create buttons row */
		Composite btnBar = new Composite(preferencePageParent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 3;
		layout.makeColumnsEqualWidth = true;
		btnBar.setLayout(layout);
		// create add-button
		btnAdd = new Button(btnBar, SWT.PUSH);
		btnAdd.setText(Messages.getString("PSCServerPreferencePage.Add_1")); //$NON-NLS-1$
		// layout button
		gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		btnAdd.setLayoutData(gridData);
		// add action to button
		btnAdd.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				PSCServerPreferencePage.this.addServer();
			}
		});
		// create modify button
		btnModify = new Button(btnBar, SWT.PUSH);
		btnModify.setText(Messages.getString("PSCServerPreferencePage.Modify_2")); //$NON-NLS-1$
		// layout button
		gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		btnModify.setLayoutData(gridData);
		// add action to button
		btnModify.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				PSCServerPreferencePage.this.modifyServer();
			}
		});
		// create delete button
		btnDelete = new Button(btnBar, SWT.PUSH);
		btnDelete.setText(Messages.getString("PSCServerPreferencePage.Delete_3")); //$NON-NLS-1$
		// layout button
		gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		btnDelete.setLayoutData(gridData);
		// add action to button
		btnDelete.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				PSCServerPreferencePage.this.deleteServer();
			}
		});

		/* create element for displaying and editing server details */
		Group grpDetails = new Group(preferencePageParent, SWT.SHADOW_NONE);
		grpDetails.setText(Messages.getString("PSCServerPreferencePage.Details_4")); //$NON-NLS-1$
		// set layout for group
		layout = new GridLayout();
		layout.numColumns = 2;
		layout.marginHeight = 5;
		layout.marginWidth = 5;
		layout.horizontalSpacing = 5;
		layout.verticalSpacing = 5;
		grpDetails.setLayout(layout);
		// layout group
		gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		grpDetails.setLayoutData(gridData);

		// create label for server name field
		Label lblServerName = new Label(grpDetails, SWT.NONE);
		lblServerName.setText(Messages.getString("PSCServerPreferencePage.Name__5")); //$NON-NLS-1$
		lblServerName.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		// create input element for server name
		fldServerName = new Text(grpDetails, SWT.BORDER);
		gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		fldServerName.setLayoutData(gridData);
		fldServerName.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent arg) {
				PSCServerPreferencePage.this.checkValidState();
			}
		});

		// create label for server URL field
		Label lblServerURL = new Label(grpDetails, SWT.NONE);
		lblServerURL.setText(Messages.getString("PSCServerPreferencePage.URL__6")); //$NON-NLS-1$
		lblServerURL.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		// create input element for server URL
		fldServerURL = new Text(grpDetails, SWT.BORDER);
		gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		fldServerURL.setLayoutData(gridData);
		fldServerURL.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent arg) {
				PSCServerPreferencePage.this.checkValidState();
			}
		});

		// create label for server ID field
		Label lblServerID = new Label(grpDetails, SWT.NONE);
		lblServerID.setText(Messages.getString("PSCServerPreferencePage.ID__7")); //$NON-NLS-1$
		lblServerID.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		// create input element for server ID
		fldServerID = new Text(grpDetails, SWT.BORDER);
		gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		fldServerID.setLayoutData(gridData);
		fldServerID.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent arg) {
				PSCServerPreferencePage.this.checkValidState();
			}
		});
	}

	/**
	 * Callback for "Add" button
	 */
	private void addServer() {
		// change state of preference page fields
		state = ADD;
		setWidgetState();
		// clear fields for server description
		displayServerDetails(null);
		checkValidState();
	}

	/**
	 * Callback for "Delete" button
	 */
	private void deleteServer() {
		StructuredSelection selection = (StructuredSelection) viewer.getSelection();
		if (!selection.isEmpty()) {
			Iterator iterator = selection.iterator();
			while (iterator.hasNext()) {
				localServerList.remove(iterator.next());
			}
			viewer.refresh();
			modified = true;
			state = VIEW;
			setWidgetState();
		}
	}

	/**
	 * Callback for "Modify" button
	 */
	private void modifyServer() {
		// change state of preference page fields
		state = MODIFY;
		setWidgetState();
		// set fields for currently selected server description
		displayServerDetails(getFirstSelectedServer());
	}

	/**
	 * Reset fields to the values set in the parameter file.
	 */
	@Override
	protected void performDefaults() {
		// inherit default behavior
		super.performDefaults();
		localServerList = new ArrayList();
		for (Object server : parameterServerList.getArrayList()) {
			localServerList.add(((EOServer) server).copy());
		}
		viewer.refresh();
		// show details of the current selection
		displayServerDetails(getFirstSelectedServer());
		setWidgetState();
	}

	/**
	 * Update the the pages local structure of server definitions.
	 */
	@Override
	public void performApply() {
		switch (state) {
		case VIEW:
			break;
		case MODIFY:
			currentServer.setServerName(fldServerName.getText());
			currentServer.setServerURL(fldServerURL.getText());
			viewer.update(currentServer, null);
			modified = true;
			state = VIEW;
			setWidgetState();
			break;
		case ADD:
			EOServer newServer = new EOServer();
			newServer.setServerID(fldServerID.getText());
			newServer.setServerName(fldServerName.getText());
			newServer.setServerURL(fldServerURL.getText());
			localServerList.add(newServer);
			viewer.add(newServer);
			viewer.getList().select(viewer.getList().getItemCount() - 1);
			modified = true;
			state = VIEW;
			setWidgetState();
			break;
		default:
			state = VIEW;
		}
	}

	/**
	 * Write the local servers back to the parameter set and commit them, if anything was modified.
	 */
	@Override
	public boolean performOk() {
		performApply();
		if (modified) {
			try {
				parameterServerList.setNewElements(localServerList);
				parameterMgr.commitParameters();
			} catch (IOException e) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Set the fields of the preference page according to the state the page is in.
	 */
	private void setWidgetState() {
		boolean serverSelected = !viewer.getSelection().isEmpty();
		// set widget state according to state of the preference page
		switch (state) {
		case VIEW:
			// detail fields are unchangeble
			fldServerName.setEditable(false);
			fldServerID.setEditable(false);
			fldServerURL.setEditable(false);
			// change buttons, if a server is currently selected
			if (serverSelected) {
				btnDelete.setEnabled(true);
				btnModify.setEnabled(true);
				btnAdd.setEnabled(true);
			} else {
				btnDelete.setEnabled(false);
				btnModify.setEnabled(false);
				btnAdd.setEnabled(true);
			}
			break;
		case MODIFY:
			// we are editing the name and the URL of the server set.
			fldServerName.setEditable(true);
			fldServerID.setEditable(false);
			fldServerURL.setEditable(true);
			// buttons will have default status
			btnDelete.setEnabled(false);
			btnModify.setEnabled(false);
			btnAdd.setEnabled(true);
			break;
		case ADD:
			// entering a new server ...
			fldServerName.setEditable(true);
			fldServerID.setEditable(true);
			fldServerURL.setEditable(true);
			// buttons will have default status
			btnDelete.setEnabled(false);
			btnModify.setEnabled(false);
			btnAdd.setEnabled(false);
			break;
		}
	}

	/**
	 * Check if the editing by the user has left the preference page in a valid state, thus it might be saved !
	 */
	private void checkValidState() {
		// set page state according to our current state
		switch (state) {
		case VIEW:
			setValid(true);
			break;
		case MODIFY:
			if (fldServerName.getText().length() == 0) {
				setErrorMessage(Messages.getString("PSCServerPreferencePage.Server_Name_is_missing._12")); //$NON-NLS-1$
				setValid(false);
				return;
			} else {
				if (fldServerURL.getText().length() == 0) {
					setErrorMessage(Messages.getString("PSCServerPreferencePage.Server_URL_is_missing._13")); //$NON-NLS-1$
					setValid(false);
					return;
				} else {
					// all is ok !
					setErrorMessage(null);
					setValid(true);
				}
			}
			break;
		case ADD:
			if (fldServerName.getText().length() == 0) {
				setErrorMessage(Messages.getString("PSCServerPreferencePage.Server_Name_is_missing._8")); //$NON-NLS-1$
				setValid(false);
				return;
			} else {
				if (fldServerURL.getText().length() == 0) {
					setErrorMessage(Messages.getString("PSCServerPreferencePage.Server_URL_is_missing._9")); //$NON-NLS-1$
					setValid(false);
					return;
				} else {
					if (fldServerID.getText().length() == 0) {
						setErrorMessage(Messages.getString("PSCServerPreferencePage.Server_ID_is_missing._10")); //$NON-NLS-1$
						setValid(false);
						return;
					} else {
						for (int i = 0; i < localServerList.size(); i++) {
							if (fldServerID.getText().equals(((EOServer) localServerList.get(i)).getServerID())) {
								setErrorMessage(Messages.getString("PSCServerPreferencePage.Server_ID_already_in_use._11")); //$NON-NLS-1$
								setValid(false);
								return;
							}
						}
						// all is ok !
						setErrorMessage(null);
						setValid(true);
					}
				}
			}
			break;
		}
	}

	/******************************************************************************************************************************
	 * Label provider
	 *****************************************************************************************************************************/

	/**
	 * The viewer displays an icon for an entry. In our case we do not have any icon.
	 * 
	 * @see org.eclipse.jface.viewers.ILabelProvider#getImage(java.lang.Object)
	 */
	@Override
	public Image getImage(Object element) {
		return null;
	}

	/**
	 * Textual representation of the server parameter. <br>
	 * <i>Format: SERVER_NAME (SERVER_URL)</i>
	 * 
	 * @see org.eclipse.jface.viewers.ILabelProvider#getText(java.lang.Object)
	 */
	@Override
	public String getText(Object element) {
		EOServer server = (EOServer) element;
		return server.getServerName() + " (" + server.getServerURL() + ")";
	}

	/**
	 * We do not need to handle label changes here.
	 * 
	 * @see org.eclipse.jface.viewers.ILabelProvider#addListener(org.eclipse.jface.viewers.ILabelProviderListener)
	 */
	@Override
	public void addListener(ILabelProviderListener listener) {
	}

	/**
	 * @see org.eclipse.jface.viewers.ILabelProvider#isLabelProperty(java.lang.Object, java.lang.String)
	 */
	@Override
	public boolean isLabelProperty(Object element, String property) {
		return false;
	}

	/**
	 * @see org.eclipse.jface.viewers.ILabelProvider#removeListener(org.eclipse.jface.viewers.ILabelProviderListener)
	 */
	@Override
	public void removeListener(ILabelProviderListener listener) {
	}

	/******************************************************************************************************************************
	 * Content provider
	 *****************************************************************************************************************************/

	/**
	 * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
	 */
	@Override
	public Object[] getElements(Object inputElement) {
		return localServerList.toArray();
	}

	/**
	 * Input for content provider has not changed, dispose nothing.
	 * 
	 * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object,
	 *      java.lang.Object)
	 */
	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}

	/******************************************************************************************************************************
	 * Selection handling
	 *****************************************************************************************************************************/

	/**
	 * @see org.eclipse.jface.viewers.ISelectionChangedListener#selectionChanged(org.eclipse.jface.viewers.SelectionChangedEvent)
	 */
	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		// read data in from selection
		displayServerDetails(getFirstSelectedServer());
		// change status of buttons in dependence of selection state of server list
		setWidgetState();
	}

	/******************************************************************************************************************************
	 * Internal Methods
	 *****************************************************************************************************************************/

	/**
	 * Get the first element of the selection
	 * 
	 * @return the first selected server, or null if nothing is selected
	 */
	private EOServer getFirstSelectedServer() {
		StructuredSelection selection = (StructuredSelection) viewer.getSelection();

		return (EOServer) selection.getFirstElement();
	}

	/**
	 * Display the details of the object given as parameter.
	 * 
	 * @param data
	 */
	private void displayServerDetails(EOServer data) {
		currentServer = data;
		if (data == null) {
			fldServerID.setText("");
			fldServerName.setText("");
			fldServerURL.setText("");
		} else {
			fldServerID.setText(data.getServerID());
			fldServerName.setText(data.getServerName());
			fldServerURL.setText(data.getServerURL());
		}
	}
}
