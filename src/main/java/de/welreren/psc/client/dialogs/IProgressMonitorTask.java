package de.welreren.psc.client.dialogs;

/**
 * Interface for tasks supporting the ProgressMonitor interface for status and
 * process cancelling information.
 */
public interface IProgressMonitorTask
{
	/**
	 * Start task to be executed.
	 */
	public void startTask();
	
	/**
	 * Cancel task being executed.
	 */
	public void cancelTask();
}
