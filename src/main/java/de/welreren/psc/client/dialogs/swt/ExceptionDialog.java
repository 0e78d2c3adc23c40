/*
 * Shows a modal error dialog for either a server-side EXServerException or a client-side
 * Throwable, and picks its title, header message and body by which of the two the constructor
 * received. createDialogArea sets the header, then builds the body through displayException for
 * server errors or displayThrowable for client errors. Both bodies have a button that opens
 * showDetails, a nested dialog with the description and stack trace, plus group and ID for server
 * errors. The title image sits in a shared field so the nested dialog can reuse it, and dispose
 * listeners release it along with the body widgets.
 */
package de.welreren.psc.client.dialogs.swt;

import de.welreren.psc.client.eclipseplugin.EclipsePlugin;
import de.welreren.psc.shared.serverexceptions.EXServerException;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 *         This Dialog shows exceptional errors that occurred during the
 *         process. An exception may occur in client side or serverside.
 */
public class ExceptionDialog extends TitleAreaDialog {

	/**
	 * Each constructor sets only one of these two fields and leaves the other null; if both were
	 * set, createDialogArea would take the server path.
	 */
	private EXServerException serverException;
	private Throwable throwable;

	/**
	 * Created in createDialogArea and shared with the details dialog, which shows it but does not
	 * dispose it.
	 */
	private Image exceptionImage;

	/**
	 * Kept so that showBaseArea can dispose the previous panel before building a new one.
	 */
	private Composite baseArea;

	/**
	 * Optional replacement for the header message; when null, a localized default for the server
	 * or client case is used.
	 */
	private String msgText;

	public ExceptionDialog(Shell parentShell, EXServerException serverException) {
		super(parentShell);
		// Adds SWT.RESIZE to the inherited style so the user can resize the dialog.
		setShellStyle(getShellStyle() | SWT.RESIZE);
		this.serverException = serverException;
	}

	public ExceptionDialog(Shell parentShell, EXServerException serverException, String msgText) {
		super(parentShell);
		setShellStyle(getShellStyle() | SWT.RESIZE);
		this.serverException = serverException;
		this.msgText = msgText;
	}

	public ExceptionDialog(Shell parentShell, Throwable throwable) {
		super(parentShell);
		setShellStyle(getShellStyle() | SWT.RESIZE);
		this.throwable = throwable;
	}

	public ExceptionDialog(Shell parentShell, Throwable throwable, String msgText) {
		super(parentShell);
		setShellStyle(getShellStyle() | SWT.RESIZE);
		this.throwable = throwable;
		this.msgText = msgText;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// A new SWT image is made on every call; it is released only by the dispose listeners
		// registered further down.
		exceptionImage = EclipsePlugin.getImageDescriptor("Exception.gif").createImage();
		this.setTitleImage(exceptionImage);
		if (serverException != null) {
			setTitle(Messages.getString("ExceptionDialog.Server_Exception_!_1")); //$NON-NLS-1$
			if (msgText == null) {
				setMessage(Messages.getString("ExceptionDialog.Sorry,_an_unexpected_exception_occured_on_server_side._2")); //$NON-NLS-1$
			} else {
				setMessage(msgText);
			}
			// Only the server branch sets the window title; the client branch keeps the shell's
			// default text.
			parent.getShell().setText(Messages.getString("ExceptionDialog.servererror"));//$NON-NLS-1$
		} else if (throwable != null) {
			setTitle(Messages.getString("ExceptionDialog.Client_Exception_!_8")); //$NON-NLS-1$
			if (msgText == null) {
				setMessage(Messages.getString("ExceptionDialog.Sorry,_an_unexpected_exception_occured_on_client_side._9")); //$NON-NLS-1$
			} else {
				setMessage(msgText);
			}
		}
		if (serverException != null) {
			return displayException(parent);
		} else if (throwable != null) {
			return displayThrowable(parent);
		} else {
			// With neither exception set, the header stays empty and no body control is returned.
			return null;
		}
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Only an OK button, marked as default, so Enter closes the dialog and there is no Cancel.
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
	}

