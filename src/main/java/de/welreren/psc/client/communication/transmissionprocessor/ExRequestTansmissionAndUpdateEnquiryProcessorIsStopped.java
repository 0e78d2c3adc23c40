/*
 * Checked exception with no fields or constructors beyond the default.
 */
package de.welreren.psc.client.communication.transmissionprocessor;

public class ExRequestTansmissionAndUpdateEnquiryProcessorIsStopped extends Exception {
}
