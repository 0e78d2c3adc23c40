/*
 * Configures the workbench the application runs: each window opens in the perspective with the
 * fixed id and gets FMCAActionBarAdvisor for its menus.
 */
package de.welreren.fmca.client;

import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

/**
 * The workbench of the FMCA client: one window with an empty perspective and the menus of
 * {@link FMCAActionBarAdvisor}.
 */
public class FMCAWorkbenchAdvisor extends WorkbenchAdvisor {

	private static final String PERSPECTIVE_ID = "com.velrevia.cockpit.fmca.perspective"; //$NON-NLS-1$

	@Override
	public void initialize(final IWorkbenchConfigurer configurer) {
		super.initialize(configurer);
		// With save and restore turned off, the window layout is neither saved at exit nor
		// restored at the next start.
		configurer.setSaveAndRestore(false);
	}

	@Override
	public String getInitialWindowPerspectiveId() {
		return PERSPECTIVE_ID;
	}

	@Override
	public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(final IWorkbenchWindowConfigurer configurer) {
		// An anonymous window advisor whose only change is the action bar advisor it supplies.
		return new WorkbenchWindowAdvisor(configurer) {
			@Override
			public ActionBarAdvisor createActionBarAdvisor(final IActionBarConfigurer actionBarConfigurer) {
				return new FMCAActionBarAdvisor(actionBarConfigurer);
			}
		};
	}
}
