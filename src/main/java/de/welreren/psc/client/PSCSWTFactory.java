package de.welreren.psc.client;

import com.velrevia.lib.eclipse.gui.EclipseSWTHelper;

import de.welreren.psc.client.dialogs.DlgLoginIF;
import de.welreren.psc.client.dialogs.admin.AdminDialogFactoryIF;
import de.welreren.psc.client.dialogs.admin.swt.SWTAdminDialogFactory;
import de.welreren.psc.client.dialogs.swt.DlgLogin;

import org.eclipse.swt.widgets.Display;

/**
 * The SWT user interface of the PSC client: runs UI operations in the SWT event loop and creates the
 * SWT login and administration dialogs.
 */
public class PSCSWTFactory extends PSCAbstractGUIFactory {

	@Override
	public void asyncExecUIOperation(final Runnable opr) {
		Display.getDefault().asyncExec(opr);
	}

	@Override
	public DlgLoginIF getLoginDialog() {
		return new DlgLogin(EclipseSWTHelper.getShell());
	}

	@Override
	public AdminDialogFactoryIF getAdminDialogFactory() {
		return new SWTAdminDialogFactory(EclipseSWTHelper.getShell());
	}
}
