/*
 * Wraps a titled SWT Group with four label and text rows for user name, display name, email and a
 * multi-line description. The dialog reads the entered values through the getters. The owner
 * places the group with setLayoutData and can attach one ModifyListener to all four fields.
 * setUser fills the fields from a User, or clears and disables them for null. A false editable
 * flag in the constructor makes all four fields read-only.
 */
package de.welreren.psc.client.dialogs.admin.swt;

import de.welreren.psc.client.model.User;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/*******************************************************************************************************!
 \class UIPnlUserData
 \brief This class implements the panel that is used to edit the user data (user name, display
 name, email and description) in the user administration dialog.
 *******************************************************************************************************/

public class UIPnlUserData
{
	/**
	 * The Group is the only widget added to the parent. Every label and field is a child of it,
	 * and layout data reaches it through setLayoutData.
	 */
	private final Group panel;

	private Text fldUserName;
	private Text fldDisplayName;
	private Text fldEmail;
	private Text fldDescription;

	private Label lblDescription;
	private Label lblDisplayName;
	private Label lblUserName;
	private Label lblEmail;

	public int inputFieldWidth = 150;

	/***************************************************************************************************
	 * Constructor.
	 * 
	 * @param parent
	 *            The parent component.
	 * @param editable
	 *            true, if the fields shall be editable. false otherwise.
	 **************************************************************************************************/
	protected UIPnlUserData(Composite parent, boolean editable)
	{
		super();

		this.panel = new Group(parent, SWT.NONE);
		this.panel.setText(Messages.getString("UIPnlUserData.User_Details_1")); //$NON-NLS-1$

		initComponents();

		// This must follow initComponents, because the text fields do not exist before it.
		if (!editable) {
			this.fldUserName.setEditable(false);
			this.fldDisplayName.setEditable(false);
			this.fldEmail.setEditable(false);
			this.fldDescription.setEditable(false);
		}
	}

	//-----------------------------------------------------------------------------------------------------
	// protected methods
	//-----------------------------------------------------------------------------------------------------
	/**************************************************************************************************
	 * Set the given user as current user.
	 * 
	 * @param user
	 *            User The user to be set as current user.
	 **************************************************************************************************/
	protected void setUser(User user)
	{
		if (user != null) {
			this.fldUserName.setText(user.getUserName());
			// Once a user is shown, the user name is always read-only, even in an editable panel.
			// The other fields keep the editable state set by the constructor.
			this.fldUserName.setEditable(false);
			// Enabling here undoes the disabling from an earlier setUser(null).
			this.fldUserName.setEnabled(true);
			this.fldDisplayName.setText(user.getDisplayName());
			this.fldDisplayName.setEnabled(true);
			this.fldEmail.setText(user.getEMail());
			this.fldEmail.setEnabled(true);
			this.fldDescription.setText(user.getDescription());
			this.fldDescription.setEnabled(true);
		}
		else {
			// With null, the text is cleared and the field is disabled. The editable state is left
			// as it was.
			this.fldUserName.setText(""); //$NON-NLS-1$
			this.fldUserName.setEnabled(false);
			this.fldDisplayName.setText(""); //$NON-NLS-1$
			this.fldDisplayName.setEnabled(false);
			this.fldEmail.setText(""); //$NON-NLS-1$
			this.fldEmail.setEnabled(false);
			this.fldDescription.setText(""); //$NON-NLS-1$
			this.fldDescription.setEnabled(false);
		}
	}

	/***************************************************************************************************
	 * Sets the modify listener.
	 * 
	 * @param listener
	 *            The listener.
	 **************************************************************************************************/
	protected void setModifyListener(ModifyListener listener)
	{
		// A null listener is ignored. SWT also fires modify events when setText runs, so setUser
		// and clearFields notify the listener too.
		if (listener != null) {
			this.fldUserName.addModifyListener(listener);
			this.fldDisplayName.addModifyListener(listener);
			this.fldEmail.addModifyListener(listener);
			this.fldDescription.addModifyListener(listener);
		}
	}

	private void initComponents()
	{
		GridLayout layout = new GridLayout();
		// Two columns give each row a label on the left and its field on the right, paired in
		// creation order.
		layout.numColumns = 2;
		this.panel.setLayout(layout);

		// first row
		this.lblUserName = new Label(this.panel, SWT.NONE);
		this.lblUserName.setLayoutData(new GridData());
		this.lblUserName.setText(Messages.getString("UIPnlUserData.User_name_2")); //$NON-NLS-1$

		// FILL_HORIZONTAL stretches the field across its column, so all fields line up to the
		// widest one.
		this.fldUserName = new Text(this.panel, SWT.BORDER);
		this
				.fldUserName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// second row
		this.lblDisplayName = new Label(this.panel, SWT.NONE);
		this.lblDisplayName.setLayoutData(new GridData());
		this.lblDisplayName.setText(Messages.getString("UIPnlUserData.Display_name_3")); //$NON-NLS-1$

		this.fldDisplayName = new Text(this.panel, SWT.BORDER);
		this.fldDisplayName.setLayoutData(new GridData(
				GridData.FILL_HORIZONTAL));

		// third row
		this.lblEmail = new Label(this.panel, SWT.NONE);
		this.lblEmail.setLayoutData(new GridData());
		this.lblEmail.setText(Messages.getString("UIPnlUserData.Email_4")); //$NON-NLS-1$

		this.fldEmail = new Text(this.panel, SWT.BORDER);
		this.fldEmail.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// fourth row
		this.lblDescription = new Label(this.panel, SWT.NONE);
		this.lblDescription.setLayoutData(new GridData());
		this.lblDescription.setText(Messages.getString("UIPnlUserData.Description_5")); //$NON-NLS-1$

		this.fldDescription = new Text(this.panel, SWT.WRAP | SWT.V_SCROLL | SWT.MULTI | SWT.BORDER);
		// four line breaks give the text field a height of five lines
		this.fldDescription.setText("\n\n\n\n"); //$NON-NLS-1$
		GridData gridData = new GridData((GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL));
		this.fldDescription.setLayoutData(gridData);
		// computeSize measures the field while it holds the placeholder lines. That height becomes
		// the fixed height hint, and the text is then cleared so the field opens empty but keeps
		// its five-line height.
		int height = this.fldDescription.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
		gridData.heightHint = height;
		this.fldDescription.setText(""); //$NON-NLS-1$
	}

	protected void setFields(User user)
	{
		// setFields only passes the user on to setUser, so null clears and disables the fields
		// here as well.
		this.setUser(user);
	}

	/**
	 * Unlike setUser(null), this only empties the text. The enabled and editable states stay as
	 * they are.
	 */
	protected void clearFields()
	{
		this.fldUserName.setText(""); //$NON-NLS-1$
		this.fldDisplayName.setText(""); //$NON-NLS-1$
		this.fldEmail.setText(""); //$NON-NLS-1$
		this.fldDescription.setText(""); //$NON-NLS-1$
	}

	protected String getUserName()
	{
		// Only the user name is trimmed, so " bob " is returned as "bob". The other getters return
		// the text exactly as typed.
		return this.fldUserName.getText().trim();
	}

	protected String getDisplayName()
	{
		return this.fldDisplayName.getText();
	}

	protected String getEmail()
	{
		return this.fldEmail.getText();
	}

	protected String getDescription()
	{
		return this.fldDescription.getText();
	}

	public void setLayoutData(GridData gd)
	{
		this.panel.setLayoutData(gd);
	}
}
