/*
 * Shows a problem dialog for a failed SSL connection and lets the user inspect or save the server
 * certificate carried by the exception. The constructor takes the first certificate from an
 * SSLCommunicationException and picks an alias for it: the server connection's URL, or a fixed
 * fallback name. It then builds the button list from the certificate's type.
 * createButtonsForButtonBar turns that list into buttons, and buttonPressed sends each id to
 * reviewPressed, exportPressed or close. Export writes a new JKS keystore holding only this
 * certificate, reads the file back to verify it, and tells the user the outcome.
 */
package de.welreren.psc.client.dialogs.swt;

import com.velrevia.lib.eclipse.gui.ModificationProblemsDialog;
import com.velrevia.lib.eclipse.gui.dialogs.FileChooserDialog;
import com.velrevia.lib.io.FileSystemDefaultPaths;
import com.velrevia.lib.logging.ILogger;
import com.velrevia.lib.logging.Logger;
import com.velrevia.lib.ui.IModificationProblem;

import de.welreren.psc.client.PSCClientServiceFacade;
import de.welreren.psc.client.communication.SSLCommunicationException;
import de.welreren.psc.client.communication.ServerConnection;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLException;

import org.eclipse.equinox.internal.provisional.security.ui.X509CertificateViewDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * A specific Modification Problem Dialog for SSL Exceptions. Offers the user chances to review and
 * export the unsuccessful server certificate.
 */
public class SSLProblemDialog extends ModificationProblemsDialog {

	/**
	 * Used only for debug-level reports of stream close failures and export failures.
	 */
	private static final ILogger LOGGER = Logger.getLogger(SSLProblemDialog.class);
	
	/**
	 * buttonPressed compares the custom ids with equals on boxed values, so each must differ from
	 * the others and from CLOSE_ID.
	 */
	private static final Integer BTNID_ReviewCert = 1025;

	private static final String BTNLabel_ReviewCert = Messages
			.getString("SSLProblemDialog.BTNLabel_ReviewCert");//$NON-NLS-1$

	private static final Integer BTNID_ExportCert = 1026;

	private static final String BTNLabel_ExportCert = Messages
			.getString("SSLProblemDialog.BTNLabel_ExportCert");//$NON-NLS-1$

	private static final Integer BTNID_Close = IDialogConstants.CLOSE_ID;

	private static final String BTNLabel_Close = IDialogConstants.CLOSE_LABEL;

	/**
	 * createButtonsForButtonBar looks up every label here, so any id added to dialogButtonIdList
	 * needs an entry or its button gets a null label.
	 */
	private static final Map<Integer, String> ButtonIdLabelMap;
	static {
		ButtonIdLabelMap = new HashMap<Integer, String>();
		ButtonIdLabelMap.put(BTNID_ReviewCert, BTNLabel_ReviewCert);
		ButtonIdLabelMap.put(BTNID_ExportCert, BTNLabel_ExportCert);
		ButtonIdLabelMap.put(BTNID_Close, BTNLabel_Close);
	}

	/**
	 * Used both to write the export and to read it back, so the check parses the same format that
	 * was written.
	 */
	private static final String DEFAULT_TRUSTSTORE_FILEFORMAT = "JKS";

	private static final String TRUSTSORE_ENTRY_ALIAS_FALLBACK = "ServerCertificate";

	/**
	 * Protects the written store, unlocks it again during the check, and is shown to the user in
	 * the success message.
	 */
	private static final String DEFAULT_TRUSTSTORE_PASSWORD = "truststorepass";

	private static final String[] FILE_EXTENSIONS_FOR_JAVAKEYSTOREFILES = {"*.jks", "*.ks"};
	
	/**
	 * Null when the exception is not an SSLCommunicationException or carries no certificates.
	 */
	private final Certificate serverCertificate;
	/**
	 * Set only alongside serverCertificate, either to the server connection's URL or to the
	 * fallback alias.
	 */
	private final String trustStoreEntryAliasName;

	/**
	 * Button ids in display order; filled once in the constructor.
	 */
	private final ArrayList<Integer> dialogButtonIdList;

