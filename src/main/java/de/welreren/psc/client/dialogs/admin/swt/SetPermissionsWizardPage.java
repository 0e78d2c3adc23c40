/*
 * Lists every permission template as a checkable table row, ticked when the owner already holds a
 * permission with equal rights, and turns the final ticks into two change lists. construct
 * supplies the templates, the current permissions and the owner. fillTable is called from both
 * construct and createControl but only does its work once the table widget exists.
 * analyzePermissions, called on Finish, compares each row with the current permissions. It builds
 * new permission objects to add and collects existing ones to delete.
 */
package de.welreren.psc.client.dialogs.admin.swt;

import com.velrevia.lib.UUIDGenerator;

import de.welreren.psc.shared.PSCPermissionConstants;
import de.welreren.psc.shared.message.EOPermission;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class SetPermissionsWizardPage extends WizardPage {
    /**
     * Kept in table order: row i of permissionTable stands for element i, and analyzePermissions
     * relies on that.
     */
    private java.util.List permissionTemplates;

    /**
     * The owner's existing permission objects; deletions are taken from this list itself, so the
     * deleted entries are the owner's own objects, not templates.
     */
    private java.util.List currentPermissions;

    /**
     * Created by analyzePermissions; null until it has run.
     */
    private java.util.List addedPermissions;

    private java.util.List deletedPermissions;

    private Table permissionTable;

    /**
     * Shared by every page instance; it gives each newly built permission its own UID.
     */
    private static UUIDGenerator uidGenerator = new UUIDGenerator();

    // informations for the owner of the permissions
    private String ownerID;

    /**
     * Copied unchanged, together with ownerID, into each permission built by addPermission.
     */
    private int ownerType;

    public SetPermissionsWizardPage(String pageName) {
        super(pageName);
    }

    public void construct(java.util.List permissionTemplates,
                          java.util.List currentPermissions, String ownerID,
                          int ownerType) {
        this.permissionTemplates = permissionTemplates;
        this.currentPermissions = currentPermissions;
        this.ownerID = ownerID;
        this.ownerType = ownerType;

        fillTable();
    }

    /**
     * This overload leaves ownerID and ownerType as they were, so setOwner must supply them before
     * analyzePermissions builds new permissions.
     */
    public void construct(java.util.List permissionTemplates,
                          java.util.List currentPermissions) {
        this.permissionTemplates = permissionTemplates;
        this.currentPermissions = currentPermissions;

        fillTable();
    }

    public void setOwner(String ownerID, int ownerType) {
        this.ownerID = ownerID;
        this.ownerType = ownerType;
    }

    public void createControl(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout());

        GridData gridData;

        gridData = new GridData();
        gridData.horizontalAlignment = SWT.FILL;
        gridData.verticalAlignment = SWT.FILL;
        composite.setLayoutData(gridData);

        // SWT.CHECK gives each row a check box, whose state analyzePermissions reads back.
        this.permissionTable = new Table(composite, SWT.CHECK);
        this.permissionTable.setLayout(new GridLayout());

        gridData = new GridData();
        gridData.grabExcessHorizontalSpace = true;
        gridData.horizontalAlignment = SWT.FILL;
        gridData.grabExcessVerticalSpace = true;
        gridData.verticalAlignment = SWT.FILL;
        this.permissionTable.setLayoutData(gridData);

        TableColumn column;

        column = new TableColumn(this.permissionTable, SWT.NONE);
        column.setText(Messages.getString("SetPermissionsWizardPage.Permission_1")); //$NON-NLS-1$
        column.setWidth(200);

        // The page counts as complete from the start, so Finish is enabled without any box being
        // changed.
        setPageComplete(true);
        setControl(composite);

        // The wizards call construct before this control exists, so this call is the one that
        // actually adds the rows.
        fillTable();
    }

    private void fillTable() {
        // Nothing is added until both the data and a live table exist; whichever of construct or
        // createControl runs second does the filling.
        if (this.permissionTemplates == null
            || this.permissionTable == null
            || this.permissionTable.isDisposed()) {
            return;
        }

        for (int i = 0; i < this.permissionTemplates.size(); ++i) {
            EOPermission p = (EOPermission)this.permissionTemplates.get(i);
            TableItem item = new TableItem(this.permissionTable,
                SWT.LEFT);
            item.setText(PSCPermissionConstants.getPermissionName(p));
            // Example: a template that matches a current permission through hasEqualRights starts
            // ticked; if the user unticks it, analyzePermissions lists the matching owned
            // permission for deletion.
            item.setChecked(hasPermission(p));
        }
    }

    /**
     * Both lists are created anew on every call, so a second call reflects only the current ticks
     * and does not add to an earlier result.
     */
    protected void analyzePermissions() {
        this.addedPermissions = new ArrayList();
        this.deletedPermissions = new ArrayList();
        for (int i = 0; i < this.permissionTemplates.size(); ++i) {
            // Row i is read for template i, so the table must hold its rows in template order,
            // which is how fillTable adds them.
            TableItem tableItem = this.permissionTable.getItem(i);
            EOPermission template = (EOPermission)this.permissionTemplates.get(i);
            if (tableItem.getChecked()) { // the owner is supposed to have the permission
                if (!hasPermission(template)) { // And the owner currently does not have
                    // permission
                    addPermission(template); // So add it!
                }
            } else { // Permission is not supposed to be there
                if (hasPermission(template)) { // But the owner has this permission
                    deletePermission(template); // Then delete it!
                }
            }
        }
    }

    /**
     * Linear search using hasEqualRights rather than equals, so a template matches an owned
     * permission with the same rights whatever its UID or owner; an empty list gives false.
     */
    private boolean hasPermission(EOPermission p) {
        boolean hasPermission = false;

        for (int i = 0; i < this.currentPermissions.size(); ++i) {
            EOPermission ownedPermission = (EOPermission)this.currentPermissions
                .get(i);

            if (p.hasEqualRights(ownedPermission)) {
                hasPermission = true;
                break;
            }
        }
        return hasPermission;
    }

    private void addPermission(EOPermission templatePermission) {
        // Builds a new permission from the template's operand, operation and subset fields, with a
        // fresh UID and this page's owner; the template itself is left unchanged.
        EOPermission newPermission = new EOPermission();
        newPermission.setPermissionUID(uidGenerator.getUUID());
        newPermission.setOperandType(templatePermission.getOperandType());
        newPermission.setOperandUID(templatePermission.getOperandUID());
        newPermission.setOperation(templatePermission.getOperation());
        newPermission.setOwnerID(this.ownerID);
        newPermission.setOwnerType(this.ownerType);
        newPermission.setSubSetType(templatePermission.getSubSetType());
        newPermission.setSubSetUID(templatePermission.getSubSetUID());

        this.addedPermissions.add(newPermission);
    }

    private void deletePermission(EOPermission templatePermission) {
        // Every owned permission with equal rights is listed, not just the first, so duplicates
        // the owner holds are all deleted.
        for (int i = 0; i < this.currentPermissions.size(); ++i) {
            EOPermission ownedPermission = (EOPermission)this.currentPermissions
                .get(i);

            if (templatePermission.hasEqualRights(ownedPermission)) {
                this.deletedPermissions.add(ownedPermission);
            }
        }
    }

    public java.util.List getAddedPermissions() {
        return this.addedPermissions;
    }

    public java.util.List getDeletedPermissions() {
        return this.deletedPermissions;
    }
}
