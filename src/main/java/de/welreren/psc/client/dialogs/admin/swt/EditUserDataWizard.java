package de.welreren.psc.client.dialogs.admin.swt;

import de.welreren.psc.client.dialogs.admin.EditUserDataWizardIF;
import de.welreren.psc.client.model.User;

import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;

/**
 * A wizard to edit the data of a user.
 */
public class EditUserDataWizard extends Wizard implements EditUserDataWizardIF {

	private WizardDialog dialog;
	private UserWizardUserDataPage userDataPage;

	private static final String USER_DATA_PAGE_ID = "userdata";

	// Returned value
	private User userData = null;

	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.Wizard#addPages()
	 */
	public void addPages() {
		this.setWindowTitle(Messages.getString("EditUserDataWizard.Insert_new_user_2")); //$NON-NLS-1$
		userDataPage =  new UserWizardUserDataPage(USER_DATA_PAGE_ID);
		addPage(userDataPage);
		// construct may come before or after addPages. Both paths set the title and user.
		if (userData != null) {
			userDataPage.setTitle(Messages.getString("EditUserDataWizard.Edit_data_of__3") + userData.getDisplayName()); //$NON-NLS-1$
			userDataPage.setUser(userData);
		}
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.Wizard#performFinish()
	 */
	public boolean performFinish() {
		// The page input is written into the User passed to construct, so getResult returns that
		// same object.
		userDataPage.fillIn(userData);
		return true;
	}

	public void setDialog(WizardDialog d) {
		this.dialog = d;
	}

	/**
	 * Sets the user to edit and preloads the page with it.
	 * 
	 * @param user
	 *            the content for the wizard
	 */
	public void construct(User user) {
		this.userData = user;
		// The page exists only once addPages has run.
		if (userDataPage != null) {
			userDataPage.setTitle(Messages.getString("EditUserDataWizard.Edit_data_of__4") + userData.getDisplayName()); //$NON-NLS-1$
			userDataPage.setUser(userData);
		}
	}

	/**
	 * Invoke the wizard.
	 */
	public void invokeWizard() {
		// This needs setDialog first. open() returns only after the wizard closes.
		this.dialog.open();
		return;
	}

	/**
	 * Retrieve the result of the input made.
	 * 
	 * @return the user data
	 */
	public User getResult() {
		return userData;
	}

}
