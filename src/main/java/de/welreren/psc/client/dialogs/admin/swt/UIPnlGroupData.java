/*
 * Lays out a titled box of labelled text fields for a group's name, display name and description,
 * and lets the caller fill, clear and read them. The constructor builds the widgets in a
 * two-column grid and can make all three fields read-only. setGroup and setFields copy a UserGroup
 * into the fields, and the getters return whatever text the fields currently hold. A listener
 * passed to setModifyListener is registered on all three fields, so it hears edits in any of them.
 */
package de.welreren.psc.client.dialogs.admin.swt;

import de.welreren.psc.client.model.UserGroup;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class UIPnlGroupData {

    /**
     * The outer box; this class is not a widget itself, so callers position it through
     * setLayoutData.
     */
    private final Group panel;
    //panel components
    private Text fldGroupName;
    private Text fldDisplayName;
    private Text fldDescription;

    private Label lblDescription;
    private Label lblDisplayName;
    private Label lblGroupName;

    protected UIPnlGroupData(Composite parent, boolean editable) {
        panel = new Group(parent, SWT.NONE);
        panel.setText(Messages.getString("UIPnlGroupData.Group_Details_1")); //$NON-NLS-1$
        initComponents();
        // Read-only mode turns off editing on all three fields, and nothing later in this class
        // turns it back on.
        if (!editable) {
            fldGroupName.setEditable(false);
            fldDisplayName.setEditable(false);
            fldDescription.setEditable(false);
        }
    }

    protected void setGroup(UserGroup group) {
        fldGroupName.setText(group.getGroupName());
        // Loading an existing group locks the name field even in an editable panel, while display
        // name and description keep the state the constructor gave them; setFields does not touch
        // the editable state.
        fldGroupName.setEditable(false);
        fldDisplayName.setText(group.getDisplayName());
        fldDescription.setText(group.getDescription());
    }

    protected void setModifyListener(ModifyListener listener) {
        // A null listener is ignored; each call adds one more listener rather than replacing an
        // earlier one.
        if (listener != null) {
            fldGroupName.addModifyListener(listener);
            fldDisplayName.addModifyListener(listener);
            fldDescription.addModifyListener(listener);
        }
    }

    //### Private Methods ######################################################

    private void initComponents() {
        GridLayout gl = new GridLayout();
        // Two columns pair each label with the field created right after it, in creation order.
        gl.numColumns = 2;
        panel.setLayout(gl);
        lblGroupName = new Label(panel, SWT.NONE);
        lblGroupName.setText(Messages.getString("UIPnlGroupData.Group_name_2")); //$NON-NLS-1$
        fldGroupName = new Text(panel, SWT.BORDER);
        fldGroupName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        lblDisplayName = new Label(panel, SWT.NONE);
        lblDisplayName.setText(Messages.getString("UIPnlGroupData.Display_name_3")); //$NON-NLS-1$
        fldDisplayName = new Text(panel, SWT.BORDER);
        fldDisplayName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        lblDescription = new Label(panel, SWT.NONE);
        lblDescription.setText(Messages.getString("UIPnlGroupData.Description_4")); //$NON-NLS-1$
        
        //Create text area to write into with scroller
        fldDescription = new Text(panel, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
        //Make this occupy the full space
        GridData gd = new GridData(GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL);
        fldDescription.setLayoutData(gd);
        
        //Calculate the height for sufficient size to accomodate scroller
        fldDescription.setText("\n\n\n\n");
        // The four line breaks set just before make this measured preferred height span several
        // text lines. It becomes the height hint, so the area keeps that size, with room for its
        // scroll bar, even when empty.
        int height = fldDescription.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
        //Set this as min size to display scroller
        gd.heightHint = height;
        //Start empty!
        fldDescription.setText("");
    }

    protected void setFields(UserGroup group) {
        fldGroupName.setText(group.getGroupName());
        fldDisplayName.setText(group.getDisplayName());
        fldDescription.setText(group.getDescription());
    }

    /**
     * Only the text is emptied; whether each field can be edited stays as it was.
     */
    protected void clearFields() {
        fldGroupName.setText(""); //$NON-NLS-1$
        fldDisplayName.setText(""); //$NON-NLS-1$
        fldDescription.setText(""); //$NON-NLS-1$
    }

    protected String getGroupName() {
        return fldGroupName.getText();
    }

    protected String getDisplayName() {
        return fldDisplayName.getText();
    }

    protected String getDescription() {
        return fldDescription.getText();
    }

	public void setLayoutData(GridData gd) {
		panel.setLayoutData(gd);
	}
}
