package de.welreren.psc.client.communication;

/**
 * Holds only the progress update interval shared by subclasses.
 */
public abstract class AbstractFileTransferClientWorker {
   
   /**
    * The interval (in milliseconds) between updates of the progress
    * shown to the user.
    */
   protected static final long PROGRESS_MONITOR_UPDATE_INTERVAL = 500; // half a second
   
}
