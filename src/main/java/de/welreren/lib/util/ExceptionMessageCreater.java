package de.welreren.lib.util;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * Builds one message text from an exception and all its causes.
 */
public class ExceptionMessageCreater {

	private ExceptionMessageCreater() {
	}

	/**
	 * @return the message of the throwable followed by the messages of its causes, each cause once
	 *         (a throwable without message is given by its class name)
	 */
	public static String getMessageWithCauseMessages(final Throwable throwable) {
		final StringBuilder result = new StringBuilder();
		final Set<Throwable> seen = Collections.newSetFromMap(new IdentityHashMap<Throwable, Boolean>());
		Throwable current = throwable;
		while (current != null && seen.add(current)) {
			if (result.length() > 0) {
				result.append(" - caused by: "); //$NON-NLS-1$
			}
			final String message = current.getMessage();
			result.append(message != null ? message : current.getClass().getName());
			current = current.getCause();
		}
		return result.toString();
	}
}
