/*
 * Bootstraps a client: setUpClient runs five phases in a fixed order, and subclasses add
 * application-specific work through the abstract hooks each phase calls. The first phase creates
 * the request forwarder, parameter manager, log manager and admin dialog controllers. The second
 * registers their parameter sets with the parameter manager, and the third reads the parameter
 * file. The fourth wires the forwarder and a new service facade, and the last starts the
 * application. The constructor stores the newest instance in a static field for global access.
 */
package de.welreren.psc.client;

import com.velrevia.lib.codec.EXDecoderException;
import com.velrevia.lib.logging.ILogger;
import com.velrevia.lib.logging.Logger;

import de.welreren.lib.xml.encoding.EncodableObjectBase;
import de.welreren.lib.xml.encoding.IEncodableObjectFactory;
import de.welreren.lib.xml.encoding.XMLContext;
import de.welreren.lib.xml.parameter.XMLConfigParameterMgr;
import de.welreren.psc.client.communication.RequestForwarder;
import de.welreren.psc.client.dialogs.CtrlLogin;
import de.welreren.psc.client.dialogs.DlgLoginIF;
import de.welreren.psc.client.dialogs.admin.CtrlAdminGroups;
import de.welreren.psc.client.dialogs.admin.CtrlAdminUsers;
import de.welreren.psc.client.dialogs.admin.CtrlChangePassword;
import de.welreren.psc.shared.message.PSCAbstractMessageDataFactory;
import de.welreren.psc.shared.serverexceptions.PSCAbstractExceptionDecoder;

import java.io.File;
import java.io.FileNotFoundException;

public abstract class PSCAbstractClientFactory implements IEncodableObjectFactory {

	private static final ILogger logger = Logger.getLogger(PSCAbstractClientFactory.class);

	/**
	 * Holds the most recently constructed instance; it is null until a subclass constructor runs.
	 */
	protected	static	PSCAbstractClientFactory	cf	= null;
	protected PSCAbstractGUIFactory guiFactory;
	protected RequestForwarder requestForwarder;
	protected XMLConfigParameterMgr parameterMgr;
	/**
	 * Optional base directory; the no-argument setUpClient leaves it unchanged, so it is null
	 * unless set elsewhere.
	 */
	File rootDir;

	private	final EOClientParameter clientParameter = new EOClientParameter();
	private final PSCAbstractExceptionDecoder exceptionDecoder;
	private PSCClientLogMgr logMgr;
	private final PSCAbstractMessageDataFactory msgFactory;
	private CtrlAdminUsers userAdminDialog;
	private CtrlAdminGroups groupAdminDialog;
	private CtrlChangePassword changePasswordDialog;

	protected PSCAbstractClientFactory(PSCAbstractGUIFactory guiFactory, PSCAbstractMessageDataFactory msgFactory, PSCAbstractExceptionDecoder exceptionDecoder) {
		this.guiFactory = guiFactory;
		this.msgFactory = msgFactory;
		this.exceptionDecoder = exceptionDecoder;
		cf = this;
	}

    /**
     * Order matters: registration uses objects made by createStaticObjects, and loading needs the
     * registered sets so that decoded elements reach the right objects.
     */
    protected PSCClientServiceFacade setUpClient() {
        createStaticObjects();
        registerParameterSets();
        loadParameters();
        PSCClientServiceFacade serviceFacade = constructClient();
        startClient();
        return serviceFacade;
    }

	protected PSCClientServiceFacade setUpClient(File rootDir) {
	    this.rootDir = rootDir;
	    createStaticObjects();
	    registerParameterSets();
	    loadParameters();
	    PSCClientServiceFacade serviceFacade = constructClient();
	    startClient();
	    return serviceFacade;
	}
	
	public	static	PSCAbstractClientFactory	getClientFactory() {
		return	cf;
	}
	
	
	protected	void	createStaticObjects() {
		
		// Make the basic framework, do not connect with anything yet. 
		requestForwarder 	= new RequestForwarder();
		parameterMgr 		= new XMLConfigParameterMgr();
		logMgr 				= new PSCClientLogMgr();
		
		userAdminDialog		= new CtrlAdminUsers(guiFactory.getAdminDialogFactory());		
		groupAdminDialog 	= new CtrlAdminGroups(guiFactory.getAdminDialogFactory());
		changePasswordDialog = new CtrlChangePassword(guiFactory.getAdminDialogFactory());
		
		createStaticApplObjects();			
	}
	
