/*
 * Edits the list of servers stored under the "serverList" parameter subtree, as an Eclipse
 * preference page. init copies every stored server into a working list. The add, modify and delete
 * actions change only that copy and record each change in three tracking lists. performOk writes
 * the copy back, commits the parameters and tells the request forwarder about each added, modified
 * and deleted server. A state field (VIEW, MODIFY or ADD) decides which widgets are enabled, what
 * checkValidState requires and what performApply does. initForModify and initForAdd let other code
 * reuse just the detail form, with the list and buttons hidden.
 */
package de.welreren.fmca.client;

import com.velrevia.lib.UUIDGenerator;
import com.velrevia.lib.logging.ILogger;
import com.velrevia.lib.logging.Logger;

import de.welreren.lib.xml.parameter.EOParameterSetList;
import de.welreren.lib.xml.parameter.XMLConfigParameterMgr;
import de.welreren.psc.shared.message.EOServer;

import java.io.IOException;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

/**
 * The page is its own label provider, content provider and selection listener, so the list viewer
 * reads localServerList directly through getElements and must be refreshed whenever that list is
 * replaced.
 */
public class FMCAServerPreferencePage extends PreferencePage implements IWorkbenchPreferencePage, ILabelProvider, IStructuredContentProvider, ISelectionChangedListener {

	private static final ILogger logger = Logger.getLogger(FMCAServerPreferencePage.class);

	/**
	 * State values for the state field below; a page starts in VIEW.
	 */
	private static final int VIEW = 0;
	private static final int MODIFY = 1;
	private static final int ADD = 2;
	/**
	 * Factor between the seconds shown in the form and the milliseconds stored on EOServer: 180
	 * entered becomes 180000 ms.
	 */
	private static final int TIMER_RESOLUTION = 1000; // keep alive timer in ms
	/**
	 * Lowest interval in seconds that checkValidState accepts: 9 is rejected, 10 passes.
	 */
	public static final int MIN_TIMER_INTERVAL_SEC = 10;
	/**
	 * Shown in the interval field when no server is displayed, so a new server starts with 180
	 * seconds.
	 */
	public static final int DEFAULT_TIMER_INTERVAL_SEC = 180;
	/**
	 * Shared by all page instances; it gives each added server its ID, which checkValidState uses
	 * to tell the edited server apart from others with the same name.
	 */
	private static UUIDGenerator uidGenerator = new UUIDGenerator();

	/**
	 * Decides whether an empty name is reported as a plain message or as an error. It becomes true
	 * once a non-empty name is validated or initForModify runs, so a fresh add form first shows
	 * only a hint.
	 */
	private boolean userHasDoneSomething = false;
	
	private ListViewer viewer;

	private Button btnAdd;
	private Button btnModify;
	private Button btnDelete;
	private Button btnTest;

	private Composite preferencePageParent;

	private Text fldServerName;
	private Text fldServerURL;
	private Text fldTimerInterval;
	
	
	private XMLConfigParameterMgr parameterMgr;
	private EOParameterSetList parameterServerList;
	/**
	 * Working copies shown in the viewer; edits here leave the stored parameters untouched until
	 * performOk.
	 */
	private List<EOServer> localServerList;
	
	/**
	 * Changes made since the last load, replayed to the request forwarder in performOk; a server
	 * added and then deleted before OK ends up in neither list.
	 */
	private final List<EOServer> addedServerList = new ArrayList<EOServer>();
	private final List<EOServer> deletedServerList = new ArrayList<EOServer>();
	private final List<EOServer> modifiedServerList = new ArrayList<EOServer>();
	
	private int state = VIEW;
	/**
	 * Set by any applied edit or delete; performOk writes back only when it is true.
	 */
	boolean modified = false;
	
	/**
	 * Server whose details fill the form, null while adding; only displayServerDetails sets it,
	 * and a MODIFY apply writes straight into this object.
	 */
	EOServer currentServer;
	
