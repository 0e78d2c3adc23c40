package com.velrevia.lib.eclipse.gui;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * SWT helpers for code that runs in the Eclipse workbench.
 */
public class EclipseSWTHelper {

	private EclipseSWTHelper() {
	}

	/**
	 * Finds a parent shell for dialogs: the shell of the active workbench window, else that of the first
	 * workbench window, else the active shell of the display. Callable from any thread.
	 *
	 * @return the shell, or null if there is none
	 */
	public static Shell getShell() {
		final Display display = PlatformUI.isWorkbenchRunning() ? PlatformUI.getWorkbench().getDisplay() : Display.getCurrent();
		if (display == null || display.isDisposed()) {
			return null;
		}
		if (display.getThread() == Thread.currentThread()) {
			return findShell(display);
		}
		final Shell[] shell = new Shell[1];
		display.syncExec(new Runnable() {
			@Override
			public void run() {
				shell[0] = findShell(display);
			}
		});
		return shell[0];
	}

	private static Shell findShell(final Display display) {
		if (PlatformUI.isWorkbenchRunning()) {
			final IWorkbench workbench = PlatformUI.getWorkbench();
			IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
			if (window == null && workbench.getWorkbenchWindows().length > 0) {
				window = workbench.getWorkbenchWindows()[0];
			}
			if (window != null) {
				return window.getShell();
			}
		}
		return display.getActiveShell();
	}
}
