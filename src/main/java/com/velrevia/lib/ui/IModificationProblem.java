package com.velrevia.lib.ui;

/**
 * A problem that a modification ran into, described for the user: its cause, its consequence and
 * its severity (the {@link org.eclipse.core.runtime.IStatus} codes OK 0, INFO 1, WARNING 2, ERROR 4).
 */
public interface IModificationProblem {

	/**
	 * @return the id of whatever caused the problem, or null when it is not known
	 */
	default String getCauserID() {
		return null;
	}

	String getHumanReadableDescriptionOfCause();

	String getHumanReadableDescriptionOfConsequence();

	int getSeverity();
}
