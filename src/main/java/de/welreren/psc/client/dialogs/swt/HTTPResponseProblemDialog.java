/*
 * Shows a failed HTTP exchange, taken from an AlienHTTPResponseException, in three tabs: the
 * inherited modification-problem list, a text summary of request and response headers, and the
 * response body rendered as HTML. The header summary and body string are computed once in the
 * constructor, and createDialogArea only places them in the tab widgets.
 */
package de.welreren.psc.client.dialogs.swt;

import com.velrevia.lib.eclipse.gui.ModificationProblemsDialog;
import com.velrevia.lib.eclipse.gui.widgets.browser.BrowserFactory;
import com.velrevia.lib.eclipse.gui.widgets.browser.IBrowser;
import com.velrevia.lib.ui.IModificationProblem;

import de.welreren.psc.client.communication.httputil.HTTPUtil;
import de.welreren.psc.client.communication.transmissionprocessor.AlienHTTPResponseException;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

@SuppressWarnings("boxing")
public class HTTPResponseProblemDialog extends ModificationProblemsDialog {
	/**
	 * Built by calculateHeaderInfoText; shown read-only in the second tab.
	 */
	private final String headerinfo;
	private final String browsertext;

	public HTTPResponseProblemDialog(final Shell parentShell, final String dialogTitle, final String dialogMessage, final Collection<IModificationProblem> mProblems, final AlienHTTPResponseException alienHTTPResponseException) {
		super(mProblems, dialogTitle, dialogMessage, parentShell );
		this.headerinfo = calculateHeaderInfoText(alienHTTPResponseException);
		// Raw response body, later given to the browser widget as HTML.
		this.browsertext = alienHTTPResponseException.getResponseContentAsString();
	}



	@Override
	protected Control createDialogArea(final Composite parent) {
		parent.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));

		final TabFolder tabFolder = new TabFolder(parent, SWT.NONE);
		tabFolder.setLayoutData(new GridData(GridData.FILL_BOTH));
		final GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginLeft = 0;
		layout.marginRight = 0;
		layout.marginTop = 0;
		layout.marginWidth = 0;
		layout.marginBottom = 0;
		tabFolder.setLayout(layout);
		tabFolder.setBackground(tabFolder.getDisplay().getSystemColor(SWT.COLOR_WHITE));

		{
			final TabItem problemsTabItem = new TabItem(tabFolder, SWT.NONE);
			problemsTabItem.setText(Messages.getString("HTTPResponseProblemDialog.TabTitle_Problem"));
			{
				// The superclass area is built with the tab folder as its parent so it can become
				// a tab's control, since a TabItem accepts only children of its own folder.
				final Control problemsControl = super.createDialogArea(tabFolder);
				problemsTabItem.setControl(problemsControl);
				final GridData problemsGridData = new GridData(GridData.FILL_BOTH);
				// Each of the three tabs uses the same preferred height of 180 pixels, which keeps
				// the folder's size the same whichever tab is shown.
				problemsGridData.heightHint = 180;
				problemsControl.setLayoutData(problemsGridData);
			}
		}

		{
			final TabItem textTabItem = new TabItem(tabFolder, SWT.NONE);
			textTabItem.setText(Messages.getString("HTTPResponseProblemDialog.TabTitle_ResponseHeaders"));

			{
				final Text text = new Text(tabFolder, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
				text.setText(this.headerinfo);
				textTabItem.setControl(text);
				final GridData textGridData = new GridData(GridData.FILL_BOTH);
				textGridData.heightHint = 180;
				text.setLayoutData(textGridData);
			}
		}

		{
			final TabItem browserTabItem = new TabItem(tabFolder, SWT.NONE);
			browserTabItem.setText(Messages.getString("HTTPResponseProblemDialog.TabTitle_ResponseBody"));

			{
				// The factory returns either a real browser or a substitute widget, and the code
				// uses both the same way through IBrowser.
				final IBrowser browser = BrowserFactory.createBrowserOrSubstituteWidget(tabFolder, SWT.BORDER);
				browser.setHtml(this.browsertext);
				final Control browserControl = browser.getSWTControl();
				browserTabItem.setControl(browserControl);
				final GridData browserGridData = new GridData(GridData.FILL_BOTH);
				browserGridData.heightHint = 180;
				browserControl.setLayoutData(browserGridData);
			}

		}

		return tabFolder;
	}



	/**
	 * Builds a plain-text report. For method GET and code 404 with message "Not Found", it gives
	 * "HTTP GET " plus the URL, a blank line, "Returned:", an indented "404 Not Found", a blank
	 * line, then "Response Headers:" and one block per header.
	 */
	private static String calculateHeaderInfoText(final AlienHTTPResponseException alienHTTPResponseException) {
		final StringBuilder headerinfo = new StringBuilder();
		headerinfo.append("HTTP ");
		headerinfo.append(alienHTTPResponseException.getRequestMethod());
		headerinfo.append(" ");
		headerinfo.append(alienHTTPResponseException.getUrl());
		headerinfo.append(HTTPUtil.LINE_SEPARATOR);
		headerinfo.append(HTTPUtil.LINE_SEPARATOR);
		headerinfo.append("Returned: ");
		headerinfo.append(HTTPUtil.LINE_SEPARATOR);
		headerinfo.append("    ");
		headerinfo.append(alienHTTPResponseException.getResponseCode());
		headerinfo.append(" ");
		headerinfo.append(alienHTTPResponseException.getResponseMessage());
		headerinfo.append(HTTPUtil.LINE_SEPARATOR);
		headerinfo.append(HTTPUtil.LINE_SEPARATOR);
		headerinfo.append("Response Headers:");
		headerinfo.append(HTTPUtil.LINE_SEPARATOR);

		final Map<String, List<String>> responseHeader = alienHTTPResponseException.getHeaderFields();

		for( final Map.Entry<String, List<String>> headerField : responseHeader.entrySet()) {
		// A null header name is printed as " <null> ", so that entry still appears in the report.
		headerinfo.append("    Name: " + (headerField.getKey() == null ? " <null> " : headerField.getKey()) + HTTPUtil.LINE_SEPARATOR);

			final List<String> values = headerField.getValue();
			// A header whose value list is null prints only its Name line; with no headers at all,
			// the report ends right after "Response Headers:".
			if( values != null ) {
				for( final String value : values ) {
		headerinfo.append("        Value: " + (value == null ? " <null> " : value) + HTTPUtil.LINE_SEPARATOR);
				}
			}
		}
		return headerinfo.toString();
	}

}
