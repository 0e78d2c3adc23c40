package de.welreren.lib.util.gui;

/**
 * Utility for reporting the progress of data processing tasks to a UI element.
 */

public interface IProgressDisplay {

    /**
     * Instance of this interface that does nothing in its methods.
     */
    public static final IProgressDisplay DUMMY = new IProgressDisplay() {

        // Used where no display is wanted. All reporting calls do nothing.
        @Override
        public void beginUnquantifiedTask(String taskName, boolean mayBeCanceled) {}

        @Override
        public void reportUnquantifiedProgress(String whatsNext) {}

        @Override
        public void beginQuantifiedTask(String taskName, int workTotal, boolean mayBeCanceled) {}

        @Override
        public void reportQuantifiedProgress(int workSinceBeginning, String whatsNext) {}

        @Override
        public void reportQuantifiedProgress(int workSinceBeginning) {}

        @Override
        public boolean isTaskToCancel() {
            // Never asks for cancellation, so a MultiStepProcessor reporting to DUMMY runs all its
            // sub tasks unless one throws.
            return false;
        }

        @Override
        public void reportCancelingInProgress() {}

        @Override
        public void endTask() {}
    };


    /**
     * Inits the display to show a task with a unknown amount of work to be done.
     * It should display something like an engaged French telephone sign. Will be
     * called only once per task instance, before reportQuantifiedProgress or
     * endTask is called.
     *
     * @param taskName the string giving a very brief description of the nature of
     *                the task
     * @param mayBeCanceled
     */
    public void beginUnquantifiedTask(String taskName, boolean mayBeCanceled);

    /**
     * Display task progress information to the user.
     * @param whatsNext the message telling what is currently being done
     */
    public void reportUnquantifiedProgress(String whatsNext);

    /**
     * Inits the display to show a task with a fixed quantity of work to be done.
     * It should display something like a progress bar. This will be called only
     * once per task instance, before reportProgress or endTask is called.
     *
     * @param taskName the string giving a very brief description of the nature of
     *                the task
     * @param workTotal the total amount of work to be done
     * @param mayBeCanceled
     */
    public void beginQuantifiedTask (String taskName, int workTotal, boolean mayBeCanceled);

    /**
     * Display task progress information to the user.
     * @param workSinceBeginning the number of work units since beginning of task
     * @param whatsNext the message telling what is currently being done
     */
    public void reportQuantifiedProgress(int workSinceBeginning, String whatsNext);
    /**
     * Same as the two-argument variant but without a message. In MultiStepProcessor the last
     * message stays shown.
     */
    public void reportQuantifiedProgress(int workSinceBeginning);

    /**
     * Tells if the processs has been made to stop by an external event.
     * This is a means for the client to communicate that the process is
     * to be stopped our putted on hold.
     *
     * @return true if the  process has been made to stop by an external
     *         event, false otherwise
     */
    public boolean isTaskToCancel();

    /**
     * Reports that the process will cancel soon because stop has been forced.
     */
    public void reportCancelingInProgress();

    /**
     * Informs the process monitor that the process has stopped.
     * That could be because it is over, or it could be made to stop by an
     * external event.
     */
    public void endTask();
}