	/**
	 * Must run before createContent, because getElements reads localServerList; each entry is
	 * copied so edits don't reach the stored set before setNewElements.
	 */
	public void init(final IWorkbench workbench) {
		
		parameterMgr=PSCServices.getServiceFacade().getParameterManager();
		parameterServerList = (EOParameterSetList)parameterMgr.getSubtree("serverList");
		
		localServerList = new ArrayList<EOServer>();
		for (Object server : parameterServerList.getArrayList()) {
			localServerList.add(((EOServer) server).copy());
		}
	
	}
	
	/**
	 * State is set before createContent so the list and button bar are hidden. Selecting the
	 * server fires selectionChanged, which resets state to VIEW and fills the form, so state is
	 * set to MODIFY again before the widgets are enabled.
	 */
	public void initForModify(final Composite parentPage, final EOServer server) {
		// Set first so that an empty name shows as an error at once rather than as a hint.
		userHasDoneSomething = true;
		init(PlatformUI.getWorkbench());
		
		this.state = MODIFY;
		
		createContent(parentPage);
		selectServer(server);
		displayServerDetails(getFirstSelectedServer());
		state = MODIFY;
		setWidgetState();
				
		fldServerName.setFocus();
		// Validates the loaded values so page validity matches the server being edited.
		checkValidState();
	}
	
	/**
	 * The new viewer has no selection, so getFirstSelectedServer gives null and the form is
	 * cleared with the default interval; the page then stays invalid until the user fills it in.
	 */
	public void initForAdd(final Composite parentPage) {
		init(PlatformUI.getWorkbench());
		
		state = ADD;
		
		createContent(parentPage);
		displayServerDetails(getFirstSelectedServer());
		setWidgetState();
		setValid(false);
	}
	
	
	private void selectServer(final EOServer server) {	
		// reveal is true, so the list scrolls to the selected entry.
		StructuredSelection selection = new StructuredSelection(Collections.singletonList(server));
		viewer.setSelection(selection, true);
	}
	
	/**
	 * Called by the preference framework; wraps the whole page in one zero-margin column.
	 */
	public Control createContents(final Composite parent) {
		preferencePageParent = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		preferencePageParent.setLayout(layout);
		preferencePageParent.setFont(parent.getFont());

		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;		
		preferencePageParent.setLayoutData(gridData);
		
		createContent(preferencePageParent);
		
		setWidgetState();
		
		// Building the widgets counts as no change, so performOk writes nothing back unless the
		// user acts afterwards.
		modified = false;
		
		return preferencePageParent;
	}
	
