package de.welreren.psc.client.communication;

/**
 * Indicates that a transfer (up- or download) was terminated because the 
 * user indicated that s/he wanted to cancel the transfer.
 * 
 */
public class ExTransferCancelled extends Exception {

   // -------------------------------------------------------------------------
   public ExTransferCancelled() {
      // Carries no message or cause; the type alone signals cancellation.
      super();
   }
}
