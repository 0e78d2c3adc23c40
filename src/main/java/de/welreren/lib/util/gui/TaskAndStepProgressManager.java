/*
 * Splits its share of a parent activity's progress into equal steps and forwards each step's
 * progress, scaled to that share, to the parent.
 */
package de.welreren.lib.util.gui;

/**
 * Default implementation of the {@link ISubActivityProgressManager}.
 */
class TaskAndStepProgressManager extends AbstractActivityProgressManager implements ISubActivityProgressManager {

    public TaskAndStepProgressManager(IParentActivity parentActivity) {
        super(parentActivity);
    }

    @Override
    public void setNumberOfSteps(int numberOfSteps) {
        setNumberOfSteps_internal(numberOfSteps);
    }

    @Override
    public ISubActivityProgressManager startNextStep() {
        return startNextStep_internal();
    }

    @Override
    protected final void setProgress(float percentage) {
        // With 4 steps and stepsCompleted 1 (the second step running), progress 0.5 reports (1 +
        // 0.5) / 4 = 0.375 to the parent.
        parentActivity.setProgress((stepsCompleted + percentage) / stepCount);
    }
}
