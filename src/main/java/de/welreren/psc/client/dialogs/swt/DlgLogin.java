/*
 * A modal login dialog that asks for a user name and password, offers to remember the password and
 * can show details about the party requesting authentication. A CtrlLogin given through construct
 * supplies the server name, remembered credentials and requestor info, and receives the entered
 * values. construct must come before doLogin, because building the button bar calls init, which
 * reads ctrl. doLogin opens the dialog, blocks until it closes and reports whether Login was
 * pressed. The button bar sits in a StackLayout so the Details button can replace it with a
 * rebuilt bar that either has or lacks the details grid.
 */
package de.welreren.psc.client.dialogs.swt;

import de.welreren.psc.client.communication.PSCAuthenticator;
import de.welreren.psc.client.dialogs.CtrlLogin;
import de.welreren.psc.client.dialogs.DlgLoginIF;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class DlgLogin extends TitleAreaDialog implements DlgLoginIF
{
	private static final String SHOW_DETAILS = Messages
			.getString("DlgLogin.Details_>>_1"); //$NON-NLS-1$

	private static final String HIDE_DETAILS = Messages
			.getString("DlgLogin.Details_<<_2"); //$NON-NLS-1$

	/**
	 * Custom button ids passed to createButton and dispatched in buttonPressed; they must differ
	 * from the IDialogConstants ids used alongside them.
	 */
	private static final int LOGIN_BTN_ID = 900;

	private static final int DETAILS_BTN_ID = 901;

	private CtrlLogin ctrl;

	/**
	 * Flipped by the Details button; it also picks the Details button label each time the buttons
	 * are rebuilt.
	 */
	private boolean showDetails = false;

	/**
	 * Parent shell, kept as the parent of the login-failed notice.
	 */
	private final Shell shell;

	private Button btnLogin;

	private Button checkRememberPassword;

	private Composite rootArea;

	private Label lblPassword;

	private Label lblUserName;

	private Text fldPassword;

	private Text fldUserName;

	/**
	 * Text passed to doLogin: when non-null, init shows it as an error in the title area,
	 * otherwise a default prompt.
	 */
	private String message;

	private Composite buttonBarCompositeWithVaryingContent;

	private StackLayout buttonBarCompositeStackLayout;

	/**
	 * Outcome of the latest run: set true only by the Login button and reset to false at the start
	 * of every doLogin.
	 */
	private boolean doLogin = false;

	public DlgLogin(Shell parentShell)
	{
		super(parentShell);
		shell = parentShell;
		// Blocking open is what lets doLogin read the outcome as soon as open() returns.
		setBlockOnOpen(true);
	}

	@Override
	public void configureShell(Shell newShell)
	{
		super.configureShell(newShell);
		newShell.setText(Messages.getString("DlgLogin.Login_3")); //$NON-NLS-1$

		// Brings the login window to the front and gives it focus.
		newShell.forceActive();
		newShell.forceFocus();

		// close the splash screen explicitly so the login dialog can appear
		Platform.endSplash();
	}

	@Override
	protected Control createDialogArea(Composite parent)
	{
		rootArea = new Composite(parent, SWT.NONE);
		rootArea.setLayout(new GridLayout());
		initComponents(rootArea);
		return rootArea;
	}

	private void initComponents(Composite dialogRootArea)
	{
		GridData gridData = new GridData(GridData.FILL_BOTH);
		// A width hint of 450 pixels sets the dialog's preferred width.
		gridData.widthHint = 450;
		dialogRootArea.setLayoutData(gridData);

		Composite pnlRight = new Composite(dialogRootArea, SWT.NONE);
		GridLayout gl = new GridLayout();
		gl.numColumns = 1;
		pnlRight.setLayout(gl);
		gridData = new GridData(GridData.FILL_BOTH);
		pnlRight.setLayoutData(gridData);

		Composite pnlFields = new Composite(pnlRight, SWT.NONE);
		gridData = new GridData(GridData.FILL_BOTH);
		pnlFields.setLayoutData(gridData);
		gl = new GridLayout();
		gl.numColumns = 2;
		pnlFields.setLayout(gl);

		lblUserName = new Label(pnlFields, SWT.NONE);
		lblUserName.setText(Messages.getString("DlgLogin.User_name__4")); //$NON-NLS-1$
		fldUserName = new Text(pnlFields, SWT.SINGLE | SWT.BORDER);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.widthHint = 150;
		fldUserName.setLayoutData(gridData);
		fldUserName.addModifyListener(new ModifyListener()
		{
			@Override
			public void modifyText(ModifyEvent e)
			{
				updateLoginButtonEnablement();
			}
		});
		// This focus is provisional; init later moves it to the user name or password field.
		fldUserName.setFocus();

		lblPassword = new Label(pnlFields, SWT.NONE);
		lblPassword.setText(Messages.getString("DlgLogin.Password__5")); //$NON-NLS-1$
		fldPassword = new Text(pnlFields, SWT.SINGLE | SWT.BORDER);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		fldPassword.setLayoutData(gridData);
		fldPassword.setEchoChar('*');
		fldPassword.addModifyListener(new ModifyListener()
		{

			@Override
			public void modifyText(ModifyEvent e)
			{
				updateLoginButtonEnablement();
			}
		});

		// empty cell in front of the check box
		new Label(pnlFields, SWT.NONE);

		checkRememberPassword = new Button(pnlFields, SWT.CHECK);
		checkRememberPassword.setText(Messages
				.getString("DlgLogin.Remember_password_6")); //$NON-NLS-1$
		gridData = new GridData(GridData.VERTICAL_ALIGN_CENTER);
		checkRememberPassword.setLayoutData(gridData);

	}

	@Override
	protected Control createButtonBar(Composite parent)
	{
		// the stack layout lets the button bar be swapped with or without details
		buttonBarCompositeWithVaryingContent = new Composite(parent, SWT.NONE);
		buttonBarCompositeWithVaryingContent.setLayoutData(new GridData(
				GridData.FILL_HORIZONTAL));
		buttonBarCompositeStackLayout = new StackLayout();
		buttonBarCompositeStackLayout.marginHeight = 0;
		buttonBarCompositeStackLayout.marginWidth = 0;
		buttonBarCompositeWithVaryingContent
				.setLayout(buttonBarCompositeStackLayout);

		// The first bar has no details; showMoreInfo swaps topControl later.
		buttonBarCompositeStackLayout.topControl =
				createButtonBarWithoutDetails(buttonBarCompositeWithVaryingContent);
		// Runs here rather than in createDialogArea because it enables btnLogin, which exists only
		// after the buttons are created; the dialog area is built before the button bar.
		init();
		return buttonBarCompositeWithVaryingContent;
	}

	private Composite createButtonBarWithoutDetails(Composite parent)
	{
		Composite buttonBarComposite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, true);
		layout.marginBottom = 0;
		layout.marginHeight = 0;
		layout.marginLeft = 0;
		layout.marginRight = 0;
		layout.marginTop = 0;
		layout.marginWidth = 0;
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		buttonBarComposite.setLayout(layout);

		Composite buttonComposite = new Composite(buttonBarComposite, SWT.NONE);
		buttonComposite.setLayout(new GridLayout(1, true));
		GridData data = new GridData(GridData.FILL_HORIZONTAL | GridData.HORIZONTAL_ALIGN_END);
		buttonComposite.setLayoutData(data);

		// Lets Dialog build its standard button bar, which calls createButtonsForButtonBar, so
		// every rebuild creates a new btnLogin.
		super.createButtonBar(buttonComposite);
		return buttonBarComposite;
	}

	private Composite createButtonBarWithDetails(Composite parent, List[] moreInfoTexts)
	{
		Composite buttonBarComposite = createButtonBarWithoutDetails(parent);
		createDetailsControls(buttonBarComposite, moreInfoTexts);

		return buttonBarComposite;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent)
	{
		// Add my own buttons to the button bar:
		btnLogin = createButton(parent, LOGIN_BTN_ID, Messages
				.getString("DlgLogin.Login_10"), true); //$NON-NLS-1$
		// Pressing Enter triggers Login.
		getShell().setDefaultButton(btnLogin);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);

		// Shows HIDE_DETAILS while details are visible and SHOW_DETAILS otherwise.
		if (showDetails)
		{
			createButton(parent, DETAILS_BTN_ID, HIDE_DETAILS, false);
		}
		else
		{
			createButton(parent, DETAILS_BTN_ID, SHOW_DETAILS, false);
		}
	}

	@Override
	public void construct(CtrlLogin ctrlLogin)
	{
		this.ctrl = ctrlLogin;
	}

	@Override
	public void buttonPressed(int buttonID)
	{
		// Cancel and Login record the outcome before closing through the standard handlers. Login
		// reads the fields before okPressed closes the dialog and disposes them. Details only
		// toggles and leaves the dialog open.
		switch (buttonID)
		{
			case IDialogConstants.CANCEL_ID:
				cancel();
				cancelPressed();
				break;
			case LOGIN_BTN_ID:
				login();
				okPressed();
				break;
			case DETAILS_BTN_ID:
				showMoreInfo();
				break;
			default:
				// do nothing
				break;
		}

	}

	private void cancel()
	{
		doLogin = false;

	}

	private void login()
	{
		doLogin = true;
		ctrl.setUsername(fldUserName.getText());
		ctrl.setPassword(fldPassword.getText());
		ctrl.setRememberPassword(checkRememberPassword.getSelection());

	}

	private void showMoreInfo()
	{
		showDetails = !showDetails;

		Control buttonBarComposite;
		if (showDetails)
		{
			// A whole new bar is built instead of adding or removing the grid, so the buttons are
			// created again as well.
			buttonBarComposite = createButtonBarWithDetails(buttonBarCompositeWithVaryingContent, getMoreInfoTexts());
		}
		else
		{
			buttonBarComposite = createButtonBarWithoutDetails(buttonBarCompositeWithVaryingContent);
		}

		// The new bar is made top before the old one is disposed. btnLogin already points at the
		// button in the new bar, so disposing the old bar's buttons leaves it usable.
		Control oldDetailsBaseComposite = buttonBarCompositeStackLayout.topControl;
		buttonBarCompositeStackLayout.topControl = buttonBarComposite;
		if (oldDetailsBaseComposite != null)
		{
			oldDetailsBaseComposite.dispose();
		}

		buttonBarCompositeWithVaryingContent.layout();
		// pack(true) resizes the shell to fit the taller or shorter bar.
		getShell().pack(true);
		// The rebuilt Login button starts enabled, so its state is worked out again from the user
		// name field.
		updateLoginButtonEnablement();

	}

	private void updateLoginButtonEnablement()
	{
		// Only the user name is required; an empty password still allows Login.
		if (fldUserName.getText().length() == 0)
		{
			btnLogin.setEnabled(false);
		}
		else
		{
			btnLogin.setEnabled(true);
		}
	}

	@Override
	public boolean doLogin(String msg)
	{
		// Stored before open so that init, which runs while the dialog contents are built, can
		// show it.
		this.message = msg;
		doLogin = false;
		open();
		return doLogin;
	}

	private void init()
	{
		setTitle(Messages.getString("DlgLogin.Login_on_to_Server__11") + ctrl.getServerName()); //$NON-NLS-1$
		setMessage(""); //$NON-NLS-1$
		if (message == null)
		{
			setMessage(Messages.getString("DlgLogin.Please_enter_username_and_password_12")); //$NON-NLS-1$
		}
		else
		{
			setMessage(message, IMessageProvider.ERROR);
		}
		fldUserName.setText(ctrl.getRememberedUserName());
		fldPassword.setText(ctrl.getRememberedPassword());

		// Focus choice: with no remembered name, the user name field. With no message and a
		// remembered password, also the user name field, since both fields are filled. Otherwise,
		// when an error message is shown or no password was saved, the password field, so a retry
		// needs only the password.
		if (ctrl.getRememberedUserName() == null
				|| "".equals(ctrl.getRememberedUserName())) //$NON-NLS-1$
		{
			fldUserName.selectAll();
			fldUserName.forceFocus();
		}
		else if (message == null
				&& ctrl.getRememberedPassword() != null
				&& !"".equals(ctrl.getRememberedPassword())) //$NON-NLS-1$
		{
			fldUserName.selectAll();
			fldUserName.forceFocus();
		}
		else
		{
			fldPassword.selectAll();
			fldPassword.forceFocus();
		}

		// The remember check box takes ctrl's saved choice, and ctrl can disable it.
		checkRememberPassword.setSelection(ctrl.getRememberPassword());
		checkRememberPassword.setEnabled(ctrl.getRememberPasswordAllowed());

		// Same rule as updateLoginButtonEnablement, applied to the freshly created button.
		if (fldUserName.getText().length() == 0)
		{
			btnLogin.setEnabled(false);
		}
		else
		{
			btnLogin.setEnabled(true);
		}
	}

	/**
	 * moreInfoTexts[0] holds labels and [1] the values at matching indices. The loop counts
	 * labels, so the value list must be at least as long. Each pair becomes two read-only
	 * StyledText cells in a two-column bordered grid that uses the info background colour.
	 */
	private void createDetailsControls(Composite parent, List[] moreInfoTexts)
	{
		List labelTexts = moreInfoTexts[0];
		List valueTexts = moreInfoTexts[1];

		Composite detailsBaseComposite = new Composite(parent, SWT.NONE);
		detailsBaseComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
		layout.marginHeight = 0;
		layout.marginBottom = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN);
		detailsBaseComposite.setLayout(layout);
		Color detailsColor = Display.getDefault().getSystemColor(SWT.COLOR_INFO_BACKGROUND);

		Composite gridComposite = new Composite(detailsBaseComposite, SWT.BORDER);
		gridComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout gridCompositeLayout = new GridLayout(2, false);
		gridComposite.setLayout(gridCompositeLayout);

		gridComposite.setBackground(detailsColor);

		for (int i = 0; i < labelTexts.size(); i++)
		{

			StyledText label = new StyledText(gridComposite, SWT.TOP);
			label.setText((String) labelTexts.get(i));
			label.setEditable(false);
			GridData gridData = new GridData();
			label.setLayoutData(gridData);
			label.setBackground(detailsColor);

			StyledText value = new StyledText(gridComposite, SWT.TOP);
			value.setText((String) valueTexts.get(i));
			value.setEditable(false);
			gridData = new GridData(SWT.FILL, SWT.DEFAULT, true, false);
			value.setLayoutData(gridData);
			value.setBackground(detailsColor);
		}

	}

	/**
	 * Builds a two-element array of label and value lists from ctrl's requestor info. Null gives
	 * one row with an empty label and "-". A String gives one URL row. A
	 * PSCAuthenticator.RequestorInfo gives six rows: prompt, host, site, port, protocol and
	 * getSheme. Any other object gives one row holding its toString.
	 */
	private List[] getMoreInfoTexts()
	{
		List<String> labelTexts = new ArrayList<String>();
		List<String> valueTexts = new ArrayList<String>();

		Object detailedRequestorInfoObject = ctrl.getAuthenticationReceiverInfo();

		if (detailedRequestorInfoObject == null)
		{
			labelTexts.add(""); //$NON-NLS-1$
			valueTexts.add("-"); //$NON-NLS-1$
		}
		else if (detailedRequestorInfoObject instanceof String)
		{
			labelTexts.add(Messages.getString("DlgLogin.Details_URL")); //$NON-NLS-1$
			valueTexts.add((String) detailedRequestorInfoObject);
		}
		else if (detailedRequestorInfoObject instanceof PSCAuthenticator.RequestorInfo)
		{
			PSCAuthenticator.RequestorInfo requestorInfo = (PSCAuthenticator.RequestorInfo) detailedRequestorInfoObject;
			labelTexts.add(Messages.getString("DlgLogin.Details_Prompt")); //$NON-NLS-1$
			valueTexts.add(requestorInfo.getPrompt());

			labelTexts.add(Messages.getString("DlgLogin.Details_Host")); //$NON-NLS-1$
			valueTexts.add(requestorInfo.getHost());

			labelTexts.add(Messages.getString("DlgLogin.Details_Site")); //$NON-NLS-1$
			valueTexts.add(requestorInfo.getSite().toString());

			labelTexts.add(Messages.getString("DlgLogin.Details_Port")); //$NON-NLS-1$
			// Joining with the empty string turns the numeric port into text.
			valueTexts.add("" + requestorInfo.getPort()); //$NON-NLS-1$

			labelTexts.add(Messages.getString("DlgLogin.Details_Protocol")); //$NON-NLS-1$
			valueTexts.add(requestorInfo.getProtocol());

			labelTexts.add(Messages.getString("DlgLogin.Details_Sheme")); //$NON-NLS-1$
			valueTexts.add(requestorInfo.getSheme());
		}
		else // Fallback if some newer or unknown type is returned
		{
			labelTexts.add(Messages.getString("")); //$NON-NLS-1$
			valueTexts.add(detailedRequestorInfoObject.toString());
		}

		List[] moreInfoTexts = new List[2];
		moreInfoTexts[0] = labelTexts;
		moreInfoTexts[1] = valueTexts;
		return moreInfoTexts;
	}

	/**
	 * NLS.bind fills the server name and the reason into the message pattern. The box offers Retry
	 * and Cancel, with Cancel as the default button at index 1. It returns true only when Retry,
	 * button 0, is chosen.
	 */
	@Override
	public boolean displayLoginFailedNotice(final String serverName, final String reason)
	{
		final String failedNoticeMessage = NLS.bind(
				Messages.getString("DlgLogin.LoginFailedNotice_Message"), new String[] {serverName, reason}); //$NON-NLS-1$

		MessageDialog messageDialog = new MessageDialog(shell, Messages
				.getString("DlgLogin.LoginFailedNotice_Title"), null, //$NON-NLS-1$
				failedNoticeMessage, MessageDialog.INFORMATION, new String[] {
						IDialogConstants.RETRY_LABEL, IDialogConstants.CANCEL_LABEL}, 1);
		int buttonNr = messageDialog.open();

		return (buttonNr == 0);// 0 is retryButton
	}

}
