/*
 * Wizard page that lets the user move users between a proposed list and a selected list, then
 * copies the selected users into a group. The owner sets the lists through setUserList or
 * setGroupAndUserList, createControl builds the selection panel and gives it both models, and
 * fillIn reads the selected model back out when the wizard finishes. The page is complete from the
 * start, so choosing no users is allowed.
 */
package de.welreren.psc.client.dialogs.admin.swt;

import de.welreren.psc.client.model.GroupWithUsers;
import de.welreren.psc.client.model.User;
import de.welreren.psc.client.model.UserListModel;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class GroupWizardAssignUsersPage extends WizardPage
{
  private UIPnlSelectUsers panelUsers;

  private UserListModel proposedList;

  private UserListModel selectedList;

  public GroupWizardAssignUsersPage(String pageName)
  {
    super(pageName);
  }

  /**
   * Creates the top level control for this dialog page under the given parent
   * composite.
   * 
   * @param parent
   *          the parent composite
   */
  @Override
  public void createControl(Composite parent)
  {
    Composite composite = new Composite(parent, SWT.NONE);
    GridLayout layout = new GridLayout();
    composite.setLayout(layout);
    GridData d = new GridData();
    d.horizontalAlignment = GridData.FILL;
    d.verticalAlignment = GridData.FILL;
    composite.setLayoutData(d);

    panelUsers = new UIPnlSelectUsers(composite, SWT.NONE);
    d = new GridData();
    d.grabExcessHorizontalSpace = true;
    d.horizontalAlignment = GridData.FILL;
    d.grabExcessVerticalSpace = true;
    d.verticalAlignment = GridData.FILL;
    panelUsers.setLayoutData(d);
    // Either list may still be unset if no setter ran before the control was built; empty models
    // keep the panel and fillIn from meeting null.
    if (proposedList == null) proposedList = new UserListModel();
    if (selectedList == null) selectedList = new UserListModel();
    panelUsers.setLists(proposedList, selectedList);
    setPageComplete(true);

    setControl(composite);
  }

  protected void setUserList(UserListModel users)
  {
    proposedList = users;
    // Once the panel exists, a new user list also resets the selection to a fresh empty model,
    // dropping any earlier choice.
    if (panelUsers != null) panelUsers.setLists(proposedList, selectedList = new UserListModel());
  }

  protected void setGroupAndUserList(GroupWithUsers group, UserListModel users)
  {
    proposedList = users;
    selectedList = new UserListModel();
    // Group members are moved from the proposed model to the selected one, so a user shows in only
    // one list; the panel is not told here, so this reaches the screen only if it runs before
    // createControl.
    List groupUsers = group.getUsers();
    for (int i = 0; i < groupUsers.size(); i++)
    {
      User user = (User) groupUsers.get(i);
      selectedList.addElement(user);
      proposedList.removeElement(user);
    }
  }

  protected void fillIn(GroupWithUsers group)
  {
    List users = new ArrayList();
    // Users are copied in the order of the selected model.
    for (int i = 0; i < selectedList.getSize(); i++)
      users.add(selectedList.getElementAt(i));
    group.setUsers(users);
  }
}