	protected	void	registerParameterSets() {
		parameterMgr.setRootElement(clientParameter);		
		// Registering this factory for the root tag makes decoding of ClientParameter return the
		// existing clientParameter instance instead of a new object.
		parameterMgr.registerEncodableObjectFactory(clientParameter.getTag(), this);
		
		logMgr.registerParameterSets(parameterMgr);
		requestForwarder.registerParameterSets(parameterMgr);

		registerApplParameterSets();
	}
	

	protected	void	loadParameters() {
		File	pFile = null;

		// Example: with application id abc, the system property abc.param names the file if it is
		// set; otherwise abc.xml is taken from rootDir or, without rootDir, from the user's home
		// directory.
		String pFileName = System.getProperty(getParameterFilePropertyName());
        if (pFileName != null) {
            pFile = new File(pFileName);
        } else {
            if (rootDir != null) {
                pFile = new File(rootDir, getDefaultParameterFileName());
            } else {
                pFile = new File(System.getProperty("user.home"), getDefaultParameterFileName());
            }
        }
        
		loadParameters(pFile);
	}

	protected	void	loadParameters(File pFile) {
		// The file is handed to the manager even when it does not exist yet.
		parameterMgr.setParameterFile(pFile);
		
		// Every path leaves the log manager configured, from the read parameters on success or
		// with defaults when the file is absent or fails to read.
		if (pFile.exists()) {

			try {
				parameterMgr.readParameters();				
				// Runs after reading so that log settings decoded from the file are applied.
				logMgr.setup();

				if (logger.isDebugEnabled()) {
					logger.debug("loadParameters() - Loaded parameters from file:" + pFile.getAbsolutePath());
				}
			} catch (FileNotFoundException e) {
				logMgr.constructWithDefaults(getApplicationIdentifier());
                logger.error("loadParameters() - Could not find parameter file.", e);
			} catch (EXDecoderException e) {
				logMgr.constructWithDefaults(getApplicationIdentifier());
                logger.error("loadParameters() - Could not read parameter file.", e);
			}
		} else {
			logMgr.constructWithDefaults(getApplicationIdentifier());
            logger.debug("loadParameters() - Could not find parameter file. Using defaults." + getApplicationIdentifier().getApplicationId());
		}
	}	
	
	private String getParameterFilePropertyName() {
	    return getApplicationIdentifier().getApplicationId() + ".param";
	}
	
	private String getDefaultParameterFileName() {
	    return getApplicationIdentifier().getApplicationId() + ".xml";
	}
	
	/**
	 * Returns the same clientParameter object each time its tag is requested; any other tag yields
	 * null.
	 */
	public	EncodableObjectBase	createEncodableObject(String	elementName, XMLContext context) throws EXDecoderException {
		if (clientParameter.getTag().equals(elementName))
			return	clientParameter;
		
		return	null;
	}
	
	protected	PSCClientServiceFacade		constructClient() {
		// Runs after parameters are loaded, so objects registered with parameterMgr already hold
		// their file values.
		requestForwarder.construct(msgFactory, exceptionDecoder, guiFactory, getApplicationIdentifier());
		
		PSCClientServiceFacade serviceFacade = new PSCClientServiceFacade();
		serviceFacade.construct(requestForwarder, parameterMgr, rootDir, getApplicationIdentifier());

		userAdminDialog.construct();
		groupAdminDialog.construct();
		changePasswordDialog.construct();
		
		constructApplClient();
		
		return serviceFacade;
	}
	
	protected	void	startClient() {		
		startAppl();
	}	

	public RequestForwarder getRequestForwarder() {
		return requestForwarder;
	}

	public PSCClientLogMgr getClientLogMgr() {
		return logMgr;
	}
	
	protected	abstract	void	registerApplParameterSets();

	protected	abstract	void	startAppl();
	
	protected	abstract	void	constructApplClient();

	protected	abstract	void	createStaticApplObjects();
	
	protected abstract	PSCApplicationIdentifier	getApplicationIdentifier();

	/**
	 * Builds a new controller around the GUI factory's login dialog on each call.
	 */
	public CtrlLogin getLoginDialog() {
		DlgLoginIF dlg = guiFactory.getLoginDialog();
		CtrlLogin ctrl = new CtrlLogin(dlg);
		return ctrl;
	}
}
