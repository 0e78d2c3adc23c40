/*
 * Builds a titled Group with masked fields for a new password and its confirmation, optionally
 * preceded by an old-password field, plus a hint label spanning both columns. The
 * showOldPasswordField flag is fixed at construction and decides whether the old-password row
 * exists at all. setModifyListener and getOldPassword check the flag, so they never touch the
 * field when it was not created. Values are returned exactly as typed, and no method here compares
 * or checks them.
 */
package de.welreren.psc.client.dialogs.admin.swt;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/*******************************************************************************************************!
 \class UIPnlUserPassword
 \brief This class implements the panel that is used to change the user password in the
 administration dialog.
 *******************************************************************************************************/

public class UIPnlUserPassword
{

	private final Group panel;

	private Text fldOldPasswd;
	private Text fldNewPasswd1;
	private Text fldNewPasswd2;

	private Label lblLabel1;
	private Label lblLabel2;
	private Label lblLabel3;
	private Label lblComment;

	/**
	 * This width is read only in initComponents, which runs inside the constructor. Changing it
	 * after construction does not resize fields that already exist.
	 */
	public int inputFieldWidth = 150;
	private final boolean showOldPasswordField;

	// -----------------------------------------------------------------------------------------------------
	// Constructor
	// -----------------------------------------------------------------------------------------------------

	/************************************************************************************************
	 * Constructor
	 * 
	 * @param parent
	 *            The parent component.
	 * @param showOldPasswordField
	 *            true, if the old password field shall be shown.
	 ***********************************************************************************************/
	protected UIPnlUserPassword(Composite parent, boolean showOldPasswordField)
	{
		// The flag must be set before initComponents, which reads it to decide whether to build
		// the old-password row.
		this.showOldPasswordField = showOldPasswordField;

		this.panel = new Group(parent, SWT.NONE);
		this.panel.setText(Messages.getString("UIPnlUserPassword.User_Password_1")); //$NON-NLS-1$

		initComponents();

		// pack sizes the Group to its preferred size at once. A later layout of the parent can
		// still change that size.
		this.panel.pack();

	}

	// -----------------------------------------------------------------------------------------------------
	// protected methods
	// -----------------------------------------------------------------------------------------------------

	/**************************************************************************************************
	 * Does nothing; listeners are registered via setModifyListener.
	 * 
	 * @param listener
	 *            The listener.
	 **************************************************************************************************/
	protected void setDocumentListener(ModifyListener listener)
	{
	}

	// -----------------------------------------------------------------------------------------------------
	// Intialisation
	// -----------------------------------------------------------------------------------------------------

	private void initComponents()
	{
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		this.panel.setLayout(layout);

		// definition of the first row
		if (this.showOldPasswordField) {
			// When the flag is false, this label and fldOldPasswd stay null. Any new code that
			// uses them must check the flag first.
			this.lblLabel1 = new Label(this.panel, SWT.NONE);
			this.lblLabel1.setText(Messages.getString("UIPnlUserPassword.Old_password_2")); //$NON-NLS-1$

			this.fldOldPasswd = new Text(this.panel, SWT.BORDER);
			GridData gridData = new GridData();
			gridData.widthHint = this.inputFieldWidth;
			this.fldOldPasswd.setLayoutData(gridData);
			// The echo character only masks what is drawn. getText still returns the real
			// characters.
			this.fldOldPasswd.setEchoChar('*');
		}

		// definition of the second row
		this.lblLabel2 = new Label(this.panel, SWT.NONE);
		this.lblLabel2.setText(Messages.getString("UIPnlUserPassword.New_password_3")); //$NON-NLS-1$

		this.fldNewPasswd1 = new Text(this.panel, SWT.BORDER);
		// Each field gets its own GridData, because SWT layout data objects should not be shared
		// between controls.
		GridData gridData = new GridData();
		gridData.widthHint = this.inputFieldWidth;
		this.fldNewPasswd1.setLayoutData(gridData);
		this.fldNewPasswd1.setEchoChar('*');

		// definition of the third row
		this.lblLabel3 = new Label(this.panel, SWT.NONE);
		this.lblLabel3.setText(Messages.getString("UIPnlUserPassword.Confirm_password_4")); //$NON-NLS-1$

		this.fldNewPasswd2 = new Text(this.panel, SWT.BORDER);
		gridData = new GridData();
		gridData.widthHint = this.inputFieldWidth;
		this.fldNewPasswd2.setLayoutData(gridData);
		this.fldNewPasswd2.setEchoChar('*');

		// definition of the comment text field
		this.lblComment = new Label(this.panel, SWT.NONE);
		// A horizontal span of 2 puts the hint label on a row of its own below the fields, filling
		// both columns.
		this.lblComment.setText(Messages
				.getString("UIPnlUserPassword.Password_must_be_shorter_than_32_characters_5")); //$NON-NLS-1$
		gridData = new GridData();
		gridData.horizontalSpan = 2;
		this.lblComment.setLayoutData(gridData);
	}

	/***************************************************************************************************
	 * Sets the modify listener.
	 * 
	 * @param listener
	 *            The listener.
	 **************************************************************************************************/
	protected void setModifyListener(ModifyListener listener)
	{
		if (listener != null) {
			// Without this check, the listener would be added to a null field when the
			// old-password row was not built.
			if (this.showOldPasswordField) {
				this.fldOldPasswd.addModifyListener(listener);
			}
			this.fldNewPasswd1.addModifyListener(listener);
			this.fldNewPasswd2.addModifyListener(listener);
		}
	}

	// -----------------------------------------------------------------------------------------------------
	// Getters
	// -----------------------------------------------------------------------------------------------------

	protected String getOldPassword()
	{
		String oldPassword;

		// null, not an empty string, marks the case where no old-password field was shown. An
		// empty string means the field was shown but left blank.
		if (this.showOldPasswordField) {
			oldPassword = this.fldOldPasswd.getText();
		}
		else {
			oldPassword = null;
		}

		return oldPassword;
	}

	protected String getPassword()
	{
		return this.fldNewPasswd1.getText();
	}

	protected String getPasswordConfirm()
	{
		return this.fldNewPasswd2.getText();
	}

	// -----------------------------------------------------------------------------------------------------
	// Helper methods
	// -----------------------------------------------------------------------------------------------------

	public void setLayoutData(GridData gd)
	{
		this.panel.setLayoutData(gd);
	}
}
