package com.velrevia.lib.eclipse.gui.widgets.browser;

import com.velrevia.lib.logging.ILogger;
import com.velrevia.lib.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

/**
 * Creates an {@link IBrowser}: an SWT {@link Browser}, or, where no browser engine is available
 * (e.g. Linux without WebKitGTK), a read-only multi-line {@link Text} that shows the HTML source.
 */
public class BrowserFactory {

	private static final ILogger LOGGER = Logger.getLogger(BrowserFactory.class);

	private BrowserFactory() {
	}

	public static IBrowser createBrowserOrSubstituteWidget(final Composite parent, final int style) {
		try {
			final Browser browser = new Browser(parent, style);
			return new IBrowser() {
				@Override
				public void setHtml(final String html) {
					browser.setText(html);
				}

				@Override
				public Control getSWTControl() {
					return browser;
				}
			};
		} catch (final SWTError e) {
			LOGGER.debug("No browser available, showing HTML as text", e); //$NON-NLS-1$
			final Text text = new Text(parent, style | SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL);
			return new IBrowser() {
				@Override
				public void setHtml(final String html) {
					text.setText(html);
				}

				@Override
				public Control getSWTControl() {
					return text;
				}
			};
		}
	}
}
