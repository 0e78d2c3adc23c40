package de.welreren.lib.util.gui;

/**
 * Progress manager for some part of a main activity which can report its progress and contain several activities as
 * sub steps or sub tasks.
 */
public interface ISubActivityProgressManager {

    /**
     * Sets the total number of steps that this activity needs.
     * 
     * @param numberOfSteps
     *            the number of steps needed to complete this activity
     */
    public void setNumberOfSteps(int numberOfSteps);

    /**
     * Notifies this parent activity that the progress of a new step is being monitored. A progress manager that
     * manages the progress of the new step should be returned.
     * <p>
     * Note that step indices reported to an {@link IParentActivity} are guaranteed to be divided by the current number
     * of steps set even if an old step is still reporting progress (such an update is simply ignores).
     * 
     * @return a sub activity progress manager or <code>null</code> if this parent if no further steps should be
     *         reported
     */
    public ISubActivityProgressManager startNextStep();
}
