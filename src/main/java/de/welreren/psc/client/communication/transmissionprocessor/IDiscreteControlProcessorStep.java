/*
 * Control processor step that runs one discrete action through executeStep.
 */
package de.welreren.psc.client.communication.transmissionprocessor;

public interface IDiscreteControlProcessorStep extends IControlProcessorStep{
	public void executeStep();
}
