package de.welreren.psc.client.dialogs.admin.swt;

import de.welreren.psc.client.dialogs.admin.EditGroupDataWizardIF;
import de.welreren.psc.client.model.UserGroup;

import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;

/**
 * Wizard that edits one UserGroup. performFinish writes the page input into that same object,
 * which getResult then returns.
 */
public class EditGroupDataWizard extends Wizard implements EditGroupDataWizardIF {

	private WizardDialog dialog;
	private GroupWizardGroupDataPage groupDataPage;

	private static final String GROUP_DATA_PAGE_ID = "groupdata";

	// Returned value
	private UserGroup groupData = null;

	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.Wizard#addPages()
	 */
	public void addPages() {
		this.setWindowTitle(Messages.getString("EditGroupDataWizard.Insert_new_group_2")); //$NON-NLS-1$
		groupDataPage =  new GroupWizardGroupDataPage(GROUP_DATA_PAGE_ID);
		addPage(groupDataPage);
		// construct may run before or after addPages. Both paths preload the page.
		if (groupData != null) {
			groupDataPage.setTitle(Messages.getString("EditGroupDataWizard.Edit_data_of__3") + groupData.getDisplayName()); //$NON-NLS-1$
			groupDataPage.setGroup(groupData);
		}
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.Wizard#performFinish()
	 */
	public boolean performFinish() {
		// construct must have been called first, otherwise there is no group to fill.
		groupDataPage.fillIn(groupData);
		return true;
	}

	public void setDialog(WizardDialog d) {
		this.dialog = d;
	}

	/**
	 * Sets the group to edit and preloads the page with it.
	 * 
	 * @param group
	 *            the content for the wizard
	 */
	public void construct(UserGroup group) {
		this.groupData = group;
		if (groupDataPage != null) {
			groupDataPage.setTitle(Messages.getString("EditGroupDataWizard.Edit_data_of__4") + groupData.getDisplayName()); //$NON-NLS-1$
			groupDataPage.setGroup(groupData);
		}
	}

	/**
	 * Invoke the wizard.
	 */
	public void invokeWizard() {
		// setDialog must be called before this. The call blocks until the dialog closes.
		this.dialog.open();
		return;
	}

	/**
	 * Retrieve the result of the input made.
	 * 
	 * @return the group data
	 */
	public UserGroup getResult() {
		return groupData;
	}

}
