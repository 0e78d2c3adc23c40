/*
 * Builds and runs a resizable JFace title-area dialog for administering the user groups of a
 * server. The top row holds a server drop list, the left pane a filterable group list with Add and
 * Delete, and the right pane the selected group's details, users and permissions, each with an
 * Edit button. Callers first attach the controller with construct(CtrlAdminGroups), then supply
 * the models with construct(String, GroupListModel, boolean, PermissionListModel), and then call
 * show(). Selecting a group stores it in selectedGroup, fills the right pane and re-evaluates
 * which buttons are enabled. Edit actions go through CtrlAdminGroups and then rebind the viewers.
 * Passing a server ID to the constructor turns the dialog into a picker: the server choice is
 * locked, OK and Cancel replace Close, and getSelectedGroup returns the chosen group.
 */
package de.welreren.psc.client.dialogs.admin.swt;

import de.welreren.psc.client.communication.LoginCanceledException;
import de.welreren.psc.client.communication.ServerConnection;
import de.welreren.psc.client.communication.ServerNotAvailableException;
import de.welreren.psc.client.communication.UnknownServerException;
import de.welreren.psc.client.dialogs.admin.CtrlAdminGroups;
import de.welreren.psc.client.dialogs.admin.DlgAdminGroupsIF;
import de.welreren.psc.client.dialogs.swt.IServerSelectionListener;
import de.welreren.psc.client.dialogs.swt.UIPnlSelectServerDropList;
import de.welreren.psc.client.model.GroupListModel;
import de.welreren.psc.client.model.GroupWithUsers;
import de.welreren.psc.client.model.PermissionListModel;
import de.welreren.psc.client.model.User;
import de.welreren.psc.client.model.UserGroup;
import de.welreren.psc.client.model.UserListModel;
import de.welreren.psc.shared.message.EOPermission;
import de.welreren.psc.shared.serverexceptions.EXServerException;

import java.util.ArrayList;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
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

