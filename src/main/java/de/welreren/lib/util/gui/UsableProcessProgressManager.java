package de.welreren.lib.util.gui;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Progress manager for using within processes.
 * 
 */
public class UsableProcessProgressManager extends AbstractActivityProgressManager {

    private final IProgressMonitor progressMonitor;
    private final int taskWeight;
    private int workCompleted = 0;

    /**
     * Starts the progress manager for a process with the given name and number of sub tasks.
     * 
     * @param progressMonitor
     *            the progress monitor to report progress and sub tasks to
     * @param processName
     *            the name of the process
     * @param taskCount
     *            the total number of subtasks for this process
     */
    public UsableProcessProgressManager(IProgressMonitor progressMonitor, String processName, int taskCount) {
        // No parent activity. Progress goes to the progress monitor through the setProgress
        // override instead.
        super(null);
        this.progressMonitor = progressMonitor;
        setNumberOfSteps_internal(taskCount);
        // Each task gets an equal share of Integer.MAX_VALUE so the total still fits an int. For 4
        // tasks that is 536870911 each and 2147483644 in total.
        this.taskWeight = Integer.MAX_VALUE / taskCount;
        this.progressMonitor.beginTask(processName, taskCount * taskWeight);
    }

    /**
     * Notifies the progress monitor that a new sub task is being processed. A new
     * {@link ISubActivityProgressManager} should be passed on to handle the progress of the new sub task.
     * <p>
     * Note that when adding new subtasks by calling this after the corresponding process has been completed can lead to
     * unqual progress reporting. To fix that situation, the {@link #finishProcess()} method can be called before new
     * tasks are added.
     * 
     * @param subTaskName
     *            the new sub task name. Should be user friendly, but short and descriptive
     * @return an {@link ISubActivityProgressManager} object that manages the progress until a new task is started/added
     *         or null if the max number of sub tasks (given in the constructor) have already been reached
     */
    public ISubActivityProgressManager startNextTask(String subTaskName) {
        ISubActivityProgressManager nextTask = startNextStep_internal();
        if (nextTask != null) {
            // The sub task name is only shown when a step was actually handed out.
            progressMonitor.subTask(subTaskName);
        }
        return nextTask;
    }

    @Override
    protected final void setProgress(float percentage) {
        // Turns the fractional step position into absolute units. With taskWeight 1000, step 1 at
        // 0.5 gives 1500.
        updateWorkCompleted((int) Math.floor((stepsCompleted + percentage) * taskWeight));
    }

    /**
     * Can be used to finish the process, causing the progress monitor to report being done, instead of closing the
     * process in a half or almost "completed" status. This is especially helpful if new sub tasks need to be added
     * after a maximum of sub tasks has been reached and the process is already completed.
     */
    public void finishProcess() {
        // Jumps to the full total. It also makes startNextStep_internal return null, and children
        // of older steps are ignored.
        stepsCompleted = stepCount;
        setProgress(0);
    }

    private void updateWorkCompleted(int newWorkCompleted) {
        // worked takes increments, so only forward movement is reported. A lower value, such as
        // the 0 sent when a new step starts, is dropped.
        if (newWorkCompleted > workCompleted) {
            progressMonitor.worked(newWorkCompleted - workCompleted);
            workCompleted = newWorkCompleted;
        }
    }
}
