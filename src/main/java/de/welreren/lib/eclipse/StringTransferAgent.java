package de.welreren.lib.eclipse;

public class StringTransferAgent extends AbstractStringTransferAgent {
	private static StringTransferAgent instance;

	/**
	 * Creates a new StringTransferAgent-Instance.
	 */
	private StringTransferAgent() {
		super("StringTransfer");
	}

	/**
	 * Returns the default string transfer agent.
	 */
	public static synchronized StringTransferAgent getDefault() {
		if (instance == null) {
			instance = new StringTransferAgent();
		}

		return instance;
	}

}
