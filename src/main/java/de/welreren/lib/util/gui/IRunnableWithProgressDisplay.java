package de.welreren.lib.util.gui;

/**
 * Interface for reportable processes.
 * <p>
 * A process can be processed by calling {@link #process(IProgressDisplay)}. Some partial progress of the process can be
 * reported to an observer (implementing the {@link IProgressDisplay} interface).
 */
public interface IRunnableWithProgressDisplay {

    /**
     * Runs the udnerlying process and reports some sub task progress to an observer.
     * Should be implemented by clients.
     *
     * @param progressDisplay the observing entit
     * @throws Exception if the process fails
     */
    public void process(IProgressDisplay progressDisplay) throws Exception;
}
