/*
 * Reads the default for restoring locks from a JVM system property and yields false when the
 * property is absent, is not "true", or cannot be read.
 */
package de.welreren.psc.shared;

import com.velrevia.lib.logging.ILogger;
import com.velrevia.lib.logging.Logger;

public class PSCRestoreDefaults {

	private static final ILogger LOGGER = Logger
			.getLogger(PSCRestoreDefaults.class);
	
	private PSCRestoreDefaults() {};
	
	
	
	public static boolean getDoRestoreLocksDefaultValue() {

		boolean doRestoreLocks;
		try {

			final String property = System
					.getProperty("com.velrevia.cockpit.frame.shared.message.EORestoreParameter.doRestoreLocks"); //$NON-NLS-1$
			// parseBoolean gives true only for "true" in any letter case, and gives false for null
			// when the property is unset.
			doRestoreLocks = Boolean.parseBoolean(property);

		} catch (final Exception e) {
			// accessing the system property might fail
			doRestoreLocks = false;
			LOGGER.info("Problem while trying to fetch doRestoreLocks defaultValue. "); //$NON-NLS-1$
		}
		return doRestoreLocks;
	}

	

}
