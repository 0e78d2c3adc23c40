package de.welreren.psc.client.communication.transmissionprocessor;

/**
 * Declares the same executeStep() as IDiscreteControlProcessorStep, so the two are distinguished
 * by type only.
 */
public interface IControlProcessorStepTriggeringNotificationFetchRequest extends IControlProcessorStep{
	/**
	 * Executing the control processor implies that a notification fetch request should be
	 * initiated as soon as possible. 
	 */
	void executeStep();
}
