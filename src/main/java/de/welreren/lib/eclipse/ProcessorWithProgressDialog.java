package de.welreren.lib.eclipse;

import de.welreren.lib.util.gui.IProgressDisplay;
import de.welreren.lib.util.gui.IRunnableWithProgressDisplay;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Shell;

public class ProcessorWithProgressDialog {

    /**
     * Process the given runnableWithProgressDisplay and report the progress to a ProgressDlg.
     * @param shell the parent shell for the progress dialog
     * @param runInSameThread set this to true, if the runnableWithProgressDisplay should be
     * executed in the same thread that initiated this call. So there is an atomic sequence of
     * actions.
     * @param runnableWithProgressDisplay the runnable which we want to report the progress of
     * @throws InterruptedException 
     */
    public static void process(
    		final Shell shell,
    		boolean runInSameThread,
    		final IRunnableWithProgressDisplay runnableWithProgressDisplay)
                                                 throws InterruptedException, Exception {
    	IRunnableWithProgress runnable = new IRunnableWithProgress() {
			@Override
			public void run(IProgressMonitor monitor) throws InvocationTargetException,
					InterruptedException {
				// A fresh adapter per run, so its work counter starts at zero.
				IProgressDisplay progressDisplay = new JFaceProgressMonitorToProgressDisplayAdapter(monitor);
                try {
					runnableWithProgressDisplay.process(progressDisplay);
				} catch (Exception e) {
					// Wrapping lets checked exceptions cross IRunnableWithProgress; process
					// unwraps them below.
					throw new InvocationTargetException(e);
				}
			}
    	};
    	
    	/* create a progress dlg */	        
        ProgressMonitorDialog progressDialog = new ProgressMonitorDialog(shell);
        progressDialog.setOpenOnRun(true);
        
        try {
        	// fork is the inverse of runInSameThread; cancelable is false, so the dialog offers no
        	// cancel button.
        	progressDialog.run(!runInSameThread, false, runnable);
        } catch (InvocationTargetException e) {
			Throwable throwable = e.getCause();
			// Only causes that are an Exception are rethrown; any other cause ends here and
			// process continues.
			if (throwable instanceof Exception ) {
				Exception cause = (Exception) throwable;
				throw cause;
			}
        } catch (InterruptedException e) {
			throw e;
		}

        // Reached only when nothing was rethrown.
        progressDialog.getProgressMonitor().done();
    }
}