	private Composite displayException(Composite parent) {

		// Ties the image's lifetime to the dialog area; the null check plus nulling the field
		// ensures the image is disposed only once.
		parent.addDisposeListener(new DisposeListener() {

			public void widgetDisposed(DisposeEvent e) {
				if ((exceptionImage != null) && !exceptionImage.isDisposed()) {
					exceptionImage.dispose();
					exceptionImage = null;
				}
			}
		});

		Composite area = new Composite(parent, SWT.NONE);
		area.setLayout(new GridLayout());
		GridData gridData = new GridData(GridData.FILL_BOTH);
		// Preferred height of 200 pixels, so the message area keeps some room even when the
		// message is short.
		gridData.heightHint = 200;
		area.setLayoutData(gridData);

		showBaseArea(area);

		return area;
	}

	private void showBaseArea(Composite area) {

		// Disposing the old panel first means a repeated call replaces the content instead of
		// adding a second copy.
		if ((baseArea != null) && !baseArea.isDisposed()) {
			baseArea.dispose();
		}
		baseArea = new Composite(area, SWT.NONE);
		GridData gridData = new GridData(GridData.FILL_BOTH);
		baseArea.setLayoutData(gridData);
		baseArea.setLayout(new GridLayout(2, false));

		Label lblMessage = new Label(baseArea, SWT.NONE);
		gridData = new GridData(GridData.FILL_BOTH);
		gridData.horizontalSpan = 2;
		// The message spans both grid columns and three rows, so the button sits below it.
		gridData.verticalSpan = 3;
		lblMessage.setLayoutData(gridData);

		// This path is reached only from displayException, so serverException is non-null here.
		lblMessage.setText(serverException.getLocalizedMessage());

		Button btnDetails = new Button(baseArea, SWT.NONE);
		gridData = new GridData();
		gridData.horizontalSpan = 2;
		btnDetails.setText(Messages.getString("ExceptionDialog.show_details")); //$NON-NLS-1$
		btnDetails.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {

			}

			public void widgetSelected(SelectionEvent e) {
				showDetails();
			}

		});
	}

	private void showDetails() {
		// An anonymous dialog that reads the enclosing fields directly, so it shows whichever
		// exception this dialog was built with.
		TitleAreaDialog dialog = new TitleAreaDialog(getShell()) {

			@Override
			protected Control createDialogArea(Composite parent) {
				parent.getShell().setText(Messages.getString("ExceptionDialog.error_details") + " ..."); //$NON-NLS-1$ //$NON-NLS-2$
				// Reuses the outer dialog's image, which stays valid because the outer dialog is
				// still open while this one blocks.
				this.setTitleImage(exceptionImage);
				setTitle(Messages.getString("ExceptionDialog.error_details")); //$NON-NLS-1$
				if (serverException != null) {
					setMessage(Messages.getString("ExceptionDialog.following_problem")); //$NON-NLS-1$
				} else {
					setMessage(Messages.getString("ExceptionDialog.following_client_problem")); //$NON-NLS-1$
				}

				Composite detailsArea = new Composite(parent, SWT.BORDER);
				GridData gridData = new GridData(GridData.FILL_BOTH);
				detailsArea.setLayoutData(gridData);
				// Two equal-width columns: a caption label on the left and its read-only value on
				// the right.
				detailsArea.setLayout(new GridLayout(2, true));

				// Group and ID rows exist only for server errors; a client Throwable has no such
				// fields.
				if (serverException != null) {
					Label lblExceptionGrp = new Label(detailsArea, SWT.NONE);
					lblExceptionGrp.setText(Messages.getString("ExceptionDialog.Exception_Group__5")); //$NON-NLS-1$
					Text txtExceptionGrp = new Text(detailsArea, SWT.MULTI | SWT.READ_ONLY);
					txtExceptionGrp.setText(serverException.getGroup());
					gridData = new GridData();
					gridData.grabExcessHorizontalSpace = true;
					txtExceptionGrp.setLayoutData(gridData);

					Label lblExceptionID = new Label(detailsArea, SWT.NONE);
					lblExceptionID.setText(Messages.getString("ExceptionDialog.Exception_ID__6")); //$NON-NLS-1$
					Text txtExceptionID = new Text(detailsArea, SWT.READ_ONLY);
					txtExceptionID.setText(serverException.getId());
					gridData = new GridData();
					gridData.grabExcessHorizontalSpace = true;
					txtExceptionID.setLayoutData(gridData);
				}

				Label label = new Label(detailsArea, SWT.NONE);
				label.setText(Messages.getString("ExceptionDialog.description")); //$NON-NLS-1$
				Text txtMessage = new Text(detailsArea, SWT.READ_ONLY);
				String exceptionMessage = null;
				if (serverException != null) {
					exceptionMessage = serverException.getLocalizedMessage();
				} else if (throwable.getLocalizedMessage() != null) {
					exceptionMessage = throwable.getLocalizedMessage();
				}
				if (exceptionMessage == null) {
					exceptionMessage = Messages.getString("ExceptionDialog.noMessage"); //$NON-NLS-1$
				}
				txtMessage.setText(exceptionMessage);
				gridData = new GridData();
				gridData.grabExcessHorizontalSpace = true;
				txtMessage.setLayoutData(gridData);

				Label lblStackTrace = new Label(detailsArea, SWT.NONE);
				lblStackTrace.setText(Messages.getString("ExceptionDialog.Stack_Trace__7")); //$NON-NLS-1$
				gridData = new GridData();
				gridData.horizontalSpan = 2;
				gridData.horizontalAlignment = GridData.BEGINNING;
				lblStackTrace.setLayoutData(gridData);
				Text txtStackTrace = new Text(detailsArea, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
				gridData = new GridData(GridData.FILL_BOTH);
				gridData.horizontalSpan = 2;
				txtStackTrace.setLayoutData(gridData);
				txtStackTrace.setEditable(false);
				String stackTrace;
				if (serverException == null) {
					StackTraceElement[] stacktraceElements = throwable.getStackTrace();
					stackTrace = ""; //$NON-NLS-1$
					// Each frame becomes one line, so a trace with two frames gives
					// "frameA\nframeB\n".
					for (StackTraceElement element : stacktraceElements) {
						stackTrace += element.toString() + "\n"; //$NON-NLS-1$
					}
				} else {
					stackTrace = serverException.getServerStackTrace();
				}
				// A null, empty or whitespace-only trace, for example a server trace of "  ",
				// shows the no_stacktrace text instead.
				if ((stackTrace == null) || (stackTrace.trim().length() <= 0)) {
					txtStackTrace.setText(Messages.getString("ExceptionDialog.no_stacktrace")); //$NON-NLS-1$
				} else {
					txtStackTrace.setText(stackTrace);
				}

				return detailsArea;
			}

			@Override
			protected void createButtonsForButtonBar(Composite parent) {
				createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
			}

		};
		// With blocking on, open() returns only after the details dialog is closed.
		dialog.setBlockOnOpen(true);
		dialog.open();
	}

	private Composite displayThrowable(Composite parent) {
		Composite area = new Composite(parent, SWT.RESIZE);
		area.setLayoutData(new GridData(GridData.FILL_BOTH));
		area.setLayout(new GridLayout());

		// set image
		exceptionImage = EclipsePlugin.getImageDescriptor("Exception.gif").createImage();
		// Sets the title image again, replacing the one created in createDialogArea.
		this.setTitleImage(exceptionImage);
		area.addDisposeListener(new DisposeListener() {

			public void widgetDisposed(DisposeEvent e) {
				exceptionImage.dispose();
			}
		});

		Composite message = new Composite(area, SWT.NONE);
		message.setLayoutData(new GridData(GridData.FILL_BOTH));
		message.setLayout(new GridLayout(2, false));

		Label lblMessage = new Label(message, SWT.NONE);
		lblMessage.setText(Messages.getString("ExceptionDialog.Description__12")); //$NON-NLS-1$
		Text txtMessage = new Text(message, SWT.READ_ONLY);
		String msg = throwable.getLocalizedMessage();
		if (msg != null) {
			txtMessage.setText(msg);
		} else {
			// Fallback used when the throwable has no localized message.
			txtMessage.setText("unknown problem");
		}
		GridData gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		txtMessage.setLayoutData(gridData);

		// The button sits below the message panel and opens the same details dialog as the server
		// path.
		Button btnStack = new Button(area, SWT.NONE);
		btnStack.setText(Messages.getString("ExceptionDialog.show_details")); //$NON-NLS-1$
		btnStack.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				showDetails();
			}

		});

		return area;

	}

}
