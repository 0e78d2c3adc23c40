/*
 * Request job that reports the authenticated user and the requestor, and rethrows transmission I/O
 * errors.
 */
package de.welreren.psc.client.communication;

import java.io.IOException;

public interface ISnoopRequestJob extends IAbstractRequestJob {
   String getAuthenticatedUsersName();
   PSCAuthenticator.RequestorInfo getAuthenticationRequestor();
   void throwTransmissionExceptions() throws IOException;
}
