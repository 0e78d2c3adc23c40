/*
 * Runs segment exchanges one at a time on its own daemon thread: exchangeSegment wraps a
 * SegmentExchangeJob in a step and queues it, and the thread's loop takes steps off the queue and
 * executes them. An exchange step posts the job's client header and request bytes over HTTP, then
 * reads the server's segment header and response bytes into the job's response buffer. It records
 * each stage and any failure on the job, which is how results reach other threads. The queue and
 * the stop flags share this object's monitor, which also carries the wait and notify between
 * callers and the loop. stopProcessor drops pending steps and queues a final step that ends the
 * loop.
 */
package de.welreren.psc.client.communication.transmissionprocessor;

import com.velrevia.lib.logging.ILogger;
import com.velrevia.lib.logging.Logger;

import de.welreren.psc.shared.message.AbstractStreamDataBuffer;
import de.welreren.psc.shared.message.FragmentedStreamDataBuffer;
import de.welreren.psc.shared.message.SegmentHeaderEncoder;
import de.welreren.psc.shared.message.ServerSegmentHeader;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.LinkedList;

public class SegmentExchangeProcessor implements Runnable{
    
    private static final ILogger LOGGER = Logger.getLogger(SegmentExchangeProcessor.class);

    private static final String THREAD_NAME = "SegmentExchangeProcessor";
    
    private final LinkedList<ISegmentExchangeProcessorStep> processorStepQueue;
    /**
     * Set by stopProcessor under the lock. After that, new steps are refused with a logged
     * warning.
     */
    private boolean mainLoopStopInitiated;
    /**
     * Written only by stepStopProcessor, which runs on the processor thread itself, so the loop
     * reads it without taking the lock.
     */
    private boolean mainLoopStopped;
    
    public SegmentExchangeProcessor(final long id, final String serverName) {
        super();
        this.processorStepQueue = new LinkedList<ISegmentExchangeProcessorStep>();
        this.mainLoopStopInitiated = false;
        this.mainLoopStopped = false;
        // The thread starts inside the constructor. The anonymous step fields are already assigned
        // at that point, because instance field initializers run before the rest of the
        // constructor body. The daemon flag keeps this thread from holding the JVM open.
        final Thread t = new Thread(this, THREAD_NAME + " - " + id + " -- " + serverName);
        t.setDaemon(true);
        t.start();
    }

    /**
     * Used when the loop wakes without a queued step, so each pass runs some step and then
     * rechecks mainLoopStopped.
     */
    private final ISegmentExchangeProcessorStep stepNOP = new ISegmentExchangeProcessorStep() {
        public void executeStep() {
            // NOP, do nothing here
        }
    };

    private final ISegmentExchangeProcessorStep stepStopProcessor = new ISegmentExchangeProcessorStep() {
        public void executeStep() {
            mainLoopStopped = true;
        }
    };

    public void run() {
        while (!this.mainLoopStopped) {
            ISegmentExchangeProcessorStep nextStep = null;
            
            synchronized (this) {
                if (!this.processorStepQueue.isEmpty()) {
                    nextStep = this.processorStepQueue.removeFirst();
                }
                else {
                    try {
                        // wait releases the monitor so queueNewProcessorStep and stopProcessor can
                        // add a step and notify. An interrupt or a wakeup with an empty queue just
                        // leads to another pass of the loop.
                        this.wait();
                    }
                    catch (InterruptedException iex) {
                        // nop
                    }
                    nextStep = this.stepNOP;
                }
            }

            try {
                // Runs outside the lock, so callers can queue a step or stop the processor while a
                // long HTTP exchange is in progress. Any Throwable is logged and the loop carries
                // on.
                nextStep.executeStep();
            }
            catch (final Throwable t) {
                LOGGER.error("SegmentExchangeProcessor: An Exception was encountered within the " + this.getClass().getSimpleName() + " main-loop.", t);
            }
        }
    }
    
    public synchronized void stopProcessor () {
        if (!this.mainLoopStopInitiated) {
            this.mainLoopStopInitiated = true;
            // Pending exchange steps are discarded and their jobs stay at Virgin. A step that is
            // already executing runs to its end before the stop step is taken.
            this.processorStepQueue.clear();
            this.processorStepQueue.add(this.stepStopProcessor);
            this.notifyAll();
        }
    }
    
    private synchronized void queueNewProcessorStep(final ISegmentExchangeProcessorStep newStep) {
        if (this.mainLoopStopInitiated) {
            LOGGER.warn("Attempt to enque new Step after the processor has been taken out of service.", new Exception());
        }
        else {
            this.processorStepQueue.add(newStep);
            
            // The assertion expects at most one pending step, so a caller should queue the next
            // segment only after the loop has taken the previous one.
            assert (this.processorStepQueue.size() < 2);
            
            this.notifyAll();
        }
    }

    private interface ISegmentExchangeProcessorStep {
        public abstract void executeStep();
    }
    
    /**
     * A normal run ends with the job at Completed, and an IOException or invalid segment data ends
     * it at FailedWithError. Any other throwable propagates to run, where it is logged and the job
     * keeps its last status.
     */
    private class ExchangeSegmentStep implements ISegmentExchangeProcessorStep {

        private final SegmentExchangeJob segmentExchangeJob;

        public ExchangeSegmentStep(final SegmentExchangeJob segmentExchangeJob) {
            this.segmentExchangeJob = segmentExchangeJob;
        }

