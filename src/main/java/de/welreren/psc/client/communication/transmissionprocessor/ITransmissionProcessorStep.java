/*
 * Empty marker interface declaring no methods; it serves only as a type.
 */
package de.welreren.psc.client.communication.transmissionprocessor;

public interface ITransmissionProcessorStep {

}
