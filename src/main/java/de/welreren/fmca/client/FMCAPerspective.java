/*
 * Sets up the initial page layout with the editor area hidden and no views added.
 */
package de.welreren.fmca.client;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * The initial perspective: empty.
 */
public class FMCAPerspective implements IPerspectiveFactory {

	public void createInitialLayout(final IPageLayout layout) {
		layout.setEditorAreaVisible(false);
	}
}