public class DlgAdminGroups extends TitleAreaDialog implements
        DlgAdminGroupsIF, ISelectionChangedListener, IServerSelectionListener {

    /**
     * Null until construct(CtrlAdminGroups) runs; refreshDialog treats a null controller as a user
     * realm that can't be written.
     */
    private CtrlAdminGroups ctrl;

    private GroupListWrapper groupListWrapper;

    /**
     * Set by the four-argument construct and given to the group viewer again after each add or
     * edit, so the list reloads.
     */
    private GroupListModel groupListModel;

    private PermissionListWrapper permissionListWrapper;

    /**
     * Queried by group name in updateDialog to get the permissions of the selected group.
     */
    private PermissionListModel permissionListModel;

    private UserListWrapper userListWrapper;

    /**
     * One instance for the dialog's whole life; its user list is replaced on each selection and
     * then set as the viewer input again.
     */
    private final UserListModel userListModel = new UserListModel();

    private Text fldFind;

    private Label lblFind;

    private UIPnlGroupData groupDetails;

    private UIPnlSelectServerDropList serverCombo;

    private Button btnEditGroupData;

    private Button btnEditUsers;

    private Button btnAddGroup;

    private Button btnDeleteGroup;

    private Button btnEditPermissions;

    private Button btnClose;

    /**
     * Admin right passed in by construct; no Add or Edit button is enabled without it.
     */
    private boolean isUserAdmin = false;

    /**
     * True only when a server ID was given at construction; it locks the server chooser and
     * switches the button bar to OK/Cancel.
     */
    private boolean selectGroup = false;

    /**
     * Null means no server is known, and refreshDialog then disables every button, list and the
     * find field.
     */
    private String serverID;

    /**
     * Current group, returned by getSelectedGroup; Cancel resets it to null, so a picker caller
     * sees null after cancelling.
     */
    GroupWithUsers selectedGroup;

    public DlgAdminGroups(Shell parent) {
        this(parent, null);
    }

    public DlgAdminGroups(Shell parent, String serverID) {
        super(parent);
        // A server ID given here means picker mode.
        this.selectGroup = serverID != null;
        this.serverID = serverID;
        setShellStyle(this.getShellStyle() | SWT.RESIZE);
        // create() runs createDialogArea and createButtonsForButtonBar, so every widget exists
        // when the constructor returns and before either construct method is called.
        create();
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite pnlParent = (Composite) super.createDialogArea(parent);

        getShell()
                .setText(
                        Messages.getString("DlgAdminGroups.Group_Administration_1")); //$NON-NLS-1$
        initComponents(pnlParent);

        pnlParent.pack();

        // Runs while ctrl is still null, so Add stays disabled even when a server ID is already
        // set.
        refreshDialog();

        return pnlParent;
    }

    private void initComponents(Composite parent) {
        Group grpServers = new Group(parent, SWT.NONE);
        grpServers.setText(Messages.getString("DlgAdminGroups.Available_Servers_2")); //$NON-NLS-1$
        // In picker mode the server can't be changed.
        grpServers.setEnabled(!selectGroup);
        GridData cmbGridData = new GridData(GridData.FILL_HORIZONTAL);
        grpServers.setLayoutData(cmbGridData);
        grpServers.setLayout(new GridLayout());

        serverCombo = new UIPnlSelectServerDropList(grpServers, this);
        serverCombo.setEnabled(!selectGroup);
        serverCombo.setLayoutData(new GridData(
                GridData.FILL_HORIZONTAL));

        // and now begin with the UI
        SashForm rootPanel = new SashForm(parent, SWT.NONE);
        GridData data = new GridData(GridData.FILL_BOTH);
        rootPanel.setLayoutData(data);
        final GridLayout gridLayout = new GridLayout(2, false);
        rootPanel.setLayout(gridLayout);

        final Composite leftPart = new Composite(rootPanel, SWT.NONE);
        final GridLayout leftGridLayout = new GridLayout();
        leftPart.setLayout(leftGridLayout);
        final GridData leftGridData = new GridData(GridData.FILL_BOTH);
        leftPart.setLayoutData(leftGridData);

        Composite findBase = new Composite(leftPart, SWT.NONE);
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        findBase.setLayoutData(gridData);
        GridLayout layout = new GridLayout(2, false);
        findBase.setLayout(layout);

        lblFind = new Label(findBase, SWT.NONE);
        lblFind.setText(Messages.getString("DlgAdminGroups.Find__3")); //$NON-NLS-1$
        gridData = new GridData();
        lblFind.setLayoutData(gridData);

        fldFind = new Text(findBase, SWT.BORDER);
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        fldFind.setLayoutData(gridData);
        // Every change to the text, typed or pasted, reapplies the group filter.
        fldFind.addModifyListener(new ModifyListener() {

            public void modifyText(ModifyEvent e) {
                fldFindKeyTyped();
            }
        });

        // The list allows multiple selection, but selectionChanged uses only the first selected
        // group.
        groupListWrapper = new GroupListWrapper(leftPart,
                SWT.BORDER | SWT.V_SCROLL | SWT.MULTI);
        gridData = new GridData(GridData.FILL_BOTH);
        groupListWrapper.getViewer().getList().setLayoutData(gridData);

        groupListWrapper.getViewer().addSelectionChangedListener(this);

        Composite btnArea = new Composite(leftPart, SWT.NONE);
        layout = new GridLayout(2, true);
        btnArea.setLayout(layout);
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        btnArea.setLayoutData(gridData);

        btnAddGroup = new Button(btnArea, SWT.PUSH);
        btnAddGroup.setText(Messages.getString("DlgAdminGroups.Add_4")); //$NON-NLS-1$
        gridData = new GridData();
        gridData.horizontalAlignment = SWT.FILL;
        btnAddGroup.setLayoutData(gridData);
        btnAddGroup.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent arg0) {
                addGroup();
            }
        });

        btnDeleteGroup = new Button(btnArea, SWT.PUSH);
        btnDeleteGroup.setText(Messages.getString("DlgAdminGroups.Delete_5")); //$NON-NLS-1$
        gridData = new GridData();
        gridData.horizontalAlignment = SWT.FILL;
        btnDeleteGroup.setLayoutData(gridData);
        btnDeleteGroup.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent arg0) {
                deleteSelectedGroup();
            }
        });

        // ////////////////////////////////////////////////////////////////

        final Composite rightPart = new Composite(rootPanel, SWT.NONE);
        final GridLayout rightGridLayout = new GridLayout();
        rightPart.setLayout(rightGridLayout);
        final GridData rightGridData = new GridData(GridData.FILL_BOTH);
        rightPart.setLayoutData(rightGridData);

        groupDetails = new UIPnlGroupData(rightPart, false);
        GridData panelGroupDataLayoutData = new GridData(GridData.FILL_BOTH);
        groupDetails.setLayoutData(panelGroupDataLayoutData);

        btnEditGroupData = new Button(rightPart, SWT.PUSH);
        btnEditGroupData.setText(Messages.getString("DlgAdminGroups.Edit_6")); //$NON-NLS-1$
        GridData btnEditGroupDataLayoutData = new GridData(
                SWT.BEGINNING, SWT.DEFAULT, false,
                false);
        btnEditGroupData.setLayoutData(btnEditGroupDataLayoutData);

        btnEditGroupData.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent arg0) {
                editGroup();
            }
        });

        // ////////////////////////////////////////////////////////////

        Group userListPanel = new Group(rightPart, SWT.NONE);
        userListPanel.setText(Messages.getString("DlgAdminGroups.Users_7")); //$NON-NLS-1$

        GridData listData = new GridData(GridData.FILL_BOTH);
        userListPanel.setLayoutData(listData);

        // So wird beim User Auswahlbereich ein Objekt bezueglich
        // der horizontalen Ausdehung bevorzugt
        GridLayout listPanelLayout = new GridLayout();
        userListPanel.setLayout(listPanelLayout);

        userListWrapper = new UserListWrapper(userListPanel, SWT.BORDER
                | SWT.V_SCROLL);
        List list = userListWrapper.getViewer().getList();
        listData = new GridData(GridData.FILL_BOTH);
        list.setLayoutData(listData);

        // Must come after setLayoutData on the list, because computeSizeOfList reads that GridData
        // back and sets its height hint.
        computeSizeOfList(list);

        btnEditUsers = new Button(rightPart, SWT.PUSH);
        btnEditUsers.setText(Messages.getString("DlgAdminGroups.Edit_8")); //$NON-NLS-1$
        gridData = new GridData();
        gridData.horizontalAlignment = SWT.FILL;
        btnEditUsers.setLayoutData(new GridData(SWT.CENTER | GridData.VERTICAL_ALIGN_END,
                SWT.DEFAULT, false, false));
        btnEditUsers.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent arg0) {
                editUsers();
            }
        });

        // ////////////////////////////////////////////////////////////

        Group privListPanel = new Group(rightPart, SWT.NONE);
        privListPanel.setText(Messages.getString("DlgAdminGroups.Basic_permissions_9")); //$NON-NLS-1$

        listData = new GridData(GridData.FILL_BOTH);
        privListPanel.setLayoutData(listData);

        // So wird beim Permission Auswahlbereich ein Objekt bezueglich
        // der horizontalen Ausdehung bevorzugt
        listPanelLayout = new GridLayout();
        privListPanel.setLayout(listPanelLayout);

        permissionListWrapper = new PermissionListWrapper(privListPanel,
                SWT.BORDER | SWT.V_SCROLL);

        // Same list widget that receives its layout data two lines below; computeSizeOfList uses
        // it after that.
        list = permissionListWrapper.getViewer().getList();

        listData = new GridData(GridData.FILL_BOTH);
        permissionListWrapper.getViewer().getList().setLayoutData(listData);

        computeSizeOfList(list);

        btnEditPermissions = new Button(rightPart, SWT.PUSH);
        btnEditPermissions
                .setText(Messages.getString("DlgAdminGroups.Edit_10")); //$NON-NLS-1$
        gridData = new GridData();
        gridData.horizontalAlignment = SWT.FILL;
        btnEditPermissions.setLayoutData(new GridData(
                SWT.CENTER | GridData.VERTICAL_ALIGN_END, SWT.DEFAULT, false, false));
        btnEditPermissions.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent arg0) {
                editPermissions();
            }
        });

        // ////////////////////////////////////////////////////////////
    }

    /**
     * Gives an empty list the minimum height of three rows: it adds three blank items, takes the
     * preferred height, stores it as the GridData heightHint, and then removes all items. The list
     * must already have GridData as its layout data. Because of removeAll, it must only be used
     * while the list holds no real entries.
     */
    private static void computeSizeOfList(List list) {
        // fill the list with three empty rows to compute a minimal height
        for (int i = 0; i < 3; i++) {
            list.add("");
        }

        int heigth = list.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;

        GridData gridData = (GridData) list.getLayoutData();
        gridData.heightHint = heigth;

        list.removeAll();
    }

    /**
     * The title is set here because the title area exists by the time the button bar is built.
     */
    protected void createButtonsForButtonBar(Composite parent) {
        setTitle(Messages.getString("DlgAdminGroups.Group_Administration_Dialog_11")); //$NON-NLS-1$

        if (selectGroup) {
            createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
            createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL,
                    false);
        } else {
            btnClose = createButton(parent, IDialogConstants.CLOSE_ID,
                    IDialogConstants.CLOSE_LABEL, false);
            // Pressing Enter in the dialog triggers Close.
            getShell().setDefaultButton(btnClose);
        }
    }

    /**
     * OK and Close keep selectedGroup for getSelectedGroup; Cancel clears it first. Any other ID
     * is ignored, so the dialog stays open.
     */
    @Override
    public void buttonPressed(int buttonId) {
        switch (buttonId) {
        case IDialogConstants.OK_ID:
        case IDialogConstants.CLOSE_ID:
            close();
            break;
        case IDialogConstants.CANCEL_ID:
            selectedGroup = null;
            close();
            break;
        default:
            break;
        }
    }

    /**
     * Construct this dialogue by this controller.
     * 
     * @param controller
     *            this controller will keeping in touch with the main
     *            application.
     */
    public void construct(CtrlAdminGroups controller) {
        this.ctrl = controller;

        // When the drop list offers exactly one server, it is chosen automatically and the chooser
        // is locked.
        if (serverCombo.size() == 1) {
            serverCombo.select(0);
            serverCombo.setEnabled(false);
        }

    }

    /**
     * Use this method to set groups, and the like. Afterwards you want to use
     * <code>show()</code>
     * 
     * @param serverIdentifier
     * @param groupList
     * @param adminForGroups
     * @param permissionModel
     */
    public void construct(String serverIdentifier, GroupListModel groupList,
            boolean adminForGroups, PermissionListModel permissionModel) {
        this.groupListModel = groupList;
        groupListWrapper.getViewer().setInput(groupListModel);
        this.isUserAdmin = adminForGroups;
        this.permissionListModel = permissionModel;
        this.serverID = serverIdentifier;

        refreshDialog();
    }

    public void show() {
        // Opens the dialog built in the constructor.
        open();
    }

    public GroupWithUsers getSelectedGroup() {
        return selectedGroup;
    }

    /**
     * Eventhandler that trigges each typed char in the find field
     */
    private void fldFindKeyTyped() {
        // The text is lowercased and prefixed with an asterisk, so typing "Adm" sets the filter
        // "*adm".
        groupListWrapper.setFilter("*" + fldFind.getText().toLowerCase()); //$NON-NLS-1$
        groupListWrapper.setSelectionOnSingleDisplayedElement();
    }

    /**
     * The first selected item is cast to GroupWithUsers, so the group list input must hold only
     * that type; with nothing selected the right pane is cleared.
     */
    public void selectionChanged(SelectionChangedEvent event) {
        selectedGroup = (GroupWithUsers) groupListWrapper
                .getFirstSelectedGroup();
        updateDialog();
    }

    /**
     * Shows the details, users and permissions of the selected group, or
     * clears them if no group is selected.
     */
    private void updateDialog() {
        // first the group related lists
        if (selectedGroup != null) {
            groupDetails.setFields(selectedGroup);

            // Permissions come from the shared permission model by group name, not from the group
            // object.
            java.util.List<EOPermission> permissions = permissionListModel
                    .getPermissionsOfGroup(selectedGroup.getGroupName());
            permissionListWrapper.setPermissions(permissions);

            java.util.List<User> users = selectedGroup.getUsers();
            userListModel.setUsers(users);
            // Setting the same model again makes the viewer reread its now replaced user list.
            userListWrapper.getViewer().setInput(userListModel);

            refreshDialog();
        } else {
            groupDetails.clearFields();
            permissionListWrapper.setPermissions(new ArrayList<EOPermission>());
            java.util.List<User> users = new ArrayList<User>();
            userListModel.setUsers(users);
            userListWrapper.getViewer().setInput(userListModel);

            refreshDialog();
        }
    }

    /**
     * Works out the enabled states from serverID, ctrl, isUserAdmin and selectedGroup. For
     * example, an admin with a selected super group in a read-only realm gets only Edit
     * Permissions enabled. Add, Edit, Edit Users and Delete also need a writable realm, and Delete
     * also needs an ordinary group.
     */
    private void refreshDialog() {
        if (serverID != null) {
            // The short-circuit keeps a null controller from being called and counts it as not
            // writable.
            boolean isUserRealmWritable = ctrl != null && ctrl.isUserRealmWritable();
            btnAddGroup.setEnabled(isUserAdmin && isUserRealmWritable);

            if (selectedGroup != null) {
                boolean ordinaryGroup = !selectedGroup.isSuperGroup();

                btnEditGroupData.setEnabled(isUserAdmin && isUserRealmWritable);
                btnEditUsers.setEnabled(isUserAdmin && isUserRealmWritable);
                // Hier kein && !isUserRealmReadOnly() haengen weil Permissions
                // von der Fachseite
                // den Gruppen zugeordnet werden und nicht im User-Realm
                // geaendert werden
                btnEditPermissions.setEnabled(isUserAdmin);
                btnDeleteGroup.setEnabled(isUserAdmin && ordinaryGroup
                        && isUserRealmWritable);
            } else {
                btnEditGroupData.setEnabled(false);
                btnEditUsers.setEnabled(false);
                btnEditPermissions.setEnabled(false);
                btnDeleteGroup.setEnabled(false);
            }

            // With a server known, the lists and the find field are always enabled, whatever the
            // selection.
            groupListWrapper.getViewer().getList().setEnabled(true);
            permissionListWrapper.getViewer().getList().setEnabled(true);
            userListWrapper.getViewer().getList().setEnabled(true);

            fldFind.setEnabled(true);
        } else {
            btnAddGroup.setEnabled(false);
            btnEditGroupData.setEnabled(false);
            btnEditUsers.setEnabled(false);
            btnEditPermissions.setEnabled(false);
            btnDeleteGroup.setEnabled(false);

            groupListWrapper.getViewer().getList().setEnabled(false);
            permissionListWrapper.getViewer().getList().setEnabled(false);
            userListWrapper.getViewer().getList().setEnabled(false);

            fldFind.setEnabled(false);
        }
    }

    /**
     * The controller returns the new group, or null when nothing was added; either way the group
     * viewer is reloaded from groupListModel.
     */
    private void addGroup() {
        UserGroup newGroup = null;
        newGroup = ctrl.doAddGroup();

        groupListWrapper.getViewer().setInput(groupListModel);

        if (newGroup != null) {
            // The new group is selected in the list by its displayed text. Selecting an SWT List
            // item through code fires no selection event, so selectedGroup is set by hand on the
            // next line.
            groupListWrapper.getViewer().getList().setSelection(
                    new String[] { groupListWrapper.getText(newGroup) });
            this.selectedGroup = (GroupWithUsers) newGroup;

            updateDialog();
        } else {
            // No Group selected
            groupDetails.clearFields();
            selectedGroup = null;
            updateDialog();
        }
    }

    private void deleteSelectedGroup() {
        // Super groups are never deleted, even if the Delete button were enabled.
        if (selectedGroup != null && !selectedGroup.isSuperGroup()) {

            ctrl.doDeleteGroup(selectedGroup);
        }
        // The selection is cleared whether or not a delete took place, and refresh rereads the
        // list for the current input.
        selectedGroup = null;
        groupListWrapper.getViewer().refresh();
        updateDialog();
    }

    /**
     * edits the group content and settings
     */
    private void editGroup() {
        // Same flow as addGroup: the controller returns the edited group or null, the list is
        // reloaded, and the edited group is selected again by its text.
        UserGroup editedGroup = ctrl.doEditGroupData(selectedGroup);

        groupListWrapper.getViewer().setInput(groupListModel);

        if (editedGroup != null) {
            groupListWrapper.getViewer().getList().setSelection(
                    new String[] { groupListWrapper.getText(editedGroup) });
            selectedGroup = (GroupWithUsers) editedGroup;

            updateDialog();
        } else {
            // No Group selected
            groupDetails.clearFields();
            selectedGroup = null;
            updateDialog();
        }
    }

    /**
     * Reachable only through Edit Users, which refreshDialog enables only with a group selected.
     * It reloads the user list from that group after the controller changes it, and leaves button
     * states as they are.
     */
    private void editUsers() {
        ctrl.doAssignUsers(selectedGroup);

        userListModel.setUsers(selectedGroup.getUsers());
        userListWrapper.getViewer().setInput(userListModel);
    }

    /**
     * Called by the server drop list when a server is picked; the checked exceptions from the
     * controller go back to that drop list.
     */
    public void serverSelected(ServerConnection serverConnection)
            throws ServerNotAvailableException, EXServerException,
            LoginCanceledException, UnknownServerException {
        ctrl.setServer(serverConnection);
    }

    private void editPermissions() {
        ctrl.doAssignPermissions(selectedGroup);

        // updateDialog reads the permission model again, so the permissions list shows what the
        // controller just assigned.
        updateDialog();
    }
}
