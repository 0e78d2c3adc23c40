package de.welreren.lib.util.gui;

/**
 * Allows for processing a number of {@link MultiStepProcessor.ISubTask}s
 * that are required to be done in an exact order.
 * It allows for showing
 * decent progress information and to cancel task execution midways, with
 * an option to undo what has been processed so far.
 */
public class MultiStepProcessor implements IProgressDisplay{

    /*
     * -1 is not a valid amount work.
     */
    private static final int WORK_UNQUANTIFIED = -1;


    /**
     * Process the given sub tasks one after another showing progress on the given target display.
     * @param taskName the name of the overall task
     * @param subTasks the array containing the sub tasks to process
     * @param targetDisplay the progress display on which to show progress information
     * @return true if all sub task could be processed, false if progress was aborted.
     * @throws Exception if one of the sub tasks threw an exception
     */
    public static boolean process(String taskName, ISubTask[] subTasks, IProgressDisplay targetDisplay) throws Exception {
        final MultiStepProcessor processor = new MultiStepProcessor(taskName, subTasks, targetDisplay);

        try {
            // The length check keeps getCurrentTask from indexing an empty array. An empty task
            // list returns true without touching the display.
            while(subTasks.length > 0 && processor.hasNext()) {
                ISubTask currentSubTask = processor.getCurrentTask();
                currentSubTask.process(processor);
                processor.gotoNextTask();
            }
        } finally {
            // Runs even when a sub task throws, so the target display is always ended. The flag
            // prevents a second endTask after gotoNextTask already ended it past the last task.
            if(processor.progessDisplayInitialized) {
                processor.targetDisplay.endTask();
                processor.progessDisplayInitialized = false;
            }
        }


        return !processor.isTaskToCancel();
    }


    private final String taskName;
    private final ISubTask[] subTasks;
    private final int[] weights;
    private final int totalWeight;
    private final int lastSubTaskThatCanBeReverted;
    private final IProgressDisplay targetDisplay;
    private boolean progessDisplayInitialized = false;
    private boolean processMayBeCanceled;

    private int currentSubTaskIndex = -1;
    private String currentSubTaskName = null;
    private int currentSubTaskTotalWork;
    private int currentSubTaskWorkDone;
    private String currentSubTaskWhatsNext;
    private boolean cancleingReported = false;


    private MultiStepProcessor(String taskName, ISubTask[] subTasks, IProgressDisplay targetDisplay) {
        this.subTasks = subTasks;
        this.targetDisplay = targetDisplay;
        this.taskName = taskName;
        final int numberOfSteps = subTasks.length;
        int totalWeight = 0;

        this.weights = new int[numberOfSteps];
        int lastSubTaskThatCanBeCanceled = numberOfSteps;

        // Scans backwards so the result is the index just before the first sub task without a
        // reverter. With reverters [r, r, null, r] it becomes 1. With no null reverter it stays
        // numberOfSteps.
        for(int i = numberOfSteps -1; i >= 0; --i) {
            final ISubTask subTask = subTasks[i];
            // Weights are scaled by 1000 so that progress within a sub task can be spread over
            // finer units. A weight of 2 gives 2000 units.
            final int weight = 1000 * subTask.getWeight();
            assert weight > 0;
            this.weights[i] = weight;
            totalWeight += weight;
            if(subTask.getSubTaskReverter() == null) {
                lastSubTaskThatCanBeCanceled = i-1;
            }
        }

        this.totalWeight = totalWeight;
        this.lastSubTaskThatCanBeReverted = lastSubTaskThatCanBeCanceled;
    }



    /*
     *
     * Logic for processing sub tasks
     */

    private boolean hasNext() {
        // Once cancellation is requested, it is reported only once and the finished sub tasks are
        // rolled back before the loop ends.
        if(this.currentSubTaskIndex < this.subTasks.length && !isTaskToCancel()) {
            return true;
        } else {
            if(!this.cancleingReported && this.currentSubTaskIndex < this.subTasks.length) {
                reportCancelingInProgress();
                // With cancleingReported set, gotoNextTask reverts instead of advancing the index.
                gotoNextTask(); // rolls back the sub tasks done so far
            }
            return false;
        }
    }


    private ISubTask getCurrentTask() {
        // Only the first call moves the index from -1 to 0. Later calls use the index set by
        // gotoNextTask.
        if(this.currentSubTaskIndex < 0) {
            this.currentSubTaskIndex = 0;
        }

        // Clears the previous sub task's name, work and message so they are not shown for the next
        // one.
        this.currentSubTaskName = null;
        this.currentSubTaskTotalWork = 0;
        this.currentSubTaskWorkDone = 0;
        this.currentSubTaskWhatsNext = null;
        updateProgress();
        return this.subTasks[this.currentSubTaskIndex];
    }



    private void gotoNextTask() {
        final boolean taskCanceled = this.cancleingReported;
        if(taskCanceled) {
            // Reverts tasks currentSubTaskIndex-1 down to 0, newest first, which are exactly the
            // sub tasks already finished.
            for(int i = this.currentSubTaskIndex - 1; i >= 0; --i) { // rollback. It's okay: we reported canceling!
                final ISubTask subTask = this.subTasks[i];
                final ISubTaskReverter reverter = subTask.getSubTaskReverter();
                // Holds because isTaskToCancel only asks the display while every finished sub task
                // has a reverter.
                assert(reverter != null);
                reverter.revert();
            }
        } else {
            this.currentSubTaskIndex++;
            this.currentSubTaskName = null;
            this.currentSubTaskTotalWork = 0;
            this.currentSubTaskWorkDone = 0;
            this.currentSubTaskWhatsNext = null;
            updateProgress();

            // Ends the target display as soon as the last sub task is done, not only in the
            // finally block.
            if(this.currentSubTaskIndex >= this.subTasks.length && this.progessDisplayInitialized) {
                // end progress reporting for this class
                this.targetDisplay.endTask();
                this.progessDisplayInitialized = false;
            }

        }
    }


