package de.welreren.lib.util.gui;

/**
 * Abstract base class for progress manages hiding steps in progress reports.
 * <p>
 * Note that step indices reported to an {@link IParentActivity} are guaranteed to be divided by the current number of
 * steps set even if an old step is still reporting progress (such an update is simply ignores).
 */
abstract class AbstractActivityProgressManager {

    protected final IParentActivity parentActivity;

    protected int stepCount;

    /**
     * Starts at -1 so that the first startNextStep_internal call moves it to 0, the index of the
     * step now running.
     */
    protected int stepsCompleted = -1;

    protected AbstractActivityProgressManager(IParentActivity parentActivity) {
        this.parentActivity = parentActivity;
    }

    protected void setNumberOfSteps_internal(int numberOfSteps) {
        stepCount = numberOfSteps;
    }

    protected ISubActivityProgressManager startNextStep_internal() {
        // Only stepCount steps are ever handed out. With stepCount 3, the fourth call and every
        // later one return null.
        if (stepsCompleted < stepCount - 1) {
            stepsCompleted++;
            // initally report progress 0 to set the correct value and mask old progress from still running steps
            setProgress(0);
            // return a propgress manager for sub-steps or tasks in this step
            return new TaskAndStepProgressManager(new IParentActivity() {

                private final int stepIndex;
                {
                    // The step index is captured when the child is created, so the child can tell
                    // later whether its step is still the current one.
                    stepIndex = stepsCompleted;
                }

                @Override
                public void setProgress(float percentage) {
                    // ignore progress from consumers from old steps
                    if (stepIndex == stepsCompleted) {
                        AbstractActivityProgressManager.this.setProgress(percentage);
                    }
                }
            });
        }
        return null;
    }

    protected abstract void setProgress(float percentage);
}
