/*
 * Runs a task inside a JFace ProgressMonitorDialog and turns fractional progress values (0 to 1)
 * into work units and a remaining-time label. executeTaskWithProgressReporting passes a runnable
 * that stores the dialog's monitor in progressMonitor and then starts the task. Later setProgress
 * calls feed that monitor, and they also check it for cancellation, which is passed on to the
 * task. Until the runnable has run, progressMonitor is null and every reporting method does
 * nothing to the UI.
 */
package de.welreren.psc.client.dialogs.swt;

import com.velrevia.lib.logging.ILogger;
import com.velrevia.lib.logging.Logger;

import de.welreren.psc.client.dialogs.IProgressMonitorTask;
import de.welreren.psc.client.dialogs.ProgressMonitorIF;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/*******************************************************************************
 * <p>
 * Title: RemainingTimeProgressDialog.java
 * </p>
 * <p>
 * Description: A dialog for displaying the progress of a background task and it's remaining time.
 * </p>
 ******************************************************************************/
public class RemainingTimeProgressDialog implements ProgressMonitorIF {

	private static final ILogger logger = Logger.getLogger(RemainingTimeProgressDialog.class);

	private IProgressMonitorTask monitoredTask;

	private IProgressMonitor progressMonitor;

	private String taskName = "Executing ...";

	private static final int NUM_WORK_UNITS = 100;

	/**
	 * Set in the constructor, so the remaining-time estimate counts from construction, not from
	 * the start of the task.
	 */
	private final long startTimeMillis;
	/**
	 * Units already reported to the monitor; only the difference is sent, so this value never
	 * decreases.
	 */
	private int workedUnits = 0;
	private final Shell toplevelShell;

	public RemainingTimeProgressDialog(Display display) {
		startTimeMillis = System.currentTimeMillis();
		toplevelShell = new Shell(display);
	}

	/**
	 * Cancel the task if it is running.
	 */
	private void cancelTask() {
		if (monitoredTask != null) {
			monitoredTask.cancelTask();
		}
	}

	private void executeTask(IProgressMonitorTask taskToMonitor) {
		this.monitoredTask = taskToMonitor;

		if (monitoredTask != null) {
			monitoredTask.startTask();
		}
		// Cleared after startTask returns, so a later cancellation check does not reach a finished
		// task.
		monitoredTask = null;
	}

	@Override
	public void setProgress(double progress) {
		long timeRunning = System.currentTimeMillis() - startTimeMillis;
		String timeRemaining;
		// Below 1% progress no estimate is made, which also avoids dividing by zero.
		if (progress < 0.01) {
			timeRemaining = "?";
		} else {
			// Example: 30000 ms elapsed at progress 0.25 gives 30000 * 0.75 / 0.25 / 1000 = 90
			// seconds.
			long secondsRemaining = (long) (timeRunning * (1.0 - progress) / progress / 1000.0);

			timeRemaining = Long.toString(secondsRemaining);
		}
		setProgress(timeRemaining, progress);
	}

	@Override
	public void executeTaskWithProgressReporting(final IProgressMonitorTask task, boolean cancelable) {

		ProgressMonitorDialog progressMonitorDialog = new ProgressMonitorDialog(toplevelShell);

		IRunnableWithProgress op = new IRunnableWithProgress() {
			@Override
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				RemainingTimeProgressDialog.this.progressMonitor = monitor;
				RemainingTimeProgressDialog.this.progressMonitor.beginTask(taskName, NUM_WORK_UNITS);
				executeTask(task);
			}
		};

		try {
			// With fork set to true the runnable runs in a separate thread; failures are only
			// logged, not passed to the caller.
			progressMonitorDialog.run(true, cancelable, op);
		} catch (InvocationTargetException e) {
			logger.error("could not execute", e);
		} catch (InterruptedException e) {
			logger.error("could not execute", e);
		}
	}

	@Override
	public void setAborted(String reason) {
		if (progressMonitor != null) {
			progressMonitor.subTask(Messages.getString("DlgDisplayProgress.ABORTED___1") + reason); //$NON-NLS-1$
			progressMonitor.setCanceled(true);
		}
	}

	public void setProgress(String timeRemaining, double progress) {
		// Example: progress 0.457 gives 45 units; if 40 were already reported, worked(5) is sent.
		// Lower or equal progress changes neither the bar nor the label.
		int newWorkUnits = (int) (NUM_WORK_UNITS * progress);
		if (newWorkUnits > workedUnits) {
			if (progressMonitor != null) {
				progressMonitor.subTask(Messages.getString("DlgDisplayProgress.Time_remaining___2") + timeRemaining //$NON-NLS-1$
						+ Messages.getString("DlgDisplayProgress.s_3")); //$NON-NLS-1$
				progressMonitor.worked(newWorkUnits - workedUnits);
			}
			workedUnits = newWorkUnits;
		}

		// Checked on every call, even when no new units were reported.
		if (progressMonitor != null && progressMonitor.isCanceled()) {
			cancelTask();
		}
	}

	@Override
	public void setEnd() {
		if (progressMonitor != null) {
			progressMonitor.done();
		}
	}

	@Override
	public void setTaskName(String name) {
		this.taskName = name;
		if (progressMonitor != null) {
			progressMonitor.setTaskName(name);
		}
	}

	@Override
	public void setSubTaskName(String subTaskName) {
		if (progressMonitor != null) {
			progressMonitor.subTask(subTaskName);
		}
	}

}
