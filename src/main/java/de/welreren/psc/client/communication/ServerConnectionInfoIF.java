package de.welreren.psc.client.communication;

/**
 * Abstract view on a server connection.
 *
 */
public interface ServerConnectionInfoIF {

    /**
     * Read-only. The getters have the same signatures as those in ServerConnection.
     */
    public String getURL();

    public String getServerID();

    public String getServerName();

    public boolean isConnected();
}
