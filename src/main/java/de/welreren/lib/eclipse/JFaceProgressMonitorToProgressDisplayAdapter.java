/*
 * Adapts an Eclipse IProgressMonitor to the IProgressDisplay interface, so code written against
 * IProgressDisplay can drive a JFace progress dialog. Task start, subtask text, cancel queries and
 * task end are passed straight through. Quantified progress arrives as a running total and is
 * turned into the increments that worked expects.
 */
package de.welreren.lib.eclipse;

import de.welreren.lib.PSLibPlugIn;
import de.welreren.lib.util.gui.IProgressDisplay;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IProgressMonitorWithBlocking;
import org.eclipse.core.runtime.Status;

public class JFaceProgressMonitorToProgressDisplayAdapter implements
		IProgressDisplay {

	private final IProgressMonitor targetMonitor;

	/**
	 * Total already passed to worked; only reportWork changes it, so it carries over into any
	 * later task on the same instance.
	 */
	private int  workReported = 0;

	public JFaceProgressMonitorToProgressDisplayAdapter(
			IProgressMonitor targetMonitor) {
		this.targetMonitor = targetMonitor;
	}

	@Override
	public void beginUnquantifiedTask(String taskName, boolean mayBeCanceled) {
		assert taskName != null;

		targetMonitor.beginTask(taskName, IProgressMonitor.UNKNOWN);
	}

	@Override
	public void reportUnquantifiedProgress(String whatsNext) {
		// A null subtask is shown as an empty string, which clears the previous subtask text.
		if (whatsNext == null) {
			targetMonitor.subTask("");
		} else {
			targetMonitor.subTask(whatsNext);
		}
	}

	@Override
	public void beginQuantifiedTask(String taskName, int workTotal, boolean mayBeCanceled) {
		assert taskName != null;
		assert workTotal > 0;

		targetMonitor.beginTask(taskName, workTotal);
	}

	@Override
	public void reportQuantifiedProgress(int workSinceBeginning, String whatsNext) {			
		if (whatsNext == null) {
			targetMonitor.subTask("");
		} else {
			targetMonitor.subTask(whatsNext);
		}
		
		// The subtask text is set before the work, so both appear in a single progress update.
		reportWork(workSinceBeginning);
	}

	@Override
	public void reportQuantifiedProgress(int workSinceBeginning) {
		assert workSinceBeginning >= 0;

		reportWork(workSinceBeginning);
	}

	@Override
	public boolean isTaskToCancel() {
		return targetMonitor.isCanceled();
	}
	
	@Override
	public void reportCancelingInProgress() {
		targetMonitor.subTask("Canceling ...");
	}
		
	public void setDisplayProgressIsBlocked(String reason) {
		// Blocking can only be shown on monitors that support it; the status carries the bundle's
		// symbolic name, so PSLibPlugIn must already have been created.
		if (targetMonitor instanceof IProgressMonitorWithBlocking) {
			((IProgressMonitorWithBlocking)targetMonitor).setBlocked(new Status(Status.WARNING, PSLibPlugIn.getDefault().getBundle().getSymbolicName(), reason));
		} else {
			assert false : "Unsupported for the wrapped progress monitor";
		}
	}
	
	public void unsetDisplayProgressIsBlocked() {
		if (targetMonitor instanceof IProgressMonitorWithBlocking) {
			((IProgressMonitorWithBlocking)targetMonitor).clearBlocked();
		} else {
			assert false : "Unsupported for the wrapped progress monitor";
		}
	}   
			
	@Override
	public void endTask() {
		targetMonitor.done();
	}
	

	private void reportWork(int workSinceBeginning) {
		// Example: totals of 10 and then 25 give worked(10) and then worked(15).
		targetMonitor.worked(workSinceBeginning - workReported);
		workReported = workSinceBeginning;
	}
}
