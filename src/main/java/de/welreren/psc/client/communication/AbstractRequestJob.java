/*
 * Base request job built on one shared Future: requestProcessingHasTerminated triggers it, and
 * waitUntilRequestIsProcessed blocks on it up to a timeout and returns the unblock reason.
 */
package de.welreren.psc.client.communication;

import com.velrevia.lib.concurrent.Future;

public abstract class AbstractRequestJob implements IAbstractRequestJob {

   protected AbstractRequestJob() {
   }
   
   private final Future future = new Future();

   public Future.UnblockReason waitUntilRequestIsProcessed(long timeout) {
      return future.waitUntilTriggered(timeout);
   }

   public void requestProcessingHasTerminated() {
      future.triggerWaitingThreads();
   }
}
