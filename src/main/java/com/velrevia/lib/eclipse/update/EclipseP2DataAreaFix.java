package com.velrevia.lib.eclipse.update;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Knows whether the p2 data area (where the installation is recorded) was repaired during this startup.
 * While it was, the installation must not be changed before a restart.
 */
public class EclipseP2DataAreaFix {

	private EclipseP2DataAreaFix() {
	}

	/**
	 * @return whether the p2 data area was repaired during this startup; always false, because nothing
	 *         in this program applies such a fix
	 */
	public static boolean wasEclipseP2DataAreaFixAppliedDuringStartup() {
		return false;
	}

	/**
	 * Tells the user that the application must be restarted before the installation can be changed.
	 */
	public static void showRestartNeededBeforeChangingTheInstallation(final Shell shell) {
		MessageDialog.openInformation(shell, "Restart needed", //$NON-NLS-1$
				"The installation was repaired during startup. Please restart the application before updating or installing software."); //$NON-NLS-1$
	}
}