	/**
	 * @param parentShell
	 *            The shell dialog window
	 * @param serverID
	 *            The id of the server whose URL names the exported certificate entry, or null
	 * @param dialogTitle
	 *            The label for the title bar of the dialog
	 * @param dialogMessage
	 *            The presented message for the user explaining the situation
	 * @param modificationProblems
	 *            The list of {@link IModificationProblem}s which occurred
	 * @param sslException
	 *            The original {@link SSLException} to extract the server certificate
	 */
	public SSLProblemDialog(Shell parentShell, String serverID, String dialogTitle, String dialogMessage,
			Collection<IModificationProblem> modificationProblems, SSLException sslException){
		super(modificationProblems, dialogTitle, dialogMessage, parentShell);

		// Locals are used because final fields can be assigned only once, and the value is decided
		// across nested branches.
		Certificate theServerCertificate = null; 
		String theTrustStoreEntryAliasName = null;
		
		if(sslException instanceof SSLCommunicationException) {
			SSLCommunicationException sslCommunicationException = (SSLCommunicationException)sslException;
			// Any other SSLException subtype leaves both values null, so the dialog offers only
			// Close.
			Certificate[] serverCertificates = sslCommunicationException.getServerCertificates(); 
			if(serverCertificates != null && serverCertificates.length > 0) {
				// Only the first array element is kept; any further certificates are ignored.
				theServerCertificate = serverCertificates[0]; 
				// With a known serverID the alias is the connection's URL. With a null serverID,
				// or an ID the facade does not resolve, it is the fallback name.
				if(serverID != null){
					PSCClientServiceFacade facade = PSCClientServiceFacade.getFacade();
					ServerConnection serverConnection = facade.getServerConnection(serverID);
					if(serverConnection != null){
						theTrustStoreEntryAliasName = serverConnection.getURL();
					} else {
						theTrustStoreEntryAliasName = TRUSTSORE_ENTRY_ALIAS_FALLBACK;
					}
				} else {
					theTrustStoreEntryAliasName = TRUSTSORE_ENTRY_ALIAS_FALLBACK;
				}
			}
		}
		serverCertificate = theServerCertificate;
		trustStoreEntryAliasName = theTrustStoreEntryAliasName;
		
		// An X509 certificate gives Review, Export and Close. A non-X509 certificate gives Export
		// and Close. No certificate gives Close only.
		this.dialogButtonIdList = new ArrayList<Integer>();
		if (this.serverCertificate instanceof X509Certificate) {
			this.dialogButtonIdList.add(BTNID_ReviewCert);
		}
		if (this.serverCertificate != null) {
			this.dialogButtonIdList.add(BTNID_ExportCert);
		}
		this.dialogButtonIdList.add(BTNID_Close);
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		for(Integer buttonId : this.dialogButtonIdList) {
			// Only Close is made the default button.
			createButton(parent, buttonId, ButtonIdLabelMap.get(buttonId), buttonId.equals(BTNID_Close));
		}
	}
	

	@Override
	protected void buttonPressed(int buttonId) {
		// The value is boxed so it can be compared with equals against the Integer constants; ==
		// would compare references, and 1025 is outside the Integer cache.
		Integer button = Integer.valueOf(buttonId);
		if (BTNID_ReviewCert.equals(button)) {
			reviewPressed();
		} else if(BTNID_ExportCert.equals(button)) {
			exportPressed();
		} else if(BTNID_Close.equals(button)) {
			this.close();
		} else {
			// Any other id falls through to the superclass handling.
			super.buttonPressed(buttonId);
		}
	}

	/**
	 * The Review button exists only for an X509 certificate, so the else branch fires only with
	 * assertions enabled and does nothing otherwise.
	 */
	private void reviewPressed() {
		if (this.serverCertificate instanceof X509Certificate) {
			X509CertificateViewDialog d = new X509CertificateViewDialog(this.getShell(), (X509Certificate) this.serverCertificate);
			d.open();
		} else {
			assert false;
		}
	}
	
