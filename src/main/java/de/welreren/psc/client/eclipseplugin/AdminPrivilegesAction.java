package de.welreren.psc.client.eclipseplugin;

import de.welreren.lib.util.Notification;
import de.welreren.psc.client.PSCClientServiceFacade;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * Workbench action delegate that posts a notification
 * requesting the privilege administration.
 * @see IWorkbenchWindowActionDelegate
 */
public class AdminPrivilegesAction implements IWorkbenchWindowActionDelegate {

	/**
	 * The constructor.
	 */
	public AdminPrivilegesAction() {
	}

	/**
	 * The action has been activated. The argument of the
	 * method represents the 'real' action sitting
	 * in the workbench UI.
	 * @see IWorkbenchWindowActionDelegate#run
	 */
	public void run(IAction proxyAction) {
		
		// The notification carries only its name "admin.adminprivileges"; both other arguments are
		// null. Whoever listens on the bus for that name does the work. The action keeps no state,
		// so the other delegate methods stay empty.
		Notification n = new Notification("admin.adminprivileges", null, null); //$NON-NLS-1$
		PSCClientServiceFacade.getFacade().getNotificationBus().postNotification(n);
	}

	/**
	 * Selection in the workbench has been changed.
	 * @see IWorkbenchWindowActionDelegate#selectionChanged
	 */
	public void selectionChanged(IAction proxyAction, ISelection selection) {
	}

	/**
	 * @see IWorkbenchWindowActionDelegate#dispose
	 */
	public void dispose() {
	}

	/**
	 * @see IWorkbenchWindowActionDelegate#init
	 */
	public void init(IWorkbenchWindow window) {
	}
}
