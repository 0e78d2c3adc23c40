/*
 * Wraps a read-only SWT combo listing the server connections from the client facade, with combo
 * index equal to list index. Selections, whether made by the user or through select, are passed to
 * an optional IServerSelectionListener. Its exceptions are logged or, for a canceled login,
 * ignored. widgetSelected remembers the last selection the listener accepted and puts the combo
 * back to it when the listener throws.
 */
package de.welreren.psc.client.dialogs.swt;

import com.velrevia.lib.logging.ILogger;
import com.velrevia.lib.logging.Logger;

import de.welreren.psc.client.PSCClientServiceFacade;
import de.welreren.psc.client.communication.LoginCanceledException;
import de.welreren.psc.client.communication.ServerConnection;
import de.welreren.psc.client.communication.ServerNotAvailableException;
import de.welreren.psc.client.communication.UnknownServerException;
import de.welreren.psc.shared.serverexceptions.EXServerException;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Layout;

public class UIPnlSelectServerDropList implements SelectionListener {
	
	private final static ILogger logger = Logger.getLogger(UIPnlSelectServerDropList.class);

	/**
	 * Read-only, so the user can pick only listed servers.
	 */
	private final Combo serverListCombo;

	/**
	 * A raw list cast to ServerConnection at each use; its order defines the combo indices. It is
	 * loaded once and never refreshed.
	 */
	private List serverConnectionList;

	/**
	 * Null when the one-argument constructor is used, and then all selection handling skips the
	 * listener.
	 */
	private IServerSelectionListener selectionListener;

	/**
	 * -1 until widgetSelected records a selection the listener accepted; nothing else updates it.
	 */
	private int lastSelection = -1;

	/**
	 * Create the panel.
	 */
	public UIPnlSelectServerDropList(Composite parent) {
		serverListCombo = new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY);
		fillServerList();
		serverListCombo.addSelectionListener(this);
	}

	public UIPnlSelectServerDropList(Composite parent,
			IServerSelectionListener listener) {
		this(parent);
		// Set after this(parent), so the list is filled before any listener exists.
		this.selectionListener = listener;
	}

	private void fillServerList() {
		this.serverConnectionList = PSCClientServiceFacade.getFacade().getServerConnections();

		for (int i = 0; i < this.serverConnectionList.size(); i++) {
			ServerConnection sc = (ServerConnection) this.serverConnectionList.get(i);
			// Names are added in list order, keeping combo index i on the connection at list index
			// i.
			serverListCombo.add(sc.getServerName());
		}
	}

	public void setLayout(Layout layout) {
		serverListCombo.setLayout(layout);
	}

	public void setLayoutData(Object layoutData) {
		serverListCombo.setLayoutData(layoutData);
	}

	/**
	 * Unlike widgetSelected, this neither records lastSelection nor reverts the combo on failure.
	 */
	public void widgetDefaultSelected(SelectionEvent e) {
		if (this.selectionListener != null) {
			try {
				this.selectionListener.serverSelected(getSelectedServer());
			} catch (ServerNotAvailableException e1) {
			    logger.warn("widgetDefaultSelected()", e1);
			} catch (UnknownServerException e1) {
			    logger.warn("widgetDefaultSelected()", e1);
			} catch (EXServerException e1) {
			    // Server exceptions are logged at error level, availability problems at warn, and
			    // a canceled login is dropped.
			    logger.error("widgetDefaultSelected()", e1);
			} catch (LoginCanceledException e1) {
				// do nothing, user clicked cancel
			}
		}
	}

	public void widgetSelected(SelectionEvent e) {
		if (this.selectionListener != null) {
			try {
				this.selectionListener.serverSelected(getSelectedServer());
				// The index is recorded only after the listener returns normally.
				lastSelection = this.serverListCombo.getSelectionIndex();
				return;
			} catch (ServerNotAvailableException e1) {
			    logger.warn("widgetDefaultSelected()", e1);
			} catch (UnknownServerException e1) {
			    logger.warn("widgetDefaultSelected()", e1);
			} catch (EXServerException e1) {
			    logger.error("widgetDefaultSelected()", e1);
			} catch (LoginCanceledException e1) {
				// user clicked cancel
			}
			// the selection failed, so restore the previous one
			serverListCombo.select(lastSelection);
		}
	}

	/**
	 * Returns the server connection selected in the combo, or null if there are none.
	 */
	public ServerConnection getSelectedServer() {
		// An entry must be selected when the list is non-empty: getSelectionIndex returns -1
		// otherwise, and get(-1) throws.
		if (this.serverConnectionList != null
				&& this.serverConnectionList.size() > 0) {
			return (ServerConnection) this.serverConnectionList
					.get(this.serverListCombo.getSelectionIndex());
		}
		return null;
	}

	/**
	 * Returns 0 when no list has been loaded.
	 */
	public int size() {
		if (this.serverConnectionList != null) {
			return this.serverConnectionList.size();
		}
		return 0;
	}

	public void select(int index) {
		// The listener is notified before the combo changes, so if it throws the combo keeps its
		// old selection. lastSelection is not updated here.
		if (this.serverConnectionList != null
				&& index < this.serverConnectionList.size()) {
			try {
				if (this.selectionListener != null) {
					this.selectionListener.serverSelected(
							(ServerConnection) serverConnectionList.get(index));
				}
				this.serverListCombo.select(index);
			} catch (ServerNotAvailableException e1) {
			    logger.warn("widgetDefaultSelected()", e1);
			} catch (UnknownServerException e1) {
			    logger.warn("widgetDefaultSelected()", e1);
			} catch (EXServerException e1) {
			    logger.error("widgetDefaultSelected()", e1);
			} catch (LoginCanceledException e) {
				// do nothing, user clicked cancel
			}
		}
	}

	/**
	 * @param enabled the enabled to set
	 */
	public void setEnabled(boolean enabled) {
		serverListCombo.setEnabled(enabled);
	}

}
