/*
 * Abstract GUI layer supplying the login dialog, the admin dialog factory and asynchronous UI
 * execution to the client factory.
 */
package de.welreren.psc.client;

import de.welreren.psc.client.dialogs.DlgLoginIF;
import de.welreren.psc.client.dialogs.admin.AdminDialogFactoryIF;

public abstract class PSCAbstractGUIFactory implements IExecUIOperations {
	public abstract void asyncExecUIOperation(Runnable opr);

    public abstract DlgLoginIF getLoginDialog();
    public abstract AdminDialogFactoryIF getAdminDialogFactory();
}
