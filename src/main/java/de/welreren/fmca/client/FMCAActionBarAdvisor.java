/*
 * Builds the menu bar of each workbench window. makeActions creates the quit and preferences
 * actions for the window and stores them in fields that fillMenuBar then reads, so fillMenuBar
 * depends on makeActions having run first for the same window.
 */
package de.welreren.fmca.client;

import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.ActionFactory.IWorkbenchAction;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;

/**
 * The menu bar: File > Exit, the additions group (where action sets put their menus) and
 * Window > Preferences.
 */
public class FMCAActionBarAdvisor extends ActionBarAdvisor {

	private IWorkbenchAction exitAction;
	private IWorkbenchAction preferencesAction;

	public FMCAActionBarAdvisor(final IActionBarConfigurer configurer) {
		super(configurer);
	}

	@Override
	protected void makeActions(final IWorkbenchWindow window) {
		exitAction = ActionFactory.QUIT.create(window);
		// Registering lets the advisor dispose the action together with the window and hook up its
		// key binding.
		register(exitAction);
		preferencesAction = ActionFactory.PREFERENCES.create(window);
		register(preferencesAction);
	}

	@Override
	protected void fillMenuBar(final IMenuManager menuBar) {
		// The second argument is the menu id, so contributions can address this menu through the
		// standard file menu id.
		final MenuManager fileMenu = new MenuManager(Messages.getString("FMCAActionBarAdvisor.File_1"), IWorkbenchActionConstants.M_FILE); //$NON-NLS-1$
		fileMenu.add(exitAction);
		final MenuManager windowMenu = new MenuManager(Messages.getString("FMCAActionBarAdvisor.Window_2"), IWorkbenchActionConstants.M_WINDOW); //$NON-NLS-1$
		windowMenu.add(preferencesAction);

		menuBar.add(fileMenu);
		// Placed between File and Window, so that menus contributed by action sets appear between
		// these two.
		menuBar.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
		menuBar.add(windowMenu);
	}
}