        public void executeStep() {
            try {
                
                this.segmentExchangeJob.updateSegmentExchangeJobStatus(SegmentExchangeJob.SegmentExchangeJobStatus.SendingRequest);
                
                final HttpURLConnection httpURLConnection;
                try {
                    // For a URL scheme whose connection is not an HttpURLConnection, the cast
                    // fails and is turned into an IOException, so the job is marked failed like
                    // any network error.
                    httpURLConnection = (HttpURLConnection)this.segmentExchangeJob.getServerURL().openConnection();
                }
                catch (ClassCastException classCastException) {
                    final String msg = "Unsupported communication protocol \"" + segmentExchangeJob.getServerURL().getProtocol() + "\". Supported Protocols are \"http\" and \"https\"";
                    final IOException ioex = new IOException(msg);
                    ioex.initCause(classCastException);
                    throw ioex;
                }
                httpURLConnection.setRequestProperty("CONTENT-TYPE", "application/psc-client-segment");
                httpURLConnection.setInstanceFollowRedirects(false);
                
                httpURLConnection.setDoInput(true);
                // With HttpURLConnection, enabling output before getOutputStream makes the request
                // a POST carrying the segment body.
                httpURLConnection.setDoOutput(true);
                
                SunJvmBug6514454Workaround.fixHttpsClientSetup(this.segmentExchangeJob.getServerURL());
                final OutputStream requestStream = httpURLConnection.getOutputStream();
                
                // The client header goes on the wire first, followed by the slice of the request
                // buffer it describes. Example: a start index of 4096 and a length of 1024 send
                // buffer bytes 4096 to 5119. A length of zero sends the header alone.
                this.segmentExchangeJob.getClientSegmentHeader().serializeIntoStream(requestStream);
                
                if (this.segmentExchangeJob.getClientSegmentHeader().getRequestBytesSegmentLength() > 0) {
                    this.segmentExchangeJob.getRequestBuffer().copyToStream(
                            requestStream, 
                            this.segmentExchangeJob.getClientSegmentHeader().getRequestBytesStartIndex(), 
                            this.segmentExchangeJob.getClientSegmentHeader().getRequestBytesSegmentLength(), 
                            new AbstractStreamDataBuffer.IBufferTransferProgressWatchdog() {
                                // Each copied chunk adds its size to the job's progress score, so
                                // an upload in progress shows activity between status changes.
                                public void noteTransferActivity(final long sizeOfTransferredChunk) {
                                    ExchangeSegmentStep.this.segmentExchangeJob.incrementProgressScore(sizeOfTransferredChunk);
                                }
                    });
                }
                
                // The request body is closed before connect and before the response is read.
                requestStream.close();

                SunJvmBug6514454Workaround.fixHttpsClientSetup(this.segmentExchangeJob.getServerURL());
                httpURLConnection.connect();
                
                final InputStream serverSegmentStream = httpURLConnection.getInputStream();
                // The server header is parsed before any response bytes because it says where
                // those bytes go in the response buffer. It is stored on the job first, so waiters
                // see ServerSegmentHeaderReceived while the body is still being read.
                final ServerSegmentHeader serverSegmentHeader = ServerSegmentHeader.parseStreamEncodedHeader(serverSegmentStream);
                
                this.segmentExchangeJob.updateSegmentExchangeJobStatus(serverSegmentHeader);
                
                // This check runs only with assertions enabled, and the header is already stored
                // on the job by then.
                assert(serverSegmentHeader.getRequestID().equals(this.segmentExchangeJob.getClientSegmentHeader().getRequestID()));

                appendSegmentDataToBuffer(
                        this.segmentExchangeJob.getResponse(), 
                        serverSegmentHeader, 
                        serverSegmentStream, 
                        new AbstractStreamDataBuffer.IBufferTransferProgressWatchdog() {
                            // Downloaded chunks feed the same progress score as the upload.
                            public void noteTransferActivity(final long sizeOfTransferredChunk) {
                                ExchangeSegmentStep.this.segmentExchangeJob.incrementProgressScore(sizeOfTransferredChunk);
                            }
                });
                
                this.segmentExchangeJob.updateSegmentExchangeJobStatus(SegmentExchangeJob.SegmentExchangeJobStatus.Completed);
                                
            }
            catch (final IOException ioex) {
                this.segmentExchangeJob.markAsFailed(ioex);
            }
            catch (final SegmentHeaderEncoder.ExInvalidSegmentData invalidSegmentData) {
                this.segmentExchangeJob.markAsFailed(invalidSegmentData);
            }
        }
    }

    public void exchangeSegment(final SegmentExchangeJob segmentExchangeJob) {
        final ExchangeSegmentStep step = new ExchangeSegmentStep(segmentExchangeJob);
        queueNewProcessorStep(step);
    }
    
    private static void appendSegmentDataToBuffer(final FragmentedStreamDataBuffer response, final ServerSegmentHeader serverSegmentHeader, final InputStream serverSegmentStream, final AbstractStreamDataBuffer.IBufferTransferProgressWatchdog watchdog) throws IOException {
        // A total length of -1 means the length is unavailable, so the buffer's total is left as
        // it was. Only this segment's bytes are appended, at the header's start index. Any other
        // negative value fails the assertion.
        if (serverSegmentHeader.getResponseBytesTotalLength() >= 0) {
            response.setTotalStreamLength(serverSegmentHeader.getResponseBytesTotalLength());
        }
        else {
            assert (serverSegmentHeader.getResponseBytesTotalLength() == -1); // if serverSegmentHeader.getResponseBytesTotalLength() is unavailable 
        }
        response.append(serverSegmentHeader.getResponseBytesStartIndex(), serverSegmentHeader.getResponseBytesSegmentLength(), serverSegmentStream, watchdog);
    }

}
