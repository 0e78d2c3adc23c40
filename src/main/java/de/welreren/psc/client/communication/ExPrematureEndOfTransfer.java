package de.welreren.psc.client.communication;

/**
 * Indicates that a transfer was prematurely terminated by the communication partner, i.e.
 * not all data elements were sent or received as expected. 
 */
public class ExPrematureEndOfTransfer extends Exception{

   // -------------------------------------------------------------------------
   public ExPrematureEndOfTransfer(Throwable cause) {
      // Keeps the underlying failure as cause so getCause reports what ended the transfer.
      super(cause);
   }
}
