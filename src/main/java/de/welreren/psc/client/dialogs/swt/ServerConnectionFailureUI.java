/*
 * Turns a connection failure into one dialog, chosen by the throwable's cause first and its own
 * type second. An SSLException cause opens SSLProblemDialog, and an AlienHTTPResponseException
 * cause opens HTTPResponseProblemDialog. Every other throwable opens a generic
 * ModificationProblemsDialog, whose cause text, consequence text and severity depend on the
 * exception type. Each dialog gets a single IModificationProblem built on the spot.
 */
package de.welreren.psc.client.dialogs.swt;

import com.velrevia.lib.eclipse.gui.ModificationProblemsDialog;
import com.velrevia.lib.ui.IModificationProblem;

import de.welreren.psc.client.communication.LoginCanceledException;
import de.welreren.psc.client.communication.ServerAccessRestrictedToUpdatesException;
import de.welreren.psc.client.communication.ServerNotAvailableException;
import de.welreren.psc.client.communication.UnknownServerException;
import de.welreren.psc.client.communication.transmissionprocessor.AlienHTTPResponseException;
import de.welreren.psc.shared.serverexceptions.EXNeedReloginException;
import de.welreren.psc.shared.serverexceptions.EXServerException;

import java.util.Collections;

import javax.net.ssl.SSLException;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.widgets.Shell;

public class ServerConnectionFailureUI {

	/**
	 * A null or empty p_dialogMessage is replaced by the standard message. The same message and
	 * the standard title go to every dialog.
	 */
	public static void troubleshootServerConnectionFailure(final Shell parentShell, String p_dialogMessage, final Throwable th) {
		// With assertions disabled, a null throwable returns silently without any dialog.
		if (th == null) {
			assert false: "no connection Failure! - troubleshooting makes no sense.";
			return;
		}
		
		String dialogTitle = Messages.getString("ServerConnectionFailureUI.ConnectionFailureStandardDialogTitle");
	
		String dialogMessage = null;
		if(p_dialogMessage == null || p_dialogMessage.length() == 0) {
			dialogMessage = Messages.getString("ServerConnectionFailureUI.ConnectionFailureStandardMessage");
		} else {
			dialogMessage = p_dialogMessage;
		}
		
		// The cause is checked before the throwable's own type, so a ServerNotAvailableException
		// caused by an SSLException opens the SSL dialog, not the generic one.
		if (th.getCause() instanceof SSLException) {
			// Only ServerNotAvailableException supplies a server ID. Other types pass null, which
			// makes SSLProblemDialog use its fallback alias.
			String serverID = (th instanceof ServerNotAvailableException)
					? ((ServerNotAvailableException) th).getServerID()
						: null;

			SSLProblemDialog dialog = new SSLProblemDialog(parentShell, serverID, dialogTitle, dialogMessage,
					Collections.<IModificationProblem> singletonList(new IModificationProblem() {
						@Override
						public String getHumanReadableDescriptionOfCause() {
							return Messages.getString("ServerConnectionFailureUI.Cause4SSLException");
						}

						@Override
						public String getHumanReadableDescriptionOfConsequence() {
							// Reads th's localized message each time the dialog asks for the
							// consequence.
							return th.getLocalizedMessage();
						}

						@Override
						public int getSeverity() {
							// Both the SSL and the HTTP problem are shown as warnings.
							return IStatus.WARNING;
						}
					}), (SSLException) th.getCause());
			dialog.open();
		
		} else if (th.getCause() instanceof AlienHTTPResponseException) {
			HTTPResponseProblemDialog dialog = new HTTPResponseProblemDialog(parentShell, dialogTitle, dialogMessage,
					Collections.<IModificationProblem> singletonList(new IModificationProblem() {
						@Override
						public String getHumanReadableDescriptionOfCause() {
							return Messages.getString("ServerConnectionFailureUI.Cause4AlienHTTPResponseException");
						}

						@Override
						public String getHumanReadableDescriptionOfConsequence() {
							return th.getLocalizedMessage();
						}

						@Override
						public int getSeverity() {
							return IStatus.WARNING;
						}
					}),  (AlienHTTPResponseException) th.getCause());
			dialog.open();
			
		} else {
			// These defaults apply to any type no branch matches: cause is th's message,
			// consequence is the dialog message, and severity is warning.
			boolean showDialog = true;
			String humanReadableDescriptionOfCause = th.getLocalizedMessage();
			String humanReadableDescriptionOfConsequence = dialogMessage;
			int severity = IStatus.WARNING;
			// The first matching instanceof test wins, so a throwable that passes several tests
			// gets only the earliest branch.
			if (th instanceof LoginCanceledException) {
				// Should not happen here.
				showDialog = false;
				// A canceled login shows no dialog at all; the assert fires only with assertions
				// enabled.
				assert false;
			} else if (th instanceof ServerAccessRestrictedToUpdatesException) {
				humanReadableDescriptionOfCause = Messages.getString("ServerConnectionFailureUI.Cause4ServerAccessRestrictedToUpdatesException");
				humanReadableDescriptionOfConsequence = Messages.getString("ServerConnectionFailureUI.Consequence4ServerAccessRestrictedToUpdatesException");
				// This is the only branch that raises severity to error.
				severity = IStatus.ERROR;
				showDialog = true;
			} else if (th instanceof ServerNotAvailableException) {
				humanReadableDescriptionOfCause = Messages.getString("ServerConnectionFailureUI.Cause4ServerNotAvailableException");
				humanReadableDescriptionOfConsequence = th.getLocalizedMessage();
				showDialog = true;
			} else if (th instanceof UnknownServerException) {
				// Should not happen here.
				showDialog = true;
				// With assertions disabled, an UnknownServerException still shows the dialog with
				// the default texts.
				assert false;
			} else if (th instanceof EXNeedReloginException) {
				humanReadableDescriptionOfCause = Messages.getString("ServerConnectionFailureUI.Cause4EXNeedReloginException");
				humanReadableDescriptionOfConsequence = th.getLocalizedMessage();
				showDialog = true;
			} else if (th instanceof EXServerException) {
				humanReadableDescriptionOfCause = Messages.getString("ServerConnectionFailureUI.Cause4EXServerException");
				humanReadableDescriptionOfConsequence = th.getLocalizedMessage();
				showDialog = true;
			} else {
				// no specific handling possible.
			}
			
			if (showDialog) {
				// Copies into finals are needed because the anonymous class can capture only
				// locals that are never reassigned, and the originals are.
				final int finalSeverity = severity;
				final String finalCause = humanReadableDescriptionOfCause;
				final String finalConsequence = humanReadableDescriptionOfConsequence;
				ModificationProblemsDialog mpDialog = new ModificationProblemsDialog(
						Collections.<IModificationProblem> singletonList(new IModificationProblem() {
							@Override
							public String getHumanReadableDescriptionOfCause() {
								return finalCause;
							}

							@Override
							public String getHumanReadableDescriptionOfConsequence() {
								return finalConsequence;
							}

							@Override
							public int getSeverity() {
								return finalSeverity;
							}
						}),
						dialogTitle, dialogMessage, parentShell);
				mpDialog.open();
			}
		}
	}
}
