package de.welreren.psc.client.dialogs;

/**
 * Interface for a service providing a progress indicator.
 */
public interface ProgressMonitorIF
{
	/**
	 * May be used in case a task to-be-executed does not have a valid 
	 * ProgressMonitorIF object at hand, but should still start a task 
	 * (maybe in a worker thread) but does not care for progress and status 
	 * information.
	 */
	public ProgressMonitorIF dummyMonitor = new ProgressMonitorIF()
	{
		// Runs the task synchronously on the caller's thread. cancelable is ignored and no
		// progress is shown.
		@Override
		public void executeTaskWithProgressReporting(IProgressMonitorTask task, boolean cancelable)
		{
			task.startTask();
		}

		// Progress and status calls are accepted and discarded.
		@Override
		public void setProgress(double progress)
		{
		}

		@Override
		public void setEnd()
		{
		}

		@Override
		public void setAborted(String reason)
		{
		}

		@Override
		public void setTaskName(String taskName)
		{
		}

		@Override
		public void setSubTaskName(String subTaskName)
		{
		}
	};
	
	/**
	 * Must be implemented by concrete progress monitor.
	 * Executes an object implementing the IProgressMonitorTask interface with 
	 * progress reporting. 
	 */
	public void executeTaskWithProgressReporting(IProgressMonitorTask task, boolean cancelable);

	/**
	 * Tells the completion state of the task. Progress ranges between 0.0
	 * (nothing done yet) and 1.0 (completed)
	 * 
	 * @param progress
	 */
	public void setProgress(double progress);

	/**
	 * Tells the progress monitor that the task is finished. The progress monitor
	 * will destroy itself.
	 */
	public void setEnd();

	/**
	 * Tells the progress monitor that the task was aborted. The progress 
	 * monitor will display the error message and then destroy itself.
	 * 
	 * @param msg
	 *            Error message
	 */
	public void setAborted(String msg);
	
	/**
	 * Tells the progress monitor the name of the current task.
	 * 
	 * @param taskName Name of the task.
	 */
	public void setTaskName(String taskName);
	
	/**
	 * Sets the text describing the current subtask.
	 * 
	 * @param subTaskName Name of the subtask.
	 */
	public void setSubTaskName(String subTaskName);
}
