/*
 * Presents an IProgressDisplay as an IProgressMonitor. beginTask picks the quantified or
 * unquantified mode, and subtask and worked calls are forwarded only after it has run. Increments
 * from worked are added to the running total the display expects. The task counts as canceled if
 * setCanceled was used or the display requests it.
 */
package de.welreren.lib.eclipse;

import de.welreren.lib.util.gui.IProgressDisplay;

import org.eclipse.core.runtime.IProgressMonitor;

public class ProgressDisplayToJFaceProgressMonitorAdapter implements
		IProgressMonitor {

	private final IProgressDisplay targetDisplay;
	private boolean cancelRequest = false;
	private boolean started = false;
	private boolean unquantified;
	/**
	 * Running total: worked(5) and then worked(3) report 5 and then 8.
	 */
	private int lastReportedWork = 0;

	public ProgressDisplayToJFaceProgressMonitorAdapter(
			IProgressDisplay targetDisplay) {
		this.targetDisplay = targetDisplay;
	}

	public void beginTask(String name, int totalWork) {
		if (totalWork == UNKNOWN) {
			unquantified = true;
			targetDisplay.beginUnquantifiedTask(name, true);
		} else {
			unquantified = false;
			targetDisplay.beginQuantifiedTask(name, totalWork, true);
		}

		started = true;
	}

	public void done() {
		targetDisplay.endTask();
	}

	public void internalWorked(double work) {
	}

	public boolean isCanceled() {
		if (cancelRequest == true || targetDisplay.isTaskToCancel() == true) {
			return true;
		} else {
			return false;
		}
	}

	public void setCanceled(boolean value) {
		cancelRequest = value;
	}

	public void setTaskName(String name) {
	}

	public void subTask(String name) {
		// Subtask text sent before beginTask is dropped.
		if (started) {
			if (unquantified) {
				targetDisplay.reportUnquantifiedProgress(name);
			} else {
				targetDisplay.reportQuantifiedProgress(lastReportedWork, name);
			}
		}
	}

	public void worked(int work) {
		if (started && !unquantified) {
			lastReportedWork += work;
			targetDisplay.reportQuantifiedProgress(lastReportedWork);
		}
	}
}
