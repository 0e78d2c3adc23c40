package de.welreren.psc.client.communication.transmissionprocessor;

/**
 * Does not extend IControlProcessorStep, so a workload step is a separate type from the control
 * steps.
 */
public interface IWorkloadProcessorStep {
	/**
	 * Executing the workload processor will return as soon as there is no workload
	 * to be worked on immediatly. 
	 * <br>
	 * The workload processor will immediatly return in case no threads are available.
	 */
	public void executeStep();
}
