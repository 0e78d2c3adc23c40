package com.velrevia.lib.eclipse.gui.widgets.browser;

import org.eclipse.swt.widgets.Control;

/**
 * A widget that shows HTML: an SWT browser, or a substitute where no browser engine is available.
 */
public interface IBrowser {

	void setHtml(String html);

	Control getSWTControl();
}
