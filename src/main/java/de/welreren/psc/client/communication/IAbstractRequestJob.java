/*
 * Lets a caller block until a request job is processed or the timeout expires.
 */
package de.welreren.psc.client.communication;

import com.velrevia.lib.concurrent.Future;

public interface IAbstractRequestJob {

   Future.UnblockReason waitUntilRequestIsProcessed(long timeoutInMS);
}
