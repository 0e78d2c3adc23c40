/*
 * Contract for a wizard that edits one group and returns the edited group.
 */
package de.welreren.psc.client.dialogs.admin;

import de.welreren.psc.client.model.UserGroup;

public interface EditGroupDataWizardIF {
    void invokeWizard();

    void construct(UserGroup group);

    UserGroup getResult();
}
