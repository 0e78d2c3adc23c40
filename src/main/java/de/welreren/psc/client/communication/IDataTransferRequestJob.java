package de.welreren.psc.client.communication;

public interface IDataTransferRequestJob extends IAbstractRequestJob, IProgressProvidingRequestJob {

   /**
    * Request cancellation of the transfer.
    */
   void cancelTransfer();

   /**
    * Inquiry about the status of this transfer.
    * Wait until transfer is terminated before getting the result.
    * @see #waitUntilRequestIsProcessed(long)
    * @return status of terminated transfer
    */
   TransferState getTransferResult();
   
   /**
    * If {@link #getTransferResult()} returns TransferState.TRANSFER_TERMINATED_WITH_ERROR then
    * this method may return the cause of the error that terminated the transfer (if known).
    * @return cause may be null
    */
   Throwable getErrorCause();
   
   /**
    * Represents the possible results of an up- or download process managed by an implementation of 
    * {@link IDataTransferRequestJob}.
    */
   static class TransferState {
      /**
       * Type-safe constants: the constructor is private, so only the four shared instances exist
       * and they can be compared by identity.
       */
      private final String name;
      
      private TransferState(String name) {
         this.name = name;
      }

      public static final TransferState TRANSFER_IN_PROGRESS = new TransferState("TRANSFER_IN_PROGRESS");
      public static final TransferState TRANSFER_COMPLETED_SUCCESSFULLY = new TransferState("TRANSFER_COMPLETED_SUCCESSFULLY");
      public static final TransferState TRANSFER_CANCELLED = new TransferState("TRANSFER_CANCELLED");
      public static final TransferState TRANSFER_TERMINATED_WITH_ERROR = new TransferState("TRANSFER_TERMINATED_WITH_ERROR");

      /**
       * Gives the constant's name, e.g. "TRANSFER_CANCELLED", for logs and messages.
       */
      public String toString() {
         return name;
      }
   }
}
