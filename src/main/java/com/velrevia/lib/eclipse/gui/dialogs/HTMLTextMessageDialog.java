package com.velrevia.lib.eclipse.gui.dialogs;

import com.velrevia.lib.eclipse.gui.widgets.browser.BrowserFactory;
import com.velrevia.lib.eclipse.gui.widgets.browser.IBrowser;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * A modal message dialog that shows an HTML text below its message (as plain text where no browser
 * engine is available).
 */
public class HTMLTextMessageDialog {

	private HTMLTextMessageDialog() {
	}

	/**
	 * Opens the dialog and waits until it is closed. The parameters other than <code>html</code> are
	 * those of JFace {@link MessageDialog}.
	 *
	 * @return the index of the pressed button, or -1 ({@link SWT#DEFAULT}) if the window was closed
	 */
	public static int showHTMLTextMessageDialog(final Shell parent, final String title, final Image titleImage, final String message, final String html, final int dialogImageType, final String[] buttonLabels, final int defaultIndex) {
		final MessageDialog dialog = new MessageDialog(parent, title, titleImage, message, dialogImageType, buttonLabels, defaultIndex) {
			@Override
			protected Control createCustomArea(final Composite customParent) {
				final IBrowser browser = BrowserFactory.createBrowserOrSubstituteWidget(customParent, SWT.BORDER);
				browser.setHtml(html);
				final Control control = browser.getSWTControl();
				final GridData data = new GridData(GridData.FILL_BOTH);
				data.widthHint = 500;
				data.heightHint = 250;
				control.setLayoutData(data);
				return control;
			}

			@Override
			protected boolean isResizable() {
				return true;
			}
		};
		return dialog.open();
	}
}
