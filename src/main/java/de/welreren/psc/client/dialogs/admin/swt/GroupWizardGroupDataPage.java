/*
 * Wizard page that collects a new group's name, display name and description, and holds the wizard
 * back until they are valid. createControl builds the data panel and registers the page as its
 * modify listener. Each text change then runs modifyText, which checks for an existing name first
 * and then the format rules, setting a message and the completion flag. Known names come from
 * setGroupNames and an optional starting group from setGroup. fillIn copies the panel values into
 * a group at finish.
 */
package de.welreren.psc.client.dialogs.admin.swt;

import de.welreren.psc.client.model.UserGroup;

import org.eclipse.jface.dialogs.DialogPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class GroupWizardGroupDataPage extends WizardPage implements ModifyListener
{
  private UIPnlGroupData dataPanel;

  private String[] groupNames;

  private UserGroup group;

  public GroupWizardGroupDataPage(String pageName)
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
    GridData d = new GridData(GridData.FILL, GridData.FILL, true, true);
    composite.setLayoutData(d);

    dataPanel = new UIPnlGroupData(composite, true);
    d = new GridData();
    d.grabExcessHorizontalSpace = true;
    d.horizontalAlignment = GridData.FILL;
    d.grabExcessVerticalSpace = true;
    d.verticalAlignment = GridData.FILL;
    dataPanel.setLayoutData(d);
    dataPanel.setModifyListener(this);
    // A group set before the control existed is pushed into the panel now; after that, setGroup
    // updates the panel directly.
    if (group != null) dataPanel.setGroup(group);

    setTitle(Messages.getString("GroupWizardGroupDataPage.Group_Data_1")); //$NON-NLS-1$
    setDescription(Messages
        .getString("GroupWizardGroupDataPage.Please_enter_data_describing_the_new_group._2")); //$NON-NLS-1$
    // The page starts incomplete and becomes complete only after a modify event passes every
    // check.
    setPageComplete(false);

    setControl(composite);
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.jface.wizard.IWizardPage#canFlipToNextPage()
   */
  @Override
  public boolean canFlipToNextPage()
  {
    // Next is enabled only when the current input is valid, not merely when a next page exists.
    return isPageComplete();
  }

  protected void setGroupNames(String[] groupNames)
  {
    this.groupNames = groupNames;
  }

  protected void setGroup(UserGroup group)
  {
    this.group = group;
    if (dataPanel != null) dataPanel.setGroup(group);
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.swt.events.ModifyListener#modifyText(org.eclipse.swt.events.ModifyEvent)
   */
  @Override
  public void modifyText(ModifyEvent evt)
  {
    // A duplicate name takes priority over every other check; its error text is set inside
    // updateDuplicateGroupWarning.
    if (updateDuplicateGroupWarning())
    {
      setPageComplete(false);
    }
    else
    {
      // The remaining checks run in order and the first failing one sets the message; for example,
      // the name it's with a 70-character display name reports the quote, not the length.
      if (dataPanel.getGroupName().length() == 0)
      {
        setMessage(Messages
            .getString("GroupWizardGroupDataPage.Please_enter_a_unique_group_name._3"), //$NON-NLS-1$
            DialogPage.ERROR);
        setPageComplete(false);
      }
      else if (dataPanel.getGroupName().indexOf('\'') != -1)
      {
        setMessage(
            Messages
                .getString("GroupWizardGroupDataPage.Do_not_use_single_quotes_in_group_name._3"), //$NON-NLS-1$
            DialogPage.ERROR);
        setPageComplete(false);
      }
      else if (dataPanel.getDisplayName().length() == 0)
      {
        setMessage(Messages
            .getString("GroupWizardGroupDataPage.Please_enter_a_display_name_for_the_group._4"), //$NON-NLS-1$
            DialogPage.ERROR);
        setPageComplete(false);
      }
      else if (dataPanel.getDisplayName().length() > 63)
      {
        setMessage(Messages
            .getString("GroupWizardGroupDataPage.display_name_too_long"), //$NON-NLS-1$
            DialogPage.ERROR);
        setPageComplete(false);
      }
      else if (dataPanel.getGroupName().length() > 63)
      {
        setMessage(Messages
            .getString("GroupWizardGroupDataPage.group_name_too_long"), //$NON-NLS-1$
            DialogPage.ERROR);
        setPageComplete(false);
      }
      else
      {
        // An empty message at NONE level removes any earlier validation text.
        setMessage("", DialogPage.NONE); //$NON-NLS-1$
        setPageComplete(true);
      }
    }
  }

  private boolean updateDuplicateGroupWarning()
  {
    boolean duplicate = false;
    // Without known names no duplicate check happens, and the error message is left as it was.
    if (groupNames != null)
    {
      String groupName = dataPanel.getGroupName();
      // The comparison is exact and case sensitive, so Admin and admin count as different names.
      for (String element : groupNames)
        if (element.compareTo(groupName) == 0)
        {
          duplicate = true;
          setErrorMessage(Messages
              .getString("GroupWizardGroupDataPage.This_group_name_is_already_in_use_5"));
        }
      // Clearing the error here removes a duplicate warning once the name is changed to an unused
      // one.
      if (!duplicate) setErrorMessage(null);
    }
    return duplicate;
  }

  protected void fillIn(UserGroup group)
  {
    group.setGroupName(dataPanel.getGroupName());
    group.setDisplayName(dataPanel.getDisplayName());
    group.setDescription(dataPanel.getDescription());
  }
}
