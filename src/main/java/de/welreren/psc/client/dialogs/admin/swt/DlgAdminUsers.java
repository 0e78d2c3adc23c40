/*
 * Builds and runs a user administration dialog: a server picker on top, a filterable user list
 * with add and delete buttons on the left, and on the right the chosen user's details, own and
 * group-derived permissions and group memberships, each with edit buttons. A controller is
 * attached through construct(CtrlAdminUsers), and the user list, permission model, admin flag and
 * server id arrive through the second construct overload. The edit, password, delete, permission
 * and group buttons hand the current selectedUser to that controller and then redraw. The
 * selectedUser field is the shared state: selectionChanged, addUser and editUser set it, while
 * Cancel, delete and serverSelected clear it, and updateDialog followed by refreshDialog turns it
 * into field contents and enabled buttons. When built with a server id the dialog runs in
 * selection mode, showing OK and Cancel and disabling the server picker so the caller can read
 * getSelectedUser after it closes.
 */
package de.welreren.psc.client.dialogs.admin.swt;

import de.welreren.psc.client.communication.LoginCanceledException;
import de.welreren.psc.client.communication.ServerConnection;
import de.welreren.psc.client.communication.ServerNotAvailableException;
import de.welreren.psc.client.communication.UnknownServerException;
import de.welreren.psc.client.dialogs.admin.CtrlAdminUsers;
import de.welreren.psc.client.dialogs.admin.DlgAdminUsersIF;
import de.welreren.psc.client.dialogs.swt.IServerSelectionListener;
import de.welreren.psc.client.dialogs.swt.UIPnlSelectServerDropList;
import de.welreren.psc.client.model.GroupListModel;
import de.welreren.psc.client.model.PermissionListModel;
import de.welreren.psc.client.model.User;
import de.welreren.psc.client.model.UserGroup;
import de.welreren.psc.client.model.UserListModel;
import de.welreren.psc.client.model.UserWithGroups;
import de.welreren.psc.shared.message.EOPermission;
import de.welreren.psc.shared.serverexceptions.EXServerException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class DlgAdminUsers extends TitleAreaDialog implements DlgAdminUsersIF, ISelectionChangedListener,
																		IServerSelectionListener {
	
	/**
	 * Ids for the dialog's own buttons; they key the buttons map and are switch cases in
	 * buttonPressed next to the IDialogConstants ids, so they must stay distinct from those.
	 */
	private final static int BTN_ID_EDIT_USERDATA = 100;
	private final static int BTN_ID_CHANGE_PASSWD = 101;
	private final static int BTN_ID_ADD_USER = 102;
	private final static int BTN_ID_DELETE_USER = 103;
	private final static int BTN_ID_EDIT_PERMISSIONS = 104;
	private final static int BTN_ID_EDIT_GROUPS = 105; 

	/**
	 * Controller that performs the server-side actions; refreshDialog allows for it being null,
	 * but the button handlers and serverSelected call it without a check, so
	 * construct(CtrlAdminUsers) must run before they do.
	 */
	private CtrlAdminUsers ctrl;
	//Part of model	
	private UserListWrapper userListWrapper;
	/**
	 * Kept so addUser and editUser can hand the same model back to the viewer via setInput after
	 * the controller has changed it.
	 */
	private UserListModel userListModel;
	private PermissionListWrapper permissionListWrapper;
	/**
	 * Source of a user's own and per-group permissions; updateDialog reads it only when a user is
	 * selected, so the second construct must set it before any selection exists.
	 */
	private PermissionListModel permissionListModel;
	private GroupListWrapper groupListWrapper;
	/**
	 * One instance, refilled with setGroups and set again as the group viewer's input whenever the
	 * selected user or its groups change.
	 */
	private final GroupListModel groupListModel = new GroupListModel();
	
	private Text fldFind;
	private Label lblFind;
	
	private UIPnlUserData userDetails;
	
	private UIPnlSelectServerDropList serverCombo;
	
	/**
	 * Holds only buttons made by createButtonForDialog; getButton searches this map alone, so ids
	 * of the button-bar buttons give null.
	 */
	private Map<Integer, Button> buttons;
	private Button btnClose;
	private Button btnOk;
	/**
	 * Admin flag from the second construct; while false, refreshDialog disables every custom
	 * button.
	 */
	private boolean isUserAdmin = false;
	
	/**
	 * Non-null means a server is in use; while it is null refreshDialog disables the whole working
	 * area.
	 */
	private String serverID;
	
	/**
	 * The user the right-hand side shows and the edit buttons act on; null means no selection, and
	 * after a Cancel press it is null so getSelectedUser reports nothing chosen.
	 */
	UserWithGroups selectedUser;
	

	public DlgAdminUsers(Shell shell) {
		this(shell, null);
	}
	
	/**
	 * Constructor for UserAdminDialog
	 * @param shell
	 * @param serverID
	 */
	public DlgAdminUsers(Shell shell, String serverID) {
		super(shell);
		this.serverID = serverID;
		// Must precede create(): field initialisers such as selectUser = false have already run
		// after super(shell), and create() builds the controls and button bar that read this flag.
		this.selectUser = serverID != null; // indicates if the dialog should only select a user by one of it's servers.
		setShellStyle(getShellStyle() | SWT.RESIZE);
		// create() builds the shell at once, so widgets and buttons exist before any construct
		// call, which relies on serverCombo and the user list viewer.
		create();
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createDialogArea(Composite parent) {
		getShell().setText(Messages.getString("DlgAdminUsers.User_Administration_1")); //$NON-NLS-1$
		setTitle(Messages.getString("DlgAdminUsers.User_Administration_Dialog_13")); //$NON-NLS-1$
		return initComponents(parent);
	}
	
	/**
	 * Builds the layout, then sizes the buttons and calls updateDialog, which with no user
	 * selected empties the detail panels and disables controls through refreshDialog. Every
	 * createButtonForDialog call must come before makeButtonsEqualWidth and updateDialog, since
	 * refreshDialog fetches the buttons from the map.
	 */
	private Control initComponents(Composite parent) {
		buttons = new HashMap<Integer, Button>();
		
		Composite baseArea = new Composite(parent, SWT.NONE);
		baseArea.setLayoutData(new GridData(GridData.FILL_BOTH));
		baseArea.setLayout(new GridLayout());

		// The server selection combo box
		Group grpServers = new Group(baseArea, SWT.NONE);
		grpServers.setText(Messages.getString("DlgAdminUsers.Available_Servers_2")); //$NON-NLS-1$
		grpServers.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		grpServers.setLayout(new GridLayout());
		// Selection mode disables both the server group and the combo inside it.
		grpServers.setEnabled(!selectUser);
		serverCombo = new UIPnlSelectServerDropList(grpServers, this);
		serverCombo.setEnabled(!selectUser);
		serverCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	
		//Create the SashForm on which all the other components reside
		SashForm rootPanel = new SashForm(baseArea, SWT.NONE);
		rootPanel.setLayout(new GridLayout(2, false));
		rootPanel.setLayoutData(new GridData(GridData.FILL_BOTH));


		//LEFT PART OF DIALOG ***************************
		//The panel containing the whole first, left part of the dialog
		Composite leftComp = new Composite(rootPanel, SWT.NONE);
		leftComp.setLayout(new GridLayout());
		leftComp.setLayoutData(new GridData(GridData.FILL_BOTH));		

		//The panel containing the Find Label and Text field
		Composite fndComp = new Composite(leftComp, SWT.NONE);
		fndComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		fndComp.setLayout(new GridLayout(2, false));
		lblFind = new Label(fndComp, SWT.NONE);
		lblFind.setText(Messages.getString("DlgAdminUsers.Find__3")); //$NON-NLS-1$
		lblFind.setLayoutData(new GridData());
		fldFind = new Text(fndComp, SWT.BORDER);
		fldFind.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Each text change reapplies the user list filter.
		fldFind.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent e) {	DlgAdminUsers.this.fldFindKeyTyped(); }});
		
		
		
		//The user list
		userListWrapper = new UserListWrapper(leftComp, SWT.V_SCROLL | SWT.BORDER | SWT.MULTI);
		GridData gridData = new GridData(GridData.FILL_BOTH);
		userListWrapper.getViewer().getList().setLayoutData(gridData);
		// The dialog itself reacts to user list selection changes through selectionChanged, which
		// sets selectedUser.
		userListWrapper.getViewer().addSelectionChangedListener(this);

		
		// DELETE / ADD BUTTONS ************************************    
		//List Buttons Panel on left part of dialog
		Composite addDelBtnPnl = new Composite(leftComp,SWT.NONE);
		addDelBtnPnl.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		addDelBtnPnl.setLayout(new GridLayout(2, true));

		createButtonForDialog(addDelBtnPnl, BTN_ID_ADD_USER, Messages.getString("DlgAdminUsers.Add_4")); //$NON-NLS-1$
		createButtonForDialog(addDelBtnPnl, BTN_ID_DELETE_USER, Messages.getString("DlgAdminUsers.Delete_5")); //$NON-NLS-1$
		
		
		
		
		//RIGHT PART OF DIALOG ***************************
		Composite rightComp = new Composite(rootPanel, SWT.NONE);
		rightComp.setLayoutData(new GridData(GridData.FILL_BOTH));
		rightComp.setLayout(new GridLayout());

		// EDIT DATA
		userDetails = new UIPnlUserData(rightComp, false);
		gridData = new GridData(GridData.FILL_BOTH);
		userDetails.setLayoutData(gridData);

		// EDIT BUTTONS ***************************************** 
		//Detail Data Buttons Panel on right side of dialog (middle of dialog)
		Composite editBtnPnl = new Composite(rightComp, SWT.NONE);
		editBtnPnl.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		editBtnPnl.setLayout(new GridLayout(2, false));
		
		createButtonForDialog(editBtnPnl, BTN_ID_EDIT_USERDATA, Messages.getString("DlgAdminUsers.Edit_6")); //$NON-NLS-1$
		createButtonForDialog(editBtnPnl, BTN_ID_CHANGE_PASSWD, Messages.getString("DlgAdminUsers.Change_Password_7")); //$NON-NLS-1$

		// Invisible spacer label that still takes a grid row between the edit buttons and the
		// permissions group.
		Label dummy = new Label(rightComp, SWT.NONE);
		dummy.setVisible(false);

		//Basic permissions List ***************************
		Group lstPermissions = new Group(rightComp, SWT.NONE);
		lstPermissions.setText(Messages.getString("DlgAdminUsers.Basic_permissions_8")); //$NON-NLS-1$
		lstPermissions.setLayoutData(new GridData(GridData.FILL_BOTH));
		lstPermissions.setLayout(new GridLayout());
		
		List list;
		permissionListWrapper = new PermissionListWrapper(lstPermissions, SWT.V_SCROLL | SWT.BORDER);
		list = permissionListWrapper.getViewer().getList();
		list.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		// Must follow the setLayoutData call above, because computeSizeOfList casts the list's
		// layout data to GridData and sets its height hint.
		computeSizeOfList(list);
		//Group symbol label
		Label groupPermissionsLabel = new Label(rightComp, SWT.WRAP);
		groupPermissionsLabel.setText(Messages.getString("DlgAdminUsers.___(G)_indicates_permissions_that_are_derived_from_n___a_group_membership_9")); //$NON-NLS-1$
		groupPermissionsLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		 
		createButtonForDialog(rightComp, BTN_ID_EDIT_PERMISSIONS, Messages.getString("DlgAdminUsers.Edit_10")); //$NON-NLS-1$

		dummy = new Label(rightComp, SWT.NONE);
		dummy.setVisible(false);

		// The list of groups a user is declared to be member
		Group lstGroups = new Group(rightComp, SWT.NONE);
		lstGroups.setText(Messages.getString("DlgAdminUsers.Groups_11")); //$NON-NLS-1$
		lstGroups.setLayoutData(new GridData(GridData.FILL_BOTH));
		lstGroups.setLayout(new GridLayout());
		
		groupListWrapper = new GroupListWrapper(lstGroups, SWT.V_SCROLL | SWT.BORDER);
		list = groupListWrapper.getViewer().getList();
		list.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		computeSizeOfList(list);
		
		createButtonForDialog(rightComp, BTN_ID_EDIT_GROUPS, Messages.getString("DlgAdminUsers.Edit_12")); //$NON-NLS-1$

		//The layout of the right panel
		rightComp.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		makeButtonsEqualWidth();

		
		// Runs before the button bar exists, since the dialog area is created first; that is why
		// updateDialog checks btnOk for null.
		updateDialog();
		
		return baseArea;
	}
	
	/**
	 * Sets the height hint of the list so that it shows three rows.
	 */
	private static void computeSizeOfList(List list) {
		// Three blank items give the list a preferred height of three rows; that height becomes
		// the height hint and the items are removed again, so the list is empty afterwards.
		for (int i = 0; i < 3; i++) {
			list.add(""); //$NON-NLS-1$
		}
		int heigth = list.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
		GridData gridData = (GridData) list.getLayoutData();
		gridData.heightHint = heigth;
		list.removeAll();
	}
	
	/**
	 * Selection mode gets OK, disabled until updateDialog sees a selected user, plus Cancel;
	 * otherwise only Close is shown and made the default button.
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		if (selectUser) {
			btnOk = super.createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
			btnOk.setEnabled(false);
			super.createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
		} else {
			btnClose = super.createButton(parent, IDialogConstants.CLOSE_ID, IDialogConstants.CLOSE_LABEL, false);
			getShell().setDefaultButton(btnClose);
		}
	}

	/**
	 * Creates a custom button, registers it in buttons under its id and routes clicks to
	 * buttonPressed with that id; widgetDefaultSelected is ignored.
	 */
	private Button createButtonForDialog(Composite parent, final int id, String label) {
		Button button = new Button(parent, SWT.NONE);
		button.setLayoutData(new GridData(SWT.DEFAULT, SWT.DEFAULT, false, false));
		button.setText(label);
		button.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				buttonPressed(id);
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		buttons.put(new Integer(id), button);
		return button;
	}

	protected Button getButton(int id) {
		return buttons.get(new Integer(id));
	}
	
	/**
	 * Widens every custom button to the widest preferred width, e.g. widths 60, 95 and 80 all get
	 * a width hint of 95; each button needs GridData, which createButtonForDialog sets.
	 */
	private void makeButtonsEqualWidth() {
		int width = 0;
		for (Button button : buttons.values()) {
			int buttonWidth = button.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
			width = Math.max(width, buttonWidth);
		}
		for (Button button : buttons.values()) {
			GridData gridData = (GridData) button.getLayoutData();
			gridData.widthHint = width;
		}
	}
	
	/**
	 * Handles the button-bar ids, which the dialog base class passes here, and the custom ids from
	 * createButtonForDialog. OK closes with the selection kept; Cancel clears it first so
	 * getSelectedUser returns null; unknown ids do nothing.
	 */
	public void buttonPressed(int buttonID) {
		switch (buttonID) {
			case IDialogConstants.OK_ID:
				close();
				break;
			case IDialogConstants.CANCEL_ID:
				selectedUser = null;
				close();
				break;
			case IDialogConstants.CLOSE_ID:
				close();
				break;
			case BTN_ID_EDIT_USERDATA:
				editUser();
				break;
			case BTN_ID_CHANGE_PASSWD:
				changePassword();
				break;
			case BTN_ID_ADD_USER:
				addUser();
				break;
			case BTN_ID_DELETE_USER:
				deleteSelectedUser();
				break;

			case BTN_ID_EDIT_PERMISSIONS:
				editPermissions();
				break;
			case BTN_ID_EDIT_GROUPS:
				editGroups();
				break;
			
			default:
				break;
		}
	}

	public void construct(CtrlAdminUsers control) {
		ctrl = control;
		// With exactly one server the choice is made automatically and the picker is locked.
		if (serverCombo.size()==1) {
			serverCombo.select(0);
			serverCombo.setEnabled(false);
		}
	}

	/**
	 * Takes the server's data; refreshDialog, not updateDialog, runs here, so the detail panels
	 * keep their content until the selection changes.
	 */
	public void construct(String idOfServer, UserListModel userList, boolean adminForUsers, PermissionListModel permissionModel) {
		userListModel = userList;
		userListWrapper.getViewer().setInput(userListModel);
		isUserAdmin = adminForUsers;
		serverID = idOfServer;
		permissionListModel = permissionModel;
		refreshDialog();
	}

	public void show() {
		open();
	}

	/**
	 * Called when the text of the find field changes
	 */
	private void fldFindKeyTyped() {
		// The typed text is lowercased and prefixed with '*', e.g. 'Mei' becomes '*mei', before
		// the wrapper applies it and then adjusts the selection.
		userListWrapper.setFilter("*" + fldFind.getText().toLowerCase());
		userListWrapper.setSelectionOnSingleDisplayedElement();
	}

	public void selectionChanged(SelectionChangedEvent event) {
		// The cast requires user list elements to be UserWithGroups.
		selectedUser = (UserWithGroups) userListWrapper.getFirstSelectedUser();
		updateDialog();
	}
	
	/**
	 * Fills the right-hand side from selectedUser. With a user, own permissions are set first and
	 * then each group's permissions are appended as derived ones, e.g. a user in two groups gets
	 * one setPermissions and two addDerivedPermissions calls. Without one every panel is emptied.
	 * Both paths end in refreshDialog.
	 */
	private void updateDialog() {
		userDetails.setFields(selectedUser);
		if (selectedUser != null) {
			java.util.List<UserGroup> groups = selectedUser.getGroups();
			groupListModel.setGroups(groups);
			groupListWrapper.getViewer().setInput(groupListModel);

			permissionListWrapper.clear();
			// Only this branch reads permissionListModel, so the first call from initComponents,
			// with no selection, works before the model is set.
			java.util.List<EOPermission> permissions = permissionListModel.getPermissionsOfUser(selectedUser.getUserName());
			permissionListWrapper.setPermissions(permissions);
			
			for (int i = 0; i < groups.size(); i++) {
				UserGroup group = groups.get(i);
				java.util.List<EOPermission> groupPermissions = permissionListModel.getPermissionsOfGroup(group.getGroupName());
				permissionListWrapper.addDerivedPermissions(groupPermissions);
			}
			// btnOk is null during initComponents, which runs before createButtonsForButtonBar,
			// and stays null outside selection mode.
			if (selectUser && btnOk != null) btnOk.setEnabled(true);
			refreshDialog();
		} else {
			userDetails.clearFields();
			permissionListWrapper.clear();
			permissionListWrapper.setPermissions(new ArrayList<EOPermission>());
			groupListModel.setGroups(new ArrayList<UserGroup>());
			groupListWrapper.getViewer().setInput(groupListModel);
			if (selectUser && btnOk != null) btnOk.setEnabled(false);
			refreshDialog();
		}
	}
	
	/**
	 * Derives enabled states from serverID, isUserAdmin, realm writability and the selection.
	 * Example: admin, realm not writable, ordinary user selected leaves only Edit permissions
	 * enabled among the custom buttons, since that button ignores writability; Delete also needs a
	 * user that is not a super admin. Without a serverID every list, button and the find field is
	 * disabled.
	 */
	private void refreshDialog() {
		if (serverID != null) {
			// A missing controller counts as a realm that is not writable.
			boolean isUserRealmWritable = ctrl != null && ctrl.isUserRealmWritable();
			getButton(BTN_ID_ADD_USER).setEnabled(isUserAdmin && isUserRealmWritable);
			if (selectedUser != null) {
				boolean ordinaryUser = !selectedUser.isSuperAdmin();
				getButton(BTN_ID_EDIT_USERDATA).setEnabled(isUserAdmin && isUserRealmWritable);
				getButton(BTN_ID_CHANGE_PASSWD).setEnabled(isUserAdmin && isUserRealmWritable);
				
				getButton(BTN_ID_EDIT_GROUPS).setEnabled(isUserAdmin && isUserRealmWritable);
				getButton(BTN_ID_EDIT_PERMISSIONS).setEnabled(isUserAdmin);
				getButton(BTN_ID_DELETE_USER).setEnabled(isUserAdmin && ordinaryUser && isUserRealmWritable);
				permissionListWrapper.getViewer().getList().setEnabled(true);
				groupListWrapper.getViewer().getList().setEnabled(true);
			} else {
				getButton(BTN_ID_EDIT_USERDATA).setEnabled(false);
				getButton(BTN_ID_CHANGE_PASSWD).setEnabled(false);
				getButton(BTN_ID_EDIT_GROUPS).setEnabled(false);
				getButton(BTN_ID_EDIT_PERMISSIONS).setEnabled(false);
				getButton(BTN_ID_DELETE_USER).setEnabled(false);
				permissionListWrapper.getViewer().getList().setEnabled(false);
				groupListWrapper.getViewer().getList().setEnabled(false);
			}
			userListWrapper.getViewer().getList().setEnabled(true);
			fldFind.setEnabled(true);
		} else {
			getButton(BTN_ID_ADD_USER).setEnabled(false);
			getButton(BTN_ID_EDIT_USERDATA).setEnabled(false);
			getButton(BTN_ID_CHANGE_PASSWD).setEnabled(false);
			getButton(BTN_ID_EDIT_GROUPS).setEnabled(false);
			getButton(BTN_ID_EDIT_PERMISSIONS).setEnabled(false);
			getButton(BTN_ID_DELETE_USER).setEnabled(false);
			userListWrapper.getViewer().getList().setEnabled(false);
			permissionListWrapper.getViewer().getList().setEnabled(false);
			groupListWrapper.getViewer().getList().setEnabled(false);
			fldFind.setEnabled(false);
		}
	}

	/**
	 * The viewer input is reset so the list shows the controller's changes. Setting the SWT list
	 * selection directly fires no JFace selection event, so selectedUser is assigned by hand,
	 * which requires the returned user to be a UserWithGroups. A null result leaves no user
	 * selected.
	 */
	private void addUser() {
		User newUser = null;
		newUser = ctrl.doAddUser();
		userListWrapper.getViewer().setInput(userListModel);
		if (newUser != null) {
			userListWrapper.getViewer().getList().setSelection(new String[]{userListWrapper.getText(newUser)});
			selectedUser = (UserWithGroups)newUser;
			updateDialog();
		} else {
			userDetails.clearFields();
			selectedUser = null;
			updateDialog();
		}
	}

	/**
	 * A super admin is never passed on for deletion; in every case the selection is dropped and
	 * the list refreshed.
	 */
	private void deleteSelectedUser() {
		if (selectedUser != null && !selectedUser.isSuperAdmin()) {
			ctrl.doDeleteUser(selectedUser);
		}
		selectedUser = null;
		userListWrapper.getViewer().refresh();
		updateDialog();
	}

	/**
	 * Same pattern as addUser: reload, reselect by label text and set selectedUser by hand, or
	 * clear the selection when the controller returns null.
	 */
	private void editUser() {
		User editedUser = ctrl.doEditUserData(selectedUser);
		userListWrapper.getViewer().setInput(userListModel);
		if (editedUser != null) {
			userListWrapper.getViewer().getList().setSelection(new String[]{userListWrapper.getText(editedUser)});
			selectedUser = (UserWithGroups)editedUser;
			updateDialog();
		} else {
			userDetails.clearFields();
			selectedUser = null;
			updateDialog();
		}
	}
	
	/**
	 * Only the controller is called; the dialog's fields and buttons are not refreshed afterwards.
	 */
	private void changePassword() {
		ctrl.doChangePassword(selectedUser);
	}
	
	/**
	 * Requires a selected user. Only the group list is reloaded from the user's groups; the
	 * derived permission rows stay as they were until the next updateDialog.
	 */
	private void editGroups() {
		ctrl.doAssignGroups(selectedUser);
		groupListModel.setGroups(selectedUser.getGroups());
		groupListWrapper.getViewer().setInput(groupListModel);
	}
	
	/**
	 * A full updateDialog follows so own and group-derived permissions are rebuilt.
	 */
	private void editPermissions() {
		ctrl.doAssignPermissions(selectedUser);
		updateDialog();
	}
	
	/**
	 * Needs ctrl set beforehand. If setServer throws, the exception leaves this method before the
	 * selection is reset.
	 */
	public void serverSelected(ServerConnection serverConnection)
		throws ServerNotAvailableException, EXServerException, LoginCanceledException, UnknownServerException {
		ctrl.setServer(serverConnection);

		// Reset selection
		selectedUser = null;
		updateDialog();
	}

	/**
	 * Its initialiser runs right after super(shell), before the constructor body sets it from
	 * serverID.
	 */
	private boolean selectUser = false;
	/**
	 * Sets the server id and the selection-mode flag that updateDialog reads when enabling OK.
	 */
	public void selectUser(String idOfServer) {
		serverID = idOfServer;
		this.selectUser = true;
	}

	/**
	 * @see de.welreren.psc.client.dialogs.admin.DlgAdminUsersIF#getSelectedUser()
	 */
	public UserWithGroups getSelectedUser() {
		return selectedUser;
	}
	
}
