package com.velrevia.lib.network;

/**
 * Retrieves the operating-system login name of the user running the program.
 */
public class UserNameRetriever {

	/**
	 * Thrown when the user name is unknown.
	 */
	public static class UnableToRetrieveUsernameException extends Exception {

		private static final long serialVersionUID = 1L;

		public UnableToRetrieveUsernameException(final String message) {
			super(message);
		}
	}

	private UserNameRetriever() {
	}

	public static String getUsername() throws UnableToRetrieveUsernameException {
		final String username = System.getProperty("user.name");
		if (username == null || username.isEmpty()) {
			throw new UnableToRetrieveUsernameException("Unable to retrieve the user name.");
		}
		return username;
	}
}
