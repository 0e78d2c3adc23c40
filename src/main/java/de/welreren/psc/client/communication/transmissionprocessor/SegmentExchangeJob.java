/*
 * Holds the state of one HTTP round trip for a single segment: the target URL, the outgoing header
 * and request buffer, the response buffer to fill, and the progress of the exchange. A worker
 * thread moves the status forward in enum order and stores the server header or the failure
 * reason. Other threads read the status or block in waitForStatusChange. Each status change wakes
 * every thread waiting on the current Future and installs a fresh one. A progress score grows with
 * every status change and with transferred byte counts.
 */
package de.welreren.psc.client.communication.transmissionprocessor;

import com.velrevia.lib.concurrent.Future;

import de.welreren.psc.shared.message.ClientSegmentHeader;
import de.welreren.psc.shared.message.FragmentedStreamDataBuffer;
import de.welreren.psc.shared.message.ServerSegmentHeader;
import de.welreren.psc.shared.message.StreamDataBuffer;

import java.net.URL;

public class SegmentExchangeJob {
    
    private final URL serverURL;
    private final ClientSegmentHeader clientSegmentHeader;
    private final StreamDataBuffer requestBuffer;
    private final FragmentedStreamDataBuffer response;
    /**
     * Guarded by this object's monitor, together with statusChangeFuture and progressScore.
     */
    private SegmentExchangeJobStatus segmentExchangeJobStatus;
    /**
     * Replaced after each status change, so a waiter that captured the old instance is released by
     * exactly that change.
     */
    private Future statusChangeFuture;
    private ServerSegmentHeader serverSegmentHeader;
    private Exception failureReason;
    private long progressScore;

    public SegmentExchangeJob(final URL serverURL, final ClientSegmentHeader clientSegmentHeader, final StreamDataBuffer requestBuffer, final FragmentedStreamDataBuffer response) {
        super();
        this.serverURL = serverURL;
        this.clientSegmentHeader = clientSegmentHeader;
        this.requestBuffer = requestBuffer;
        this.response = response;
        this.segmentExchangeJobStatus = SegmentExchangeJobStatus.Virgin;
        this.statusChangeFuture = new Future();
        this.serverSegmentHeader = null;
        this.progressScore = 0;
    }
    
    public URL getServerURL() {
        return serverURL;
    }

    public ClientSegmentHeader getClientSegmentHeader() {
        return clientSegmentHeader;
    }

    public StreamDataBuffer getRequestBuffer() {
        return requestBuffer;
    }

    public FragmentedStreamDataBuffer getResponse() {
        return response;
    }
    
    public ServerSegmentHeader getServerSegmentHeader() {
        return serverSegmentHeader;
    }
    
    public Exception getFailureReason() {
        return failureReason;
    }
    
    /**
     * Transitions are checked only by assertions. The new status may equal the current one but may
     * not precede it in enum order. ServerSegmentHeaderReceived and Completed need a server header
     * stored beforehand. FailedWithError may not follow Completed.
     */
    public synchronized void updateSegmentExchangeJobStatus(final SegmentExchangeJobStatus newSegmentExchangeJobStatus) {
        // verify that the segmentExchangeJobStatus can only advance...
        assert (newSegmentExchangeJobStatus.ordinal() >= this.segmentExchangeJobStatus.ordinal());

        // verify contract of this method
        switch(newSegmentExchangeJobStatus) {
            case Virgin :
            case SendingRequest:
                assert (this.failureReason == null);
                assert (this.serverSegmentHeader == null);
                break;
            case ServerSegmentHeaderReceived:
            case Completed:
                assert (this.failureReason == null);
                assert (this.serverSegmentHeader != null);
                break;
            case FailedWithError:
                assert (this.segmentExchangeJobStatus != SegmentExchangeJobStatus.Completed);
                break;
        }

        // Setting the same status again changes nothing and wakes no one. Example: going from
        // Virgin to SendingRequest to ServerSegmentHeaderReceived to Completed is three changes,
        // which adds 333 to the score on top of any byte counts.
        if (this.segmentExchangeJobStatus != newSegmentExchangeJobStatus) {
            this.progressScore += 111; // every status change adds a fixed amount to the progress score
            this.segmentExchangeJobStatus = newSegmentExchangeJobStatus;
            
            // Both steps happen under the lock, so a snapshot in waitForStatusChange always pairs
            // a status with the Future that its next change will trigger.
            this.statusChangeFuture.triggerWaitingThreads();
            this.statusChangeFuture = new Future();
        }
    }
    
    /**
     * The reason is stored before the status moves, so it is already present once FailedWithError
     * can be observed.
     */
    public void markAsFailed(final Exception causeOfFailure) {
        assert (this.failureReason == null);
        this.failureReason = causeOfFailure;
        updateSegmentExchangeJobStatus(SegmentExchangeJobStatus.FailedWithError);
    }
    
    /**
     * The header must be stored before the status update, because the assertions for
     * ServerSegmentHeaderReceived require it to be non-null.
     */
    public void updateSegmentExchangeJobStatus(final ServerSegmentHeader serverSegmentHeader) {
        assert (this.serverSegmentHeader == null);
        this.serverSegmentHeader = serverSegmentHeader;
        updateSegmentExchangeJobStatus(SegmentExchangeJobStatus.ServerSegmentHeaderReceived);
    }
    
    public synchronized SegmentExchangeJobStatus getSegmentExchangeJobStatus() {
        return segmentExchangeJobStatus;
    }

    /**
     * If the status still equals currentSegmentExchangeJobStatus, waits until it changes or the timeout has expired.
     * @param currentSegmentExchangeJobStatus the status known to the caller
     * @param maximumWaitingTimeInMilliseconds is the timeout
     * @return the status observed before waiting
     */
    public SegmentExchangeJobStatus waitForStatusChange(final SegmentExchangeJobStatus currentSegmentExchangeJobStatus, final long maximumWaitingTimeInMilliseconds) {
        final SegmentExchangeJobStatus status;
        final Future future;
        
        // The snapshot is taken under the lock, but the wait happens outside it, so
        // updateSegmentExchangeJobStatus is not blocked while a thread waits. Example: a caller
        // passing SendingRequest while the job is already ServerSegmentHeaderReceived returns at
        // once with ServerSegmentHeaderReceived.
        synchronized (this) {
            status = this.segmentExchangeJobStatus;
            future = this.statusChangeFuture;
        }
        
        if (status == currentSegmentExchangeJobStatus) {
            future.waitUntilTriggered(maximumWaitingTimeInMilliseconds);
        }
        
        return status;
    }

    
    public synchronized long getProgressScore() {
        return progressScore;
    }

    
    /**
     * Receives the byte counts of transferred chunks. A zero or negative increment fails the
     * assertion when assertions are enabled.
     */
    public synchronized void incrementProgressScore(final long increment) {
        assert (increment > 0);
        this.progressScore += increment;
    }

    
    /**
     * Declaration order matters: updateSegmentExchangeJobStatus compares ordinals, so
     * FailedWithError, declared last, can follow any earlier status.
     */
    public static enum SegmentExchangeJobStatus {
        Virgin,
        SendingRequest,
        ServerSegmentHeaderReceived,
        Completed,
        FailedWithError
    }
}
