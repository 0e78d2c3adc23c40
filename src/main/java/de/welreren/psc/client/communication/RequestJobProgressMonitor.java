/*
 * Shows a cancelable progress dialog for a request job that takes longer than five seconds. run
 * first waits on the job for that delay, and if the job finishes in time nothing is shown.
 * Otherwise it opens a JFace ProgressMonitorDialog on the SWT UI thread. The dialog's forked
 * runnable refreshes the label with the elapsed time once per second, using the job's own label,
 * message and blocked state when the job provides progress, until the job finishes or a cancel
 * arrives. A cancel, from the dialog button or from cancel(), asks a cancelable job to stop and
 * makes run throw ExJobCancelledByUser after the dialog closes.
 */
package de.welreren.psc.client.communication;

import com.velrevia.lib.concurrent.Future;
import com.velrevia.lib.logging.ILogger;
import com.velrevia.lib.logging.Logger;

import de.welreren.lib.eclipse.JFaceProgressMonitorToProgressDisplayAdapter;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class RequestJobProgressMonitor {
	
	public static class ExJobCancelledByUser extends Exception {
		
	}
	
	private static final ILogger logger = Logger.getLogger(RequestJobProgressMonitor.class);

	/**
	 * Both values are in milliseconds: 5000 to wait before any dialog appears, and 1000 between
	 * label refreshes while it is open.
	 */
	private static final long ProgessMonitorDisplayDelayTime = 5000;
	private static final long ProgessMonitorRefreshTime = 1000;
	
	public void run(
			final IAbstractRequestJob job, 
			final String serverName) throws RequestJobProgressMonitor.ExJobCancelledByUser {
		final long requestStartTime = System.currentTimeMillis();

		// Any unblock reason other than TriggerReceived, such as the delay running out, leads to
		// the dialog.
		if (job.waitUntilRequestIsProcessed(ProgessMonitorDisplayDelayTime) != Future.UnblockReason.TriggerReceived) {
			
			// A one-element array lets the anonymous runnable write back the cancel result.
			// syncExec blocks until the dialog has closed, so the value is settled when it is read
			// below.
			final boolean canceled[] = new boolean[] {false};
			
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					try {
						IWorkbenchWindow ww = PlatformUI.getWorkbench()
								.getActiveWorkbenchWindow();
						// Falls back to the first workbench window when none is active, and to a
						// null parent shell when there are no windows at all.
						if ((ww == null)
								&& (PlatformUI.getWorkbench().getWorkbenchWindows().length > 0)) {
							ww = PlatformUI.getWorkbench()
									.getWorkbenchWindows()[0];
						}

						final Shell shell = (ww != null) ? ww.getShell() : null;
						final ProgressMonitorDialog pmd = new ProgressMonitorDialog(
								shell);
						final IRunnableWithProgress r = new IRunnableWithProgress() {
							@Override
							public void run(final IProgressMonitor monitor)
									throws InvocationTargetException,
									InterruptedException {
								final JFaceProgressMonitorToProgressDisplayAdapter comfortableMonitor = new JFaceProgressMonitorToProgressDisplayAdapter(monitor);

								// Tracks the blocked state the monitor currently shows, so that
								// set and unset are called only when the job's state changes.
								boolean monitorProgressBlocked = false;

								Future.UnblockReason unblockReason = null;

								// Clears a cancel() flag left over from an earlier run before the
								// loop starts.
								RequestJobProgressMonitor.this.cancelReset();

								while (!isCancel() && !comfortableMonitor.isTaskToCancel() && unblockReason != Future.UnblockReason.TriggerReceived) {

									final String tasklabel;
									final String progressMessage;
									final boolean isProgressBlocked;

									if (job instanceof IProgressProvidingRequestJob) {
										final IProgressProvidingRequestJob.IProgressSummary progressSummary = ((IProgressProvidingRequestJob) job)
												.getProgressSummary();

										// The elapsed time counts from before the initial
										// five-second wait, so the first label already shows about
										// 5 seconds.
										tasklabel = progressSummary.getTaskLabel(getDurationAsString(System.currentTimeMillis() - requestStartTime), serverName);
										progressMessage = progressSummary.getProgressMessage();
										isProgressBlocked = progressSummary.isProgressBlocked();
									}
									else {										
										tasklabel = NLS.bind(Messages.getString("RequestJobProgressMonitor.Contacting_Server_01"), //$NON-NLS-1$
												getDurationAsString(System
														.currentTimeMillis()
														- requestStartTime),
														serverName);
										progressMessage = ""; //$NON-NLS-1$
										isProgressBlocked = false;
									}

									comfortableMonitor.beginUnquantifiedTask(
											tasklabel, true);
									comfortableMonitor
											.reportUnquantifiedProgress(progressMessage);

									// Toggles the display. For example, if the job reports blocked
									// while the monitor shows unblocked, the monitor is set to
									// blocked with the current label and the flag becomes true; a
									// later unblocked report unsets it again.
									if (isProgressBlocked != monitorProgressBlocked) {
										if (monitorProgressBlocked) {
											comfortableMonitor.unsetDisplayProgressIsBlocked();
										}
										else {
											comfortableMonitor.setDisplayProgressIsBlocked(tasklabel);
										}
										
										monitorProgressBlocked = !monitorProgressBlocked;
										
									}

									// Waits up to one second; a finished job ends the loop after
									// this pass.
									unblockReason = job.waitUntilRequestIsProcessed(ProgessMonitorRefreshTime);
								}

								if (isCancel() || comfortableMonitor.isTaskToCancel()) {
									if (job instanceof ICancelableRequestJob) {
										((ICancelableRequestJob)job).cancelRequest();
									}
									comfortableMonitor.reportUnquantifiedProgress(Messages.getString("RequestJobProgressMonitor.CancelingRequest")); //$NON-NLS-1$
									canceled[0] = true;
									Thread.sleep(500);
								}

								// Whichever way the loop ended, the monitor is left unblocked
								// before endTask.
								if (monitorProgressBlocked) {
									comfortableMonitor.unsetDisplayProgressIsBlocked();
									monitorProgressBlocked = false;
								}

								comfortableMonitor.endTask();
							}
						};
						// Fork true runs r off the UI thread, and cancelable true enables the
						// dialog's cancel button, which isTaskToCancel reflects.
						pmd.run(true, true, r);
					}
					catch (final InvocationTargetException e) {
						logger.error("unhandled catch block", e); //$NON-NLS-1$
					}
					catch (final InterruptedException e) {
						logger.error("unhandled catch block", e); //$NON-NLS-1$
					}
				}
			});
			
			if (canceled[0]) {
				throw new ExJobCancelledByUser();
			}
		}
	}

	/**
	 * Formats milliseconds as s, m:ss or h:mm:ss, followed by the seconds unit, and drops
	 * fractions of a second. For example, 3725000 ms is 3725 s, which becomes 5, then 2:05, then
	 * 1:02:05; 45000 ms gives just 45.
	 */
	private static String getDurationAsString(final long duration) {
		final long seconds = (duration / 1000);

		final long secondsfraction = seconds % 60;
		final long minutesfraction = (seconds / 60) % 60;
		final long hoursfraction = seconds / 3600;

		String durationString = Long.toString(secondsfraction);

		if (minutesfraction > 0 || hoursfraction > 0) {
			if (secondsfraction < 10) {
				durationString = "0" + durationString; //$NON-NLS-1$
			}
			durationString = Long.toString(minutesfraction) + ":"
					+ durationString; //$NON-NLS-1$
		}

		if (hoursfraction > 0) {
			if (minutesfraction < 10) {
				durationString = "0" + durationString; //$NON-NLS-1$
			}

			durationString = Long.toString(hoursfraction) + ":"
					+ durationString; //$NON-NLS-1$
		}

		final String durationUnit = Messages.getString("RequestJobProgressMonitor.ElapsedTimeUnitSeconds"); //$NON-NLS-1$

		return durationString + " " + durationUnit; //$NON-NLS-1$
	}
	
	
	/**
	 * Set by cancel() from any thread and polled by the dialog loop; the synchronized accessors
	 * make the change visible across threads.
	 */
	private boolean cancel = false;
	
	private synchronized void cancelReset() {
		this.cancel = false;
	}
	
	public synchronized boolean isCancel() {
		return this.cancel;
	}
	
	public synchronized void cancel() {
		this.cancel = true;
	}


}
