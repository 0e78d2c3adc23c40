/*
 * Contract for a user edit wizard: CtrlAdminUsers treats a null result as nothing to send.
 */
package de.welreren.psc.client.dialogs.admin;

import de.welreren.psc.client.model.User;

public interface EditUserDataWizardIF {
    void construct(User user);

    void invokeWizard();

    User getResult();
}
