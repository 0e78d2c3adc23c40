/*
 * A wizard page for choosing the groups assigned to a user, using a UIPnlSelectGroups panel fed
 * with a proposed and a selected GroupListModel. The lists may be set before or after
 * createControl. setGroupList and setUserAndGroupList hand them to the panel only if it exists,
 * and createControl uses empty lists if none were set. fillIn copies the selected list into the
 * user. The page reports itself complete as soon as its control is created.
 */
package de.welreren.psc.client.dialogs.admin.swt;

import de.welreren.psc.client.model.GroupListModel;
import de.welreren.psc.client.model.UserGroup;
import de.welreren.psc.client.model.UserWithGroups;
import de.welreren.psc.shared.PSCUserAndGroupConstants;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**************************************************************************************************! \class
 UserWizardAssignGroupsPage
 \brief This class implements the page of the User wizard, where groups to be assigned to the user
 can be selected.
 *************************************************************************************************/
public class UserWizardAssignGroupsPage extends WizardPage {
	private UIPnlSelectGroups panelGroups;

	private GroupListModel proposedList;
	private GroupListModel selectedList;

	public UserWizardAssignGroupsPage(String pageName) {
		super(pageName);
	}

	@Override
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);

		composite.setLayout(new GridLayout());
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.verticalAlignment = GridData.FILL;
		composite.setLayoutData(gridData);

		this.panelGroups = new UIPnlSelectGroups(composite, SWT.NONE);
		gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessVerticalSpace = true;
		gridData.verticalAlignment = GridData.FILL;
		this.panelGroups.setLayoutData(gridData);

		// The lists survive without the control. If a setter already ran, they are kept here
		// instead of being replaced by empty ones.
		if (this.proposedList == null) {
			this.proposedList = new GroupListModel();
		}

		if (this.selectedList == null) {
			this.selectedList = new GroupListModel();
		}

		this.panelGroups.setLists(this.proposedList, this.selectedList);

		setPageComplete(true);
		setControl(composite);
	}

	/**
	 * Each call builds two new models. Groups that isDefaultGroup accepts start in the selected
	 * list, and all other groups in the proposed list.
	 */
	protected void setGroupList(GroupListModel groups) {
		this.proposedList = new GroupListModel();
		this.selectedList = new GroupListModel();

		// default groups are preselected
		for (int i = 0; i < groups.getSize(); i++) {
			UserGroup group = groups.getElement(i);
			if (PSCUserAndGroupConstants.isDefaultGroup(group.getEOGroup())) {
				this.selectedList.addElement(group);
			} else {
				this.proposedList.addElement(group);
			}
		}

		if (this.panelGroups != null) {
			this.panelGroups.setLists(this.proposedList, this.selectedList);
		}
	}

	protected void setUserAndGroupList(UserWithGroups user, GroupListModel groups) {
		// The caller's model is used directly and loses the user's groups. For example, groups [A,
		// B, C] for a user in B gives proposed [A, C] and selected [B].
		this.proposedList = groups;
		this.selectedList = new GroupListModel();

		List userGroups = user.getGroups();
		for (int i = 0; i < userGroups.size(); i++) {
			UserGroup group = (UserGroup) userGroups.get(i);
			// a super admin must not be removed from the super group
			if (user.isSuperAdmin() && group.isSuperGroup()) {
				// The flag is set on the shared UserGroup object, so it carries over to any other
				// holder of that group.
				group.setEnabled(false);
			}
			this.selectedList.addElement(group);
			this.proposedList.removeElement(group);
		}

		if (this.panelGroups != null) {
			this.panelGroups.setLists(this.proposedList, this.selectedList);
		}
	}

	protected void fillIn(UserWithGroups user) {
		// The selected groups are copied in list order. selectedList must already exist, which is
		// the case after createControl or either setter.
		ArrayList groups = new ArrayList();
		for (int i = 0; i < this.selectedList.getSize(); i++) {
			groups.add(this.selectedList.getElementAt(i));
		}
		user.setGroups(groups);
	}
}
