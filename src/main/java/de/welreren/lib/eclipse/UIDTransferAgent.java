package de.welreren.lib.eclipse;

public class UIDTransferAgent extends AbstractStringTransferAgent {
	private static UIDTransferAgent instance;

	/**
	 * Creates a new UIDTransferAgent-Instance.
	 */
	private UIDTransferAgent() {
		super("UIDTransfer");
	}

	/**
	 * Returns the default UID transfer agent.
	 */
	public static synchronized UIDTransferAgent getDefault() {
		if (instance == null) {
			instance = new UIDTransferAgent();
		}

		return instance;
	}
}
