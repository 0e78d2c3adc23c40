/*
 * Callback notified when the user selects a server; implementations may reject the connection
 * through any of the four declared checked exceptions.
 */
package de.welreren.psc.client.dialogs.swt;

import de.welreren.psc.client.communication.LoginCanceledException;
import de.welreren.psc.client.communication.ServerConnection;
import de.welreren.psc.client.communication.ServerNotAvailableException;
import de.welreren.psc.client.communication.UnknownServerException;
import de.welreren.psc.shared.serverexceptions.EXServerException;

/**
 *         Listener which reacts on the event of a selected server
 */
public interface IServerSelectionListener {
	/**
	 * Receives the chosen connection; each declared exception lets the caller handle that failure
	 * case.
	 */
	public void serverSelected(ServerConnection server)
		throws ServerNotAvailableException,
		EXServerException,
		LoginCanceledException,
		UnknownServerException;
}
