package com.velrevia.lib.network;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Retrieves the name of the local host, as the network configuration of the machine gives it.
 */
public class HostNameRetriever {

	/**
	 * Thrown when the local host name cannot be determined.
	 */
	public static class UnableToRetrieveHostnameException extends Exception {

		private static final long serialVersionUID = 1L;

		public UnableToRetrieveHostnameException(final String message, final Throwable cause) {
			super(message, cause);
		}
	}

	private HostNameRetriever() {
	}

	public static String getHostname() throws UnableToRetrieveHostnameException {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (final UnknownHostException e) {
			throw new UnableToRetrieveHostnameException("Unable to retrieve the local host name.", e);
		}
	}
}
