/*
 * Asks for a new user's password twice through a UIPnlUserPassword panel and counts the page
 * complete only when both entries are non-empty and equal. The page listens to the panel's edits,
 * each edit reruns modifyText, and fillIn later appends the accepted password to the caller's
 * StringBuffer.
 */
package de.welreren.psc.client.dialogs.admin.swt;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class UserWizardUserPasswdPage extends WizardPage implements ModifyListener
{
	private UIPnlUserPassword panelPassword;

	public UserWizardUserPasswdPage(String pageName)
	{
		super(pageName);
	}

	@Override
	public void createControl(Composite parent)
	{
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout());
		composite.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL
		 | GridData.VERTICAL_ALIGN_FILL));
		panelPassword = new UIPnlUserPassword(composite, false);
		panelPassword.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL
		 | GridData.GRAB_VERTICAL | GridData.HORIZONTAL_ALIGN_CENTER
		 | GridData.VERTICAL_ALIGN_CENTER));
		panelPassword.setModifyListener(this);
		setTitle(Messages.getString("UserWizardUserPasswdPage.User_Password_1")); //$NON-NLS-1$
		setDescription(Messages.getString("UserWizardUserPasswdPage.Please_enter_the_password_for_the_new_user._2")); //$NON-NLS-1$
		// Incomplete until a matching pair has been typed, so Next starts disabled.
		setPageComplete(false);
		setControl(composite);
	}

	/**
	 * Next is allowed exactly when the page is complete, whether or not a following page exists.
	 */
	public boolean canFlipToNextPage()
	{
		return isPageComplete();
	}

	/**
	 * Missing entries are treated as prompts rather than errors: the error message is cleared and
	 * a plain message is shown. Only two non-empty entries that differ raise an error. Null and
	 * empty text are handled the same way.
	 */
	public void modifyText(ModifyEvent evt)
	{
		if((panelPassword.getPassword() == null)
		 || (panelPassword.getPassword().length() == 0))
		{
			setErrorMessage(null);
			setMessage(Messages.getString("UserWizardUserPasswdPage.Please_enter_a_user_password._3")); //$NON-NLS-1$
			setPageComplete(false);
		}
		else if ((panelPassword.getPasswordConfirm() == null)
		 || (panelPassword.getPasswordConfirm().length() == 0)) {
  			setErrorMessage(null);
	  		setMessage(Messages.getString("UserWizardUserPasswdPage.Please_confirm_the_password._4")); //$NON-NLS-1$
		  	setPageComplete(false);
		}
		else if (!(panelPassword.getPassword().equals(panelPassword.getPasswordConfirm())))
		{
			setErrorMessage(Messages.getString("UserWizardUserPasswdPage.The_entered_passwords_are_not_identical_6")); //$NON-NLS-1$
			setPageComplete(false);
		} else
		{
			setErrorMessage(null);
			setMessage(Messages.getString("UserWizardUserPasswdPage.You_have_successfully_entered_the_password._5")); //$NON-NLS-1$
			setPageComplete(true);
		}
	}

	/**
	 * Appends rather than replaces, so the buffer should start empty; completeness is not checked
	 * here.
	 */
	protected void fillIn(StringBuffer password)
	{
		password.append(panelPassword.getPassword());
	}
}
