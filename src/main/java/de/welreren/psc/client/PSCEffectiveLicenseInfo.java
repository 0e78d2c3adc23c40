package de.welreren.psc.client;

/**
 * The licence verdict a server gave at login, kept with the server connection. It only records the
 * verdict and grants nothing.
 */
public class PSCEffectiveLicenseInfo {

	/** 1: licence without handle, 2: licence with handle, 3: no licence available. */
	private final int type;
	private final String handle;

	public PSCEffectiveLicenseInfo(final int type, final String handle) {
		this.type = type;
		this.handle = handle;
	}
}
