/*
 * Collects a new user's user name, display name, email and description through a UIPnlUserData
 * panel and checks them again on every text edit. The page registers itself as the panel's modify
 * listener; modifyText runs the checks and marks the page complete only when all of them pass,
 * which in turn decides whether Next is enabled. The wizard may supply restricted user names and a
 * starting User either before or after createControl, and setUser forwards to the panel once it
 * exists. fillIn later copies the panel's values into a User supplied by the caller.
 */
package de.welreren.psc.client.dialogs.admin.swt;

import de.welreren.psc.client.model.User;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class UserWizardUserDataPage extends WizardPage implements ModifyListener
{
	private UIPnlUserData dataPanel;
	private String[] userNames;
	private User user;

	public UserWizardUserDataPage(String pageName)
	{
		super(pageName);
	}

	// implements abstract WizardPage.createControl
	public void createControl(Composite parent)
	{
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		composite.setLayout(layout);
		GridData data = new GridData();
		data.horizontalAlignment = GridData.FILL;
		data.verticalAlignment = GridData.FILL;
		composite.setLayoutData(data);
		dataPanel = new UIPnlUserData(composite, true);
		dataPanel.setLayoutData(new GridData(GridData.FILL_BOTH));
		dataPanel.setModifyListener(this);
		// A user set before the control existed could not reach the panel in setUser, so it is
		// applied here.
		if(user != null)
			dataPanel.setUser(user);
		setTitle(Messages.getString("UserWizardUserDataPage.User_Data_1")); //$NON-NLS-1$
		setDescription(Messages.getString("UserWizardUserDataPage.Please_enter_data_describing_the_new_user._2")); //$NON-NLS-1$
		// Starts incomplete; only a successful modifyText run sets it complete, so Next stays
		// disabled until an edit passes every check.
		setPageComplete(false);

		setControl(composite);
	}

	/**
	 * Overriding drops WizardPage's default check that a next page exists, so Next depends on
	 * completeness alone.
	 */
	public boolean canFlipToNextPage()
	{
		return isPageComplete();
	}

	protected void setUserNames(String[] userNames)
	{
		this.userNames = userNames;
	}

	protected void setUser(User user)
	{
		this.user = user;
		// Before createControl the panel is null; the value is kept in the user field and applied
		// when the panel is built.
		if(dataPanel != null)
			dataPanel.setUser(user);
	}

	/**
	 * The first failing check wins, in this order: duplicate name, empty user name, a single
	 * quote, empty display name, display name over 63 characters, user name over 63, email over
	 * 255. For example, a valid user name with a 64-character display name reports only the
	 * display name as too long. A duplicate is shown through the error message, the rest through
	 * setMessage at ERROR level.
	 */
	public void modifyText(ModifyEvent evt)
	{
		// check if user name duplicates any of the restricted user names
		if(updateDuplicateUserWarning())
			setPageComplete(false);
		// check if user name field is filled
		else
			if(dataPanel.getUserName().length() == 0)
			{
				setMessage(Messages.getString("UserWizardUserDataPage.Please_enter_a_unique_user_name._3"), WizardPage.ERROR); //$NON-NLS-1$
				setPageComplete(false);
			}
			else
				if(dataPanel.getUserName().indexOf('\'') != -1)
				{
					setMessage(Messages.getString("UserWizardUserDataPage.Do_not_use_single_quotes_in_user_name._3"), WizardPage.ERROR); //$NON-NLS-1$
					setPageComplete(false);
				}
				else
					if(dataPanel.getDisplayName().length() == 0)
					{
						setMessage(Messages.getString("UserWizardUserDataPage.Please_enter_a_display_name_for_the_user._4"), WizardPage.ERROR); //$NON-NLS-1$
						setPageComplete(false);
					}
					else
						if(dataPanel.getDisplayName().length() > 63)
						{
							setMessage(Messages.getString("UserWizardUserDataPage.display_name_too_long"), WizardPage.ERROR); //$NON-NLS-1$
							setPageComplete(false);
						}
						else
							if(dataPanel.getUserName().length() > 63)
							{
								setMessage(Messages.getString("UserWizardUserDataPage.user_name_too_long"), WizardPage.ERROR); //$NON-NLS-1$
								setPageComplete(false);
							}
							else
								if(dataPanel.getEmail().length() > 255)
								{
									setMessage(Messages.getString("UserWizardUserDataPage.email_too_long"), WizardPage.ERROR); //$NON-NLS-1$
									setPageComplete(false);
								}
								else
								{
									// Reached only when every check passes; clears the last
									// message.
									setMessage(""); //$NON-NLS-1$
									setPageComplete(true);
								}
	}

	/**
	 * Returns true when the typed user name equals any restricted name exactly, because compareTo
	 * is case-sensitive, and sets or clears the page's error message to match. With no names
	 * supplied it returns false and leaves the error message as it was.
	 */
	private boolean updateDuplicateUserWarning()
	{
		boolean duplicate = false;
		if(userNames != null)
		{
			String userName = dataPanel.getUserName();
			for(String element : userNames)
				if(element.compareTo(userName) == 0)
				{
					duplicate = true;
					setErrorMessage(Messages.getString("UserWizardUserDataPage.This_user_name_is_already_in_use_5")); //$NON-NLS-1$
				}
			if(!duplicate)
				setErrorMessage(null);
		}
		return duplicate;
	}

	/**
	 * Overwrites four fields of the given user from the panel; the panel must exist, so
	 * createControl has to have run.
	 */
	protected void fillIn(User user)
	{
		user.setUserName(dataPanel.getUserName());
		user.setDisplayName(dataPanel.getDisplayName());
		user.setEmail(dataPanel.getEmail());
		user.setDescription(dataPanel.getDescription());
	}
}