	public void createContent(final Composite parentPage) {
		GridLayout layout;
		GridData gridData;
	
		viewer = new ListViewer(parentPage, SWT.V_SCROLL | SWT.BORDER);
	    viewer.setLabelProvider(this);
	    viewer.setContentProvider(this);
	    // The input object is ignored; getElements always returns localServerList.
	    viewer.setInput(this);
	    viewer.addSelectionChangedListener(this);
		
		gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.verticalAlignment = GridData.FILL;
		// 50-pixel preferred height, while the list still takes any spare vertical space.
		gridData.heightHint = 50;
		gridData.grabExcessVerticalSpace = true;
	    viewer.getList().setLayoutData(gridData);
		
	    //Button Bar
		Composite btnBar = new Composite(parentPage, SWT.NONE);
	    layout = new GridLayout();	    
	    // Four equal columns, one for each button.
	    layout.numColumns = 4;
		layout.makeColumnsEqualWidth = true;
		btnBar.setLayout(layout);

		btnAdd = new Button(btnBar, SWT.PUSH);
		btnAdd.setText(Messages.getString("FMCAServerPreferencePage.Add_1")); //$NON-NLS-1$
		gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		btnAdd.setLayoutData(gridData);
		btnAdd.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				addServer();
			}
		});
		
		btnModify = new Button(btnBar, SWT.PUSH);
		btnModify.setText(Messages.getString("FMCAServerPreferencePage.Modify_2")); //$NON-NLS-1$
		gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		btnModify.setLayoutData(gridData);
		btnModify.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				modifyServer();
			}
		});

		btnDelete = new Button(btnBar, SWT.PUSH);
		btnDelete.setText(Messages.getString("FMCAServerPreferencePage.Delete_3")); //$NON-NLS-1$
		gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		btnDelete.setLayoutData(gridData);
		btnDelete.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				deleteServer();
			}
		});
		
		btnTest = new Button(btnBar, SWT.PUSH);
		btnTest.setText(Messages.getString("FMCAServerPreferencePage.Test_14")); //$NON-NLS-1$
		gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		btnTest.setLayoutData(gridData);
		btnTest.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				testSelectedServer();
			}
		});
		// The Test button is wired but hidden; setWidgetState still toggles whether it is enabled.
		btnTest.setVisible(false);
		
		//Entry
		Group grpDetails = new Group(parentPage, SWT.SHADOW_NONE);
		grpDetails.setText(Messages.getString("FMCAServerPreferencePage.Details_4")); //$NON-NLS-1$
		layout = new GridLayout();
		layout.numColumns = 2;
		layout.marginHeight = 5;
		layout.marginWidth = 5;
		layout.horizontalSpacing = 5;
		layout.verticalSpacing = 5;
		grpDetails.setLayout(layout);
		gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		grpDetails.setLayoutData(gridData);

		Label lblServerName = new Label(grpDetails, SWT.NONE);
		lblServerName.setText(Messages.getString("FMCAServerPreferencePage.Name_5")); //$NON-NLS-1$
		lblServerName.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_CENTER));


		fldServerName = new Text(grpDetails, SWT.BORDER);
		gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		fldServerName.setLayoutData(gridData);
		// Each field's listener re-validates on every change, including the setText calls made by
		// displayServerDetails.
		fldServerName.addModifyListener(new ModifyListener(){
			public void modifyText(final ModifyEvent e) {
				checkValidState();
			}
		});

		Label lblServerURL = new Label(grpDetails, SWT.NONE);
		lblServerURL.setText(Messages.getString("FMCAServerPreferencePage.URL_6")); //$NON-NLS-1$
		lblServerURL.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_CENTER));

		fldServerURL = new Text(grpDetails, SWT.BORDER);
		gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		fldServerURL.setLayoutData(gridData);
		fldServerURL.addModifyListener(new ModifyListener(){
			public void modifyText(final ModifyEvent e) {
				checkValidState();
			}
		});
		
		Label lblTimer = new Label(grpDetails, SWT.NONE);
		lblTimer.setText(Messages.getString("FMCAServerPreferencePage.Keep_Alive_Timer_(ms)_7")); //$NON-NLS-1$
		lblTimer.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_CENTER));

		fldTimerInterval = new Text(grpDetails, SWT.BORDER);
		gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		fldTimerInterval.setLayoutData(gridData);
		fldTimerInterval.addModifyListener(new ModifyListener(){
			public void modifyText(final ModifyEvent e) {
				checkValidState();
			}
		});

		// hide server list and button bar if not in view state
		if (state == ADD || state == MODIFY) {
			viewer.getControl().setVisible(false);
			btnBar.setVisible(false);
		}
	}
	
	/**
	 * Nothing is added yet; with currentServer null, the duplicate-name check compares against
	 * every server until performApply creates the entry.
	 */
	private void addServer() {
		state = ADD;
		setWidgetState();
				
		displayServerDetails(null);
	}
	
	/**
	 * Asks once for each selected server; button index 0 is Yes. A server still in addedServerList
	 * was never stored, so it is just dropped from that list; otherwise it is recorded for
	 * removal, and any pending modification of it is discarded.
	 */
	private void deleteServer() {
		StructuredSelection selection = (StructuredSelection)viewer.getSelection();
		if (!selection.isEmpty()) {
	        Iterator iterator = selection.iterator();
	        while (iterator.hasNext()) {
	    		EOServer deletedServer = (EOServer)iterator.next();
	    		String msg = Messages.getString("FMCAServerPreferencePage.Do_you_really_want_to_delete_the_server__2") + deletedServer.getServerName() + "?"; //$NON-NLS-1$ //$NON-NLS-2$
	    		msg += Messages.getString("FMCAServerPreferencePage._nNote__The_local_configuration_and_cached_data_of_the_projects_of_this_server_will_be_deleted_too._4"); //$NON-NLS-1$
	    		MessageDialog removeProjectDialog = new MessageDialog(getShell(), Messages.getString("FMCAServerPreferencePage.Delete_Server_5"), //$NON-NLS-1$
	    							null, msg, MessageDialog.QUESTION, new String[] {Messages.getString("FMCAServerPreferencePage.Yes_6"), Messages.getString("FMCAServerPreferencePage.No_7")}, 0); //$NON-NLS-1$ //$NON-NLS-2$
	    		int success = removeProjectDialog.open();
	    		if (success == 0){								
					localServerList.remove(deletedServer);
					if (!addedServerList.contains(deletedServer))
						deletedServerList.add(deletedServer);
					else 
						addedServerList.remove(deletedServer);
					if ( modifiedServerList.contains(deletedServer) )
						modifiedServerList.remove(deletedServer);
		    	}
	        }
	        
	        // Re-reads localServerList after all dialogs so the removed entries disappear.
	        viewer.refresh();
	        modified = true;
	        //set view mode
	        state = VIEW;
	        setWidgetState();        
		}
	}
	
	/**
	 * Opens one dialog per selected server: information on success, an error with the reason on
	 * failure.
	 */
	private void testSelectedServer() {
		StructuredSelection selection = (StructuredSelection) viewer.getSelection();
		Iterator i = selection.iterator();	
		while(i.hasNext()) {
			EOServer server = (EOServer)i.next();
			String error = testServerConnection(server);			
			if(error == null) {
			  MessageDialog mDialog = new MessageDialog(getShell(), Messages.getString("FMCAServerPreferencePage.Testing_server..._8"), //$NON-NLS-1$
				      null, Messages.getString("FMCAServerPreferencePage.Server__9") + server.getServerURL() + Messages.getString("FMCAServerPreferencePage._found._10"), //$NON-NLS-1$ //$NON-NLS-2$
				      MessageDialog.INFORMATION, new String[]{IDialogConstants.OK_LABEL}, 0);
			  mDialog.open();
			}
			else {
			  String msg = Messages.getString("FMCAServerPreferencePage.Unable_to_connect_to_server__12") + server.getServerURL() + "."; //$NON-NLS-1$ //$NON-NLS-2$
			  msg += Messages.getString("FMCAServerPreferencePage._nReason___14") + error; //$NON-NLS-1$
			  MessageDialog mDialog = new MessageDialog(getShell(), Messages.getString("FMCAServerPreferencePage.Testing_server..._11"), //$NON-NLS-1$
			      null, msg, MessageDialog.ERROR, new String[]{IDialogConstants.OK_LABEL}, 0);
			  mDialog.open();
			}
		}
	}
	
	public String testServerConnection(final EOServer server) {
		try {
			URL url = new URL(server.getServerURL());
			String host = url.getHost();
			int	port = url.getPort();
			if(port < 0 ) {
				port = url.getDefaultPort();
			}
			Socket s = new Socket(host,port);
			s.close();
			return null;
		}
		catch(Throwable ta) {
			logger.error(ta);
			return ta.getLocalizedMessage();
		}
	}
	
	
	/**
	 * Modify is enabled only while a server is selected, so the form shows an existing server
	 * here.
	 */
	private void modifyServer() {
		state = MODIFY;
		setWidgetState();
		
		displayServerDetails(getFirstSelectedServer());
	}
	
	@Override
	protected void performDefaults() {
		super.performDefaults();
		
		localServerList = new ArrayList<EOServer>();
		for (Object server : parameterServerList.getArrayList()) {
			localServerList.add(((EOServer) server).copy());
		}
		addedServerList.clear();
		deletedServerList.clear();
		modifiedServerList.clear();
		viewer.refresh();
		displayServerDetails(getFirstSelectedServer());
		
		state = VIEW;
		setWidgetState();
	}
	
	/**
	 * VIEW has nothing pending. ADD builds a new EOServer with a fresh UUID, and MODIFY writes the
	 * form into currentServer, which is the working copy itself. performOk calls this first, so
	 * unapplied form edits are kept.
	 */
	public void performApply() {
		switch (state) {
			case VIEW:
			    break;
			case ADD: {
				EOServer newServer = new EOServer(); 
				newServer.setServerID(uidGenerator.getUUID());
			
				newServer.setServerName(fldServerName.getText().trim());
				newServer.setServerURL(fldServerURL.getText().trim());
				localServerList.add(newServer);
				// A new server goes to addedServerList unless an equal entry is pending deletion,
				// in which case that deletion is cancelled instead.
				if (!deletedServerList.contains(newServer))
					addedServerList.add(newServer);
				else
					deletedServerList.remove(newServer);
				setTimerInterval(newServer);
				viewer.add(newServer);
				// The new entry is the last item, so the last list index highlights it.
				viewer.getList().select(viewer.getList().getItemCount() - 1);
				modified = true;
				state = VIEW;
				setWidgetState();
				}
				break;
			case MODIFY:
				currentServer.setServerName(fldServerName.getText().trim());
				currentServer.setServerURL(fldServerURL.getText().trim());
				setTimerInterval(currentServer);
				// A server added in this session is sent as an add that already carries the edited
				// values, so it is not also listed as modified; the inner check keeps duplicates
				// out.
				if (!addedServerList.contains(currentServer)) {
					if (!modifiedServerList.contains(currentServer))
						modifiedServerList.add(currentServer);
				}
				// Redraws only this element's label, such as its new name and URL.
				viewer.update(currentServer, null);
				modified = true;
				state = VIEW;
				setWidgetState();
				break;
			default:
				state = VIEW;
				break;
		}
	}

	/**
	 * Parses the field as seconds and stores milliseconds: "180" gives 180000. A result of zero or
	 * less leaves the server's interval unchanged, and unparseable text is only logged. Values
	 * above 2147483 seconds overflow the int product and may wrap.
	 */
	private void setTimerInterval(EOServer server){
		String timeIntervalString = fldTimerInterval.getText();
		try{
			int interval_ms = Integer.parseInt(timeIntervalString) * TIMER_RESOLUTION;
			if(interval_ms > 0) {
				server.setTimerInterval(interval_ms);
			}
		}
		catch(NumberFormatException e){
			logger.error(Messages.getString("FMCAServerPreferencePage.setTimerInterval()_-_Invalid_Timer_Interval__8")+timeIntervalString,e); //$NON-NLS-1$
		}
	}
	
	/**
	 * Saves the whole working list, commits, then notifies the forwarder of adds, modifications
	 * and deletions in that order. An IOException returns false, which keeps the page open and
	 * skips the notifications.
	 */
	public boolean performOk() {
		performApply();
		if (modified) {
			try {
				parameterServerList.setNewElements(localServerList);
				parameterMgr.commitParameters();
	
				// inform request forwarder about new server info
				for (EOServer server : addedServerList) {
					PSCServices.getServiceFacade().getRequestForwarder().addServerConnection(server);
				}
				for (EOServer server : modifiedServerList) {
					PSCServices.getServiceFacade().getRequestForwarder().modifyServerConnection(server);
				}
				for (EOServer server : deletedServerList) {
					PSCServices.getServiceFacade().getRequestForwarder().removeServerConnection(server);
				}
				
			}
			catch(IOException e) {
				return false;
			}
		}
		return true;
	}
	
	
	/**
	 * The name and URL fields are editable only in ADD and MODIFY. The interval field stays
	 * disabled in every state, so it only shows the default or stored value. In MODIFY, Add stays
	 * enabled so the user can switch to adding.
	 */
	private void setWidgetState() {
		boolean serverSelected = !viewer.getSelection().isEmpty();
		
		switch (state) {
		case VIEW:
			fldServerName.setEnabled(false);
			fldServerURL.setEnabled(false);
			fldTimerInterval.setEnabled(false);
			if (serverSelected) {
				btnDelete.setEnabled(true);
				btnTest.setEnabled(true);
				btnModify.setEnabled(true);
				btnAdd.setEnabled(true);
			}
			else {
				btnDelete.setEnabled(false);
				btnTest.setEnabled(false);
				btnModify.setEnabled(false);
				btnAdd.setEnabled(true);
			}
			break;
		case MODIFY:
			fldServerName.setEnabled(true);
			fldServerURL.setEnabled(true);
			fldTimerInterval.setEnabled(false);

			btnDelete.setEnabled(false);
			btnTest.setEnabled(false);
			btnModify.setEnabled(false);
			btnAdd.setEnabled(true);
			break;
		case ADD:
			fldServerName.setEnabled(true);
			fldServerURL.setEnabled(true);
			fldTimerInterval.setEnabled(false);
			
			btnDelete.setEnabled(false);
			btnTest.setEnabled(false);
			btnModify.setEnabled(false);
			btnAdd.setEnabled(false);
			
			break;				
		default:
			break;
		}
	}
		
	/**
	 * Checks, in order: name present, name unique, URL present, URL form, interval present,
	 * interval numeric and at least 10. The first failure sets an error, marks the page invalid
	 * and returns. For example, name "A", URL "host/" and interval "180" give a warning about the
	 * missing http prefix, but the page is valid.
	 */
	private void checkValidState() {
		setMessage(null);
		setErrorMessage(null);
		switch (state) {
			case ADD :
			case MODIFY :	
				if (fldServerName.getText().length() == 0) {
					if ( userHasDoneSomething ) {
						this.setErrorMessage(Messages.getString("FMCAServerPreferencePage.Server_Name_is_missing._9")); //$NON-NLS-1$
					} else {
						this.setMessage(Messages.getString("FMCAServerPreferencePage.Server_Name_is_missing._9")); //$NON-NLS-1$						
					}
					setValid(false);
					return;
				}
				userHasDoneSomething = true;
				// While modifying, a name may repeat only on the server with the same ID, which is
				// the one being edited; while adding, any equal name is rejected. The comparison
				// is exact and untrimmed, although performApply trims the stored name.
				for (EOServer serverInList : localServerList) {
					if (currentServer != null) {
						if (serverInList.getServerName().equals(fldServerName.getText()) && !serverInList.getServerID().equals(currentServer.getServerID())) {
							setErrorMessage(Messages.getString("FMCAServerPreferencePage.Server_name_already_in_use._1")); //$NON-NLS-1$
							setValid(false);
							return;
						}					
					} else {
						if (serverInList.getServerName().equals(fldServerName.getText())) {
							setErrorMessage(Messages.getString("FMCAServerPreferencePage.Server_name_already_in_use._1")); //$NON-NLS-1$
							setValid(false);
							return;
						}
					}
				}
				if (fldServerURL.getText().length() == 0) {
					setErrorMessage(Messages.getString("FMCAServerPreferencePage.Server_URL_is_missing._10")); //$NON-NLS-1$
					setValid(false);
					return;
				}
				
				// The URL warnings don't return, so later checks still run and can replace the
				// warning with an error.
				if ( !fldServerURL.getText().startsWith("http://") && !fldServerURL.getText().startsWith("https://") ) { //$NON-NLS-1$ //$NON-NLS-2$
					setMessage(Messages.getString("FMCAServerPreferencePage.Server_URL_StartsNotWithHttp"),IMessageProvider.WARNING); //$NON-NLS-1$
					
					userHasDoneSomething = true;
				} else if (!fldServerURL.getText().endsWith("/")) { //$NON-NLS-1$
					setMessage(Messages.getString("FMCAServerPreferencePage.Server_URL_EndsNotWithSlash"),IMessageProvider.WARNING); //$NON-NLS-1$
					userHasDoneSomething = true;
				} else {
					userHasDoneSomething = true;
				}
		
				if (fldTimerInterval.getText().length() == 0) {
					setErrorMessage(Messages.getString("FMCAServerPreferencePage.Keep_Alive_Timer_not_set._11")); //$NON-NLS-1$
					setValid(false);
					return;
				}
	
				String timeString = fldTimerInterval.getText();
				try{ 
					int interval_sec = Integer.parseInt(timeString);
					// "9" is rejected here, and "10" passes.
					if(interval_sec < MIN_TIMER_INTERVAL_SEC){
						setErrorMessage(Messages.getString("FMCAServerPreferencePage.Keep_Alive_Timer_must_be_positive._12")); //$NON-NLS-1$
						setValid(false);
						return;
					}
				}
				catch(NumberFormatException e){
					// Removes the last character, so "18a" becomes "18". setText fires the modify
					// listener, which validates again; "1x2" shrinks to "1x" and then to "1".
					// Empty text never gets here, because the empty check returned earlier.
					fldTimerInterval.setText(timeString.substring(0,timeString.length()-1));
					setErrorMessage(Messages.getString("FMCAServerPreferencePage.Only_numbers_allowed._13")); //$NON-NLS-1$
					setValid(false);
					return;
				}
					
				setValid(true);
				break;
			// Nothing is being edited, so the page is always valid.
			case VIEW :	
				setValid(true);
				break;
			default :
		}
	}	 	
	
	
	// interface ILabelProvider
	public Image getImage(final Object element) {
		return null;
	}
	
	public String getText(final Object element) {
		EOServer server = (EOServer) element;
		return server.getServerName() + " (" + server.getServerURL() + ")"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	public void addListener(final ILabelProviderListener listener) {		
	}

	public boolean isLabelProperty(final Object element, final String property) {
		return false;
	}

	public void removeListener(final ILabelProviderListener listener) {
	}


	// interface IStructuredContentProvider
	public Object[] getElements(final Object inputElement) {
		// Returns an array of the current working list, whatever the input object is.
		return localServerList.toArray();
	}

	public void inputChanged(final Viewer viewerObj, final Object oldInput, final Object newInput) {
	}
	
	
	// interface ISelectionChangedListener
	public void selectionChanged(final SelectionChangedEvent event) {
		   // Any selection change leaves ADD or MODIFY and refills the form, so unapplied edits
		   // are lost.
		   state = VIEW;			   
		   displayServerDetails(getFirstSelectedServer());
		   setWidgetState();
	}
	
	
	private EOServer getFirstSelectedServer() {
		StructuredSelection selection = (StructuredSelection)viewer.getSelection();
		// Null when nothing is selected; with several selected, only the first is shown.
		return (EOServer)selection.getFirstElement();
	}

	/**
	 * Keeps currentServer in step with the form. Each setText fires validation.
	 */
	private void displayServerDetails(final EOServer data) {
		currentServer = data;
		if (data == null) {
			fldServerName.setText(""); //$NON-NLS-1$
			fldServerURL.setText(""); //$NON-NLS-1$
			fldTimerInterval.setText(String.valueOf(DEFAULT_TIMER_INTERVAL_SEC));
		} else {
			fldServerName.setText(data.getServerName());
			fldServerURL.setText(data.getServerURL());
			// Integer division turns milliseconds back into seconds: 180000 shows "180", and 1500
			// shows "1".
			fldTimerInterval.setText(String.valueOf(data.getTimerInterval() / TIMER_RESOLUTION));
		}
		// Selects the whole text of each field, so typing replaces the value.
		fldServerName.setSelection(0, fldServerName.getText().length());
		fldServerURL.setSelection(0, fldServerURL.getText().length());
		fldTimerInterval.setSelection(0, fldTimerInterval.getText().length());
	}

}