    /*
     * IProgressDisplay methods for sub task display communication
     */
    @Override
    public void beginQuantifiedTask(String taskName, int workTotal, boolean mayBeCanceled) {
        beginSubTask(taskName, workTotal, mayBeCanceled);
    }


    @Override
    public void beginUnquantifiedTask(String taskName, boolean mayBeCanceled) {
        beginSubTask(taskName, WORK_UNQUANTIFIED, mayBeCanceled);
    }


    @Override
    public void endTask() {
        endSubTask();
    }


    @Override
    public boolean isTaskToCancel() {
        boolean isTaskToCancel = cancleingReported;

        // The display is only asked while cancelling is allowed and every finished sub task can be
        // reverted. If the last revertable index is 1, cancelling is possible until task 2 has
        // finished.
        if(!isTaskToCancel && this.currentSubTaskIndex >= 0 && this.processMayBeCanceled) {
            final int lastSubTaskDone = currentSubTaskIndex - 1;
            if(lastSubTaskDone < 0 || lastSubTaskDone <= this.lastSubTaskThatCanBeReverted) {
                isTaskToCancel = this.targetDisplay.isTaskToCancel();
            }
        }


        return isTaskToCancel;
    }


    @Override
    public void reportCancelingInProgress() {
        this.targetDisplay.reportCancelingInProgress();
        // Set after informing the display. From then on updateProgress sends nothing more.
        cancleingReported = true;
    }


    @Override
    public void reportQuantifiedProgress(int workSinceBeginning, String whatsNext) {
        this.currentSubTaskWhatsNext = whatsNext;
        this.currentSubTaskWorkDone = workSinceBeginning;
        updateProgress();
    }



    @Override
    public void reportQuantifiedProgress(int workSinceBeginning) {
        this.currentSubTaskWorkDone = workSinceBeginning;
        updateProgress();
    }

    @Override
    public void reportUnquantifiedProgress(String whatsNext) {
        currentSubTaskWhatsNext = whatsNext;
        updateProgress();
    }




    private void beginSubTask(String subTaskName, int subTaskWorkTotal, boolean subTaskMayBeCanceled) {
        if(!this.progessDisplayInitialized) {
            // The display is started lazily at the first sub task's begin call, with the total of
            // all scaled weights. Cancelability is fixed here from that sub task's flag or from
            // whether any finished task could be reverted.
            this.processMayBeCanceled = (subTaskMayBeCanceled || this.lastSubTaskThatCanBeReverted >= 0);
            this.targetDisplay.beginQuantifiedTask(this.taskName, this.totalWeight, this.processMayBeCanceled);
            this.progessDisplayInitialized = true;
        }

        this.currentSubTaskName = subTaskName;
        this.currentSubTaskTotalWork = subTaskWorkTotal;
        updateProgress();
    }


    private void endSubTask() {
        if(!this.cancleingReported) {
            this.currentSubTaskName = null;
            this.currentSubTaskWhatsNext = null;
        }

        updateProgress();
    }


    private void updateProgress() {

        // Nothing is reported before the first begin call or after cancelling has been reported.
        if(this.progessDisplayInitialized && !this.cancleingReported) {
            String whatsNext = this.currentSubTaskWhatsNext;
            if(whatsNext == null) {
                whatsNext = this.currentSubTaskName;
            }
            this.targetDisplay.reportQuantifiedProgress(getWorkDone(), whatsNext);
        }

    }


    private int getWorkDone() {
        int workDone = 0;

        // Min keeps the loop inside the array once the index has moved past the last task.
        for(int i = 0; i < Math.min(this.currentSubTaskIndex, this.subTasks.length); ++i) {
            workDone += this.weights[i];
        }

        // Notice details here: at the very beginning it's quite legal that call here
        // currentSubTaskIndex == -1. So we are on the save side here!
        if(this.currentSubTaskIndex >= 0 && this.currentSubTaskTotalWork > 0) {
            // With weight 2000 and 3 of 10 units done, 600 is added. Unquantified tasks (-1) and
            // totals of 0 add nothing. The double arithmetic avoids int overflow of weight times
            // work done.
            workDone += (int)Math.round((double)this.weights[this.currentSubTaskIndex] * this.currentSubTaskWorkDone / this.currentSubTaskTotalWork);
        }

        return workDone;
    }


    /**
     * Interface for sub tasks processed with the {@link MultiStepProcessor}.
     */
    public interface ISubTask extends IRunnableWithProgressDisplay{

        /**
         * Returns some positive number (typically 1) telling how much weight this subs task
         * has relative to other sub task giving it a higher (if > 1) or a lower (if < 1)
         * importance for the length of the progress bar related to all sub tasks.
         * @return a positive integer value decsribing the importance of this sub task
         */
        public int getWeight();

        /**
         * Task to roll back this sub tasks action.
         * Should return null if this task cannot be undone.
         * Closing a connection cannot be undone, for example (closing is an action that won't be
         * canceled!), while opening a connection can.
         * @return an object that reverts what has been done if cancel had been called or null
         *         if cancel is not possible at all after this sub task has been processed
         */
        public ISubTaskReverter getSubTaskReverter();
    }



    /**
     * Task to roll back the action of a sub task if it has been canceled.
     */
    public interface ISubTaskReverter {

        /**
         * Rolls back sub task action.
         */
        public void revert();
    }
}
