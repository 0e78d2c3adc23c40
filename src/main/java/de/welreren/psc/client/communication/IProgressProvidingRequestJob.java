package de.welreren.psc.client.communication;

public interface IProgressProvidingRequestJob {

   /**
    * Groups what a progress display needs, the label, the message and a blocked flag, read from
    * one summary object.
    */
   interface IProgressSummary {
      /**
       * An example for a generated Message may be:
       * "Uploaded 2,5 of 5 MB, rate=5 KBps, file=search results processor.zip"
       *
       * @param taskNameParameter maybe null
       * @param subTaskNameParameter may be null
       * @return maybe null if no progress is available
       */
      String getTaskLabel(String taskNameParameter, String subTaskNameParameter);
      String getProgressMessage();
      boolean isProgressBlocked();
   }

   IProgressSummary getProgressSummary();
}
