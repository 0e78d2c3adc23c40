/*
 * Request job contract with a single operation that cancels the request.
 */
package de.welreren.psc.client.communication;

public interface ICancelableRequestJob {

   void cancelRequest();
}