	private void exportPressed() {
		if(this.serverCertificate != null) {
			{
				FileChooserDialog fileChooserDialog = new FileChooserDialog(
						FILE_EXTENSIONS_FOR_JAVAKEYSTOREFILES, 
						FileSystemDefaultPaths.getDefaultUserPathForSaving(),
						this.getShell());

				// A null result means the user canceled, and nothing is written.
				File keystoreFile = fileChooserDialog.openForSave();
				
				if(keystoreFile == null) {
					return; // user hit cancel of the file filter selector dialog
				} else if(keystoreFile.exists()) {
					boolean confirmed = MessageDialog.openConfirm(
							this.getShell(), 
							Messages.getString("SSLProblemDialog.KeystoreOverwriteConfirm_Title"),//$NON-NLS-1$
							NLS.bind(Messages.getString("SSLProblemDialog.KeystoreOverwriteConfirm_Message"), keystoreFile));//$NON-NLS-1$
					
					if(confirmed == false){
						return; // user hit cancel of the overwrite confirmation dialog
					}
				}
				
				try {
					// Opening the stream truncates the file at once, so a failure after this point
					// can leave it empty or partial.
					FileOutputStream fos = new FileOutputStream(keystoreFile);
					try {
						KeyStore ks = KeyStore.getInstance(DEFAULT_TRUSTSTORE_FILEFORMAT);
						// Loading with a null stream sets up a new empty keystore, which must
						// happen before setEntry can be called.
						ks.load(null, DEFAULT_TRUSTSTORE_PASSWORD.toCharArray());
						
						KeyStore.TrustedCertificateEntry skEntry = new KeyStore.TrustedCertificateEntry(this.serverCertificate);
						// A trusted-certificate entry takes no protection parameter, hence null.
						ks.setEntry(this.trustStoreEntryAliasName, skEntry, null);
						
						ks.store(fos, DEFAULT_TRUSTSTORE_PASSWORD.toCharArray());
					} finally {
						// Closing inside finally releases the file even when building the store
						// fails. Close errors are only logged, so the original exception still
						// reaches the outer catch.
						try {
							fos.close();
						} catch (Exception e) {
							LOGGER.debug("Error while closing Trust-/Keystore FileOutputStream.", e);
						}
					}
					
					// read the written file back to verify it is a loadable keystore
					FileInputStream fin = new FileInputStream(keystoreFile);
					try {
						// Loading with the same password checks the file's integrity. Any failure
						// here takes the same error path as a failed write.
						KeyStore ks = KeyStore.getInstance(DEFAULT_TRUSTSTORE_FILEFORMAT);
						ks.load(fin, DEFAULT_TRUSTSTORE_PASSWORD.toCharArray());
						
					} finally {
						try {
							fin.close();
						} catch (Exception e) {
							LOGGER.debug("Error while closing Trust-/Keystore FileInputStream.", e);
						}
					}

				} catch (Exception e) {
					// Every exception from writing or verifying ends here. The error dialog
					// appears and the return skips the success message.
					LOGGER.debug("An Error occured while saving the Keystore" + keystoreFile + ". The File may be unuseable.", e);
					MessageDialog.openError(
							this.getShell(), 
							Messages.getString("SSLProblemDialog.KeystoreExportFailed_Title"),//$NON-NLS-1$
							NLS.bind(Messages.getString("SSLProblemDialog.KeystoreExportFailed_Message"), keystoreFile));//$NON-NLS-1$
					return;
				}
				
				// The password is shown so the user can open the exported store.
				MessageDialog.openInformation(
						this.getShell(), 
						Messages.getString("SSLProblemDialog.KeystoreExportSuccess_Title"),//$NON-NLS-1$
						NLS.bind(Messages.getString("SSLProblemDialog.KeystoreExportSuccess_Message"), keystoreFile,//$NON-NLS-1$
								DEFAULT_TRUSTSTORE_PASSWORD));
			}
		} else {
			// Export exists only when a certificate is present, so this fires only with assertions
			// enabled.
			assert false;
		}
	}
}
