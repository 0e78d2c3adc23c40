/*
 * Sends a client request to the server over HTTP and decodes the reply, and is the shared base for
 * request jobs that hold a request, its response and the exceptions captured while it was
 * processed. The static sendRequestAndParseResponse writes the request as XML to an
 * HttpURLConnection and logs the headers and error stream when the reply is not HTTP 200. It then
 * checks the CompressionType header and the content type before decoding the body with the given
 * XMLDecoder. Two nested helpers can record each request/response cycle to numbered files in a
 * per-server directory, using static state guarded by the class lock. getServerResponse first
 * waits for processing, then rethrows any stored exception, then returns the response.
 */
package de.welreren.psc.client.communication.transmissionprocessor;

import de.welreren.psc.client.communication.ServerConnection;
import com.velrevia.lib.codec.EXDecoderException;
import com.velrevia.lib.io.DataCopyHelper;
import com.velrevia.lib.io.FileHelper;
import com.velrevia.lib.java.date.RFC1123DateFormatter;
import com.velrevia.lib.logging.ILogger;
import com.velrevia.lib.logging.Logger;
import com.velrevia.lib.resource.JvmExternalResourceInteractionException;

import de.welreren.lib.xml.encoding.EXEncoderException;
import de.welreren.lib.xml.encoding.XMLDecoder;
import de.welreren.psc.client.communication.AbstractRequestJob;
import de.welreren.psc.client.communication.EXNotLoggedInOrConnectionBroken;
import de.welreren.psc.client.communication.IRequestJob;
import de.welreren.psc.client.communication.httputil.HTTPUtil;
import de.welreren.psc.shared.message.CompressionType;
import de.welreren.psc.shared.message.EOClientRequest;
import de.welreren.psc.shared.message.EOServerResponse;
import de.welreren.psc.shared.message.PSCAbstractMessageDataFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Base contract for all {@link IRequestJob} implementations handling "standard" requests to the
 * server.
 * 
 */
public abstract class StepAbstractStandardRequestJob extends AbstractRequestJob implements IRequestJob {
    /**
     * 
     * Stores information used to trace the communication client-server. The following information
     * is stored:
     * <ul>
     * <li>the URL to which the client connects, in a file "serverinfo.txt"</li>
     * <li>the raw data stream of the request for each request/response cycle</li>
     * <li>the raw data stream of the server response for each request/response cycle</li>
     * <li>the contents of the error stream, if the server returned one</li>
     * </ul>
     * 
     * The following directory/file structure is used:
     * <ul>
     * <li>The root directory for all trace data is "$HOME/ConnectionTraceDirectory", where $HOME
     * is the value of the system property "user.home".</li>
     * <li>For each distinct server URL (up to the first ';') a new subdirectory is created in the
     * root directory. Its name is the creation timestamp in milliseconds.</li>
     * <li>For each request/response cycle the files are prefixed with a cycle number of at least
     * four digits.</li>
     * </ul>
     * 
     * Logging activation:
     * 
     * Trace logging is only enabled if the root directory exists, is writeable and is empty. If it
     * is not, the check is repeated at most every {@link #MinRootDirCheckInterval} milliseconds.
     * Once enabled, it stays enabled.
     */

    private static class ConnectionTraceLogInfo {

        /**
         * Starting state, before the root directory has ever been checked; it differs from
         * ENABLED, so the first call to isTraceRecordingEnabled always runs the check.
         */
        private static final char TRACE_RECORDING_INITIAL = '?';

        /**
         * Set at the start of every check and kept if that check fails, so a failed check leaves
         * recording off until the next allowed check.
         */
        private static final char TRACE_RECORDING_DISABLED = 'D';

        /**
         * Once this state is reached isTraceRecordingEnabled never checks again, so files written
         * into the root directory later cannot switch recording off.
         */
        private static final char TRACE_RECORDING_ENABLED = 'E';

        /**
         * Minimum time in milliseconds between two checks of the root directory for
         * ConnectionTraceLogging activation.
         * 
         */
        private static final long MinRootDirCheckInterval = 30000L;

        /**
         * Holds one of the three state constants and is only read or written inside the
         * class-locked isTraceRecordingEnabled.
         */
        private static char traceRecordingEnabledState = TRACE_RECORDING_INITIAL;

        /**
         * Rebuilt from the user.home property on each check, and used as the parent of every
         * per-server directory once recording is enabled.
         */
        private static File connectiontraceLogRootDir = null;

        /**
         * Starts at -1 and is updated only when a check fails. The first check therefore runs at
         * once, because -1 + 30000 is below any current time.
         */
        private static long lastLogRootDirCheckTime = -1;

        /**
         * Maps a URL prefix (the text before the first ';') to its trace directory info; it is
         * touched only inside the static synchronized getTraceLogInfoForURL.
         */
        private static final Map<String, ConnectionTraceLogInfo> connectionTraceLogLocations = new HashMap<String, ConnectionTraceLogInfo>();

        /**
         * Cycle numbers are incremented before use, so the first file pair of a directory gets
         * number 1, padded to 0001.
         */
        public static final long REQUEST_RESPONSE_CYCLENUMBER_FLOOR_VALUE = 0l;

        /**
         * Static synchronized, so concurrent callers share one check. A failed check is repeated
         * no sooner than 30000 ms after the last failure: a failure at time T blocks checks until
         * the clock passes T + 30000.
         */
        private static synchronized boolean isTraceRecordingEnabled() {

            if (TRACE_RECORDING_ENABLED != traceRecordingEnabledState
                    && lastLogRootDirCheckTime + MinRootDirCheckInterval < System.currentTimeMillis()) {

                // Marked disabled before testing, so a failing or throwing test cannot leave an
                // earlier state in place.
                traceRecordingEnabledState = TRACE_RECORDING_DISABLED;

                String userHomeDirName = System.getProperty("user.home");
                File userHomeDir = new File(userHomeDirName);
                connectiontraceLogRootDir = new File(userHomeDir, "ConnectionTraceDirectory");

                if (connectiontraceLogRootDir.isDirectory() && connectiontraceLogRootDir.canWrite()
                        && connectiontraceLogRootDir.list().length == 0) {
                    traceRecordingEnabledState = TRACE_RECORDING_ENABLED;
                    logger.debug("ConnectionTraceLogging is enabled. Trace logs will be stored here: "
                            + connectiontraceLogRootDir.getPath());
                } else {
                    // True only when no earlier check has failed, so the hint about preparing the
                    // directory is logged once, not every 30 seconds.
                    if (lastLogRootDirCheckTime < 0) {
                        logger.debug("ConnectionTraceLogging could not be enabled because the directory "
                                + connectiontraceLogRootDir.getPath()
                                + " either does not exist, is not empty or is not writeable. "
                                + "Please ensure that the directory does exist, is empty and writeable and wait for at least "
                                + MinRootDirCheckInterval + " milliseconds.");
                    }
                    lastLogRootDirCheckTime = System.currentTimeMillis();
                }
            }

            if (TRACE_RECORDING_ENABLED == traceRecordingEnabledState) {
                return true;
            } else {
                return false;
            }
        }

        /**
         * Returns null when recording is off or anything throws, and otherwise the shared info
         * object for the server. A new directory and serverinfo.txt are created only the first
         * time a URL prefix is seen.
         */
        public static synchronized ConnectionTraceLogInfo getTraceLogInfoForURL(URL url) {
            ConnectionTraceLogInfo result;

            try {
                if (isTraceRecordingEnabled()) { // e.g. "ConnectionTraceDirectory" directory
                    // exists
                    String urlString = url.toExternalForm();

                    // key is the URL up to the first ';'
                    int colonIndex = urlString.indexOf(';');
                    String key = colonIndex > 0 ? urlString.substring(0, colonIndex) : urlString;

                    result = connectionTraceLogLocations.get(key);

                    if (result == null) { // no entry yet
                        // The same millisecond value names the new directory and is formatted as
                        // the RFC 1123 date written into serverinfo.txt.
                        long currentTimeMillis = System.currentTimeMillis();
                        File connectiontraceLogDir = new File(connectiontraceLogRootDir,
                                Long.toString(currentTimeMillis));
                        File serverinfoFile = new File(connectiontraceLogDir, "serverinfo.txt");

                        String dateString = RFC1123DateFormatter
                                .getRFC1123String(new Date(currentTimeMillis));

                        // The per-server directory must exist before the FileWriter below can
                        // create serverinfo.txt inside it.
                        FileHelper.ensureDirectoryExistance(connectiontraceLogDir);

                        Writer w = new FileWriter(serverinfoFile);
                        try {
                            w.write("key:  " + key + "\n");
                            w.write("url:  " + urlString + "\n");
                            w.write("date: " + dateString);
                        } finally {
                            // Closed in finally so the file handle is released even if a write
                            // fails; the exception still reaches the catch below.
                            w.close();
                        }

                        logger.debug("Enabled ConnectionTraceLogging for server "
                                + url.toExternalForm() + " at " + dateString
                                + ". Storing client server communication data trace in directory "
                                + connectiontraceLogDir.toString());

                        result = new ConnectionTraceLogInfo(connectiontraceLogDir);

                        // Stored only after the directory and info file were written. If either
                        // step throws, nothing is cached and the next call tries again.
                        connectionTraceLogLocations.put(key, result);
                    }
                } else {
                    result = null;
                }
            } catch (Throwable th) {
                logger.error("ConnectionTraceLogging: Problem while checking if trace logging is enabled - assume disabled.");
                result = null;
            }

            return result;
        }

        public final File connectionTraceLogDirectory;

        /**
         * Shared by all requests to the same server prefix; it is only incremented inside the
         * synchronized method below.
         */
        public long requestResponseCycleNumber;

        public ConnectionTraceLogInfo(File p_connectionTraceLogDirectory) {
            this.connectionTraceLogDirectory = p_connectionTraceLogDirectory;
            this.requestResponseCycleNumber = REQUEST_RESPONSE_CYCLENUMBER_FLOOR_VALUE;
        }

        /**
         * Instance-synchronized, so parallel requests to one server each get a distinct cycle
         * number and never write to the same files.
         */
        public synchronized ConnectionTraceLogFilePair getFilePairForRequestResponseCycleLogging() {
            this.requestResponseCycleNumber += 1;
            return new ConnectionTraceLogFilePair(this.connectionTraceLogDirectory,
                    this.requestResponseCycleNumber);
        }

    }

    /**
     * Names the request, response and error files of one cycle by the cycle number, so the files
     * of a cycle sort together in the trace directory.
     */
    private static class ConnectionTraceLogFilePair {
        private final File connectionTraceLogDirectory;

        private final String numberString;

        public ConnectionTraceLogFilePair(File p_connectionTraceLogDirectory, long cycleNumber) {
            this.connectionTraceLogDirectory = p_connectionTraceLogDirectory;

            // conversion of cycleNumber to a String which is at least four characters long and
            // starts with leading zeros.

            String ZEROS = "0000"; // 4 zeros
            // Padding example: cycle 7 gives "7", of length 1, so "0000".substring(1) = "000" is
            // prepended to give "0007". Cycle 12345 has five digits and stays unchanged.
            String s = Long.toString(cycleNumber);

            if (s.length() < ZEROS.length()) {
                // Create String prepending with Zeros
                s = ZEROS.substring(s.length()) + s;
            }
            numberString = s;
        }

        public String getNumberString() {
            return this.numberString;
        }

        /**
         * Gives e.g. "0007request" followed by the extension that the compression type supplies.
         */
        public File getRequestLogFile(CompressionType compressionType) {
            return new File(this.connectionTraceLogDirectory, this.numberString + "request"
                    + compressionType.getTraceLogFileExtension());
        }

        public File getResponseLogFile(CompressionType compressionType) {
            return new File(this.connectionTraceLogDirectory, this.numberString + "response"
                    + compressionType.getTraceLogFileExtension());
        }

        /**
         * The extension is chosen by the caller; the error stream is saved with ".html", giving
         * e.g. "0007error.html".
         */
        public File getErrorLogFile(String errorLogFileExtension) {
            return new File(this.connectionTraceLogDirectory, this.numberString + "error"
                    + errorLogFileExtension);
        }
    }

    /**
     * Also used by the static methods of both nested classes.
     */
    private static final ILogger logger = Logger.getLogger(StepAbstractStandardRequestJob.class);

    /** the request for this job **/
    protected EOClientRequest request = null;

    /** the server response for this job **/
    protected EOServerResponse response = null;

    /**
     * Thrown by rethrowExceptions before the other two stored exceptions when it is set, so only
     * the first non-null one reaches the caller.
     */
    protected EXNotLoggedInOrConnectionBroken exNotConnected = null;

    protected IOException ioException = null;

    protected EXDecoderException exDecoderException = null;

    /** constructor */
    protected StepAbstractStandardRequestJob() {
        super();
    }

    /**
     * Checks the three stored exceptions in a fixed order and throws only the first non-null one.
     * If all are null it returns normally and the caller goes on to return the response.
     */
    private void rethrowExceptions() throws EXNotLoggedInOrConnectionBroken, IOException,
    EXDecoderException {
        if (null != this.exNotConnected) {
            throw this.exNotConnected;
        }
        if (null != this.ioException) {
            throw this.ioException;
        }
        if (null != this.exDecoderException) {
            throw this.exDecoderException;
        }
    }

    /**
     * blocks until request is processed and server response is received, then rethrows any
     * exception stored while processing.
     * 
     * @return the server response.
     */
    @Override
    public EOServerResponse getServerResponse() throws EXNotLoggedInOrConnectionBroken, IOException,
    EXDecoderException {
        // The wait must finish before the stored exceptions and the response are read, because
        // they are filled while the request is processed.
        waitUntilRequestIsProcessed(0l); /* wait until request is processed */
        rethrowExceptions();
        return response;
    }

    /**
     * Returns the request for this job
     * 
     * @return the request
     */
    @Override
    public EOClientRequest getRequest() {
        return this.request;
    }

    /**
     * Returns null when there is no response yet or the response carries no serial; otherwise it
     * unwraps the serial's value.
     */
    public Long extractLatestNotificationPacketSerial() {
        Long result = null;
        if (this.response != null && this.response.getLatestNotificationPacketSerial() != null) {
            result = this.response.getLatestNotificationPacketSerial().getValue();
        }
        return result;
    }

    /**
     * Check if this Request returned a Server-Exception "Need Relogin".
     */
    public boolean isExNeedReloginOccured() {
        // True only when the response is an exception message whose group and id both match
        // exactly. The response is read without a null check, so it must already be set.
        if (this.response.isExceptionMsg()
                && "ServerLoginException".equals(this.response.getException().getGroup())
                && "NeedReloginException".equals(this.response.getException().getId())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * send an EOClientRequest to the server and converts the response to a EOServerResponse Note:
     * this method waits on I/O from the network
     * 
     * If the server does not answer with HTTP 200, the response headers and the contents of the
     * error stream are logged.
     * 
     * @param serverURL
     *            the url of the server
     * @param request
     *            the request this message send to the server
     * @return the servers response
     * @throws EXDecoderException
     *             if a decoder exception occurs when parsing server response
     */
    public static EOServerResponse sendRequestAndParseResponse(URL serverURL,
            EOClientRequest request, XMLDecoder xmlDecoder, PSCAbstractMessageDataFactory messageFactory)
                    throws IOException, EXDecoderException {

        // send a request to the server
        EOServerResponse answer = null;
        HttpURLConnection httpCon;

        // Lists the compression types the client offers for the reply; only the uncompressed type
        // is offered here.
        CompressionType[] preferredCompressionTypes = {
                CompressionType.NO_COMPRESSION
        };

        CompressionType requestCompressionType = CompressionType.NO_COMPRESSION;

        ConnectionTraceLogFilePair filePairForRequestResponseCycleLogging = null;

        // The trace directory is consulted only when trace logging is on and debug logging is on
        // for the server-connection category; otherwise the file pair stays null and every later
        // tracing branch is skipped.
        if (logger.isTraceEnabled()&&logger.isDebugEnabled(ServerConnection.LOG_CATEGORY)) {

            ConnectionTraceLogInfo connectionTraceLogInfo = ConnectionTraceLogInfo
                    .getTraceLogInfoForURL(serverURL);
            if (connectionTraceLogInfo != null) {
                filePairForRequestResponseCycleLogging = connectionTraceLogInfo
                        .getFilePairForRequestResponseCycleLogging();
                logger.trace("ConnectionTraceLogging: Sending request to server: " + serverURL
                        + " using tracefiles #" + filePairForRequestResponseCycleLogging.getNumberString());
            }
        }

        try {
            // A URL whose protocol does not yield an HttpURLConnection fails this cast. The
            // ClassCastException is turned into an IOException that keeps it as its cause.
            httpCon = (HttpURLConnection) serverURL.openConnection();
        } catch (ClassCastException e) {
            String msg = "Unsupported communication protocol \"" + serverURL.getProtocol()
                    + "\". Supported Protocols are \"http\" and \"https\"";
            IOException ioex = new IOException(msg);
            ioex.initCause(e);
            throw ioex;
        }

        httpCon.setRequestProperty("CONTENT-TYPE", "psc-client-request");
        // Tells the server how the request body is encoded; it must agree with the stream written
        // below, which is always uncompressed.
        httpCon.setRequestProperty("CompressionType", requestCompressionType.getName());

        // With redirects off, a 3xx reply reaches the code below as a non-200 code, so its headers
        // and error stream get logged instead of being followed.
        httpCon.setInstanceFollowRedirects(false); // disable automatic redirection of HTTP POST
        // redirect

        Set<String> encodedCompressionTypes = CompressionType
                .encodePreferredCompressionTypeListAsHttpHeaderValues(preferredCompressionTypes);

        Iterator<String> iterator = encodedCompressionTypes.iterator();
        while (iterator.hasNext()) {
            String encodedCompressionType = iterator.next();
            // addRequestProperty appends rather than replaces, so each encoded value is sent under
            // the same header name.
            httpCon.addRequestProperty("PreferredCompressionTypes", encodedCompressionType);
        }

        // set Connection options
        httpCon.setDoInput(true);
        // Output must be enabled before getOutputStream is called below to write the request body.
        httpCon.setDoOutput(true);

        // In trace mode every request property is logged, with " <null> " standing in for a
        // missing name or value.
        if (filePairForRequestResponseCycleLogging != null) {
            String msg = "The Request includes the following Properties:\n";
            for (Map.Entry<String, List<String>> requestPropertyEntry : httpCon.getRequestProperties().entrySet()) {
                msg += "    Name: "
                        + (null == requestPropertyEntry.getKey() ? " <null> "
                                : requestPropertyEntry.getKey()) + "\n";
                List<String> values = requestPropertyEntry.getValue();
                if (values != null) {
                    Iterator<String> valueIterator = values.iterator();
                    while (valueIterator.hasNext()) {
                        String value = valueIterator.next();
                        msg += "        Value: " + (null == value ? " <null> " : value) + "\n";
                    }
                }
            }
            logger.trace(msg);
        }

        // Runs before the output stream is opened here, and runs again before connect further
        // down.
        SunJvmBug6514454Workaround.fixHttpsClientSetup(serverURL);
        
        try {
            // transmit request
            {
                OutputStream requestStream;
                File requestFile = null;

                // In trace mode the request is first serialized into its trace file and then
                // copied to the connection, so the file holds exactly the bytes that are sent.
                if (filePairForRequestResponseCycleLogging != null) {
                    requestFile = filePairForRequestResponseCycleLogging
                            .getRequestLogFile(requestCompressionType);
                    requestStream = new FileOutputStream(requestFile);
                } else {
                    requestStream = httpCon.getOutputStream();
                }

                // Nothing below compresses the body, so only the uncompressed type matches what is
                // written.
                assert (requestCompressionType == CompressionType.NO_COMPRESSION);

                try {
                    request.writeToXMLStream(requestStream, false);
                } catch (EXEncoderException exee) {
                    // Encoder failures are turned into IOExceptions, so callers only have to
                    // handle the exceptions this method declares.
                    throw exee.toNewIOException("Unable to send/serialize Request");
                }

                // Closes either the trace file, so it is complete before the copy, or the
                // connection's output stream, which ends the request body.
                requestStream.close();

                if (requestFile != null) {
                    try {
                        // The final true makes the copy also close the connection's output stream
                        // after sending the file contents.
                        DataCopyHelper
                        .copyFile(requestFile, httpCon.getOutputStream(),
                                true /*
                                 * also close output stream after copy operation
                                 */);
                    } catch (JvmExternalResourceInteractionException e) {
                        throw e.toIOException();
                    }
                }
            }
        } catch (IllegalArgumentException e) {
            // Any IllegalArgumentException raised while writing is rethrown as an IOException that
            // keeps the original message and stack trace.
            IOException wrappedIllegalArgumentException = new IOException(
                    "Wrapped IllegalArgumentException: " + e.getLocalizedMessage());
            wrappedIllegalArgumentException.setStackTrace(e.getStackTrace());
            
            
            throw wrappedIllegalArgumentException;
        }


        // Holds a connect failure so that the response code, headers and error stream can still be
        // logged in the finally block before it is rethrown.
        IOException connectIOEx = null;

        SunJvmBug6514454Workaround.fixHttpsClientSetup(serverURL);
        
        // send request
        try {
            httpCon.connect();
        } catch (IOException ioex) {
            connectIOEx = ioex;
        } finally {
            // log return code
            int responseCode = httpCon.getResponseCode();
            String message;

            // Details are logged for every non-200 reply, and for every reply while tracing is
            // active.
            if (responseCode != HttpURLConnection.HTTP_OK || filePairForRequestResponseCycleLogging != null) {
                message = "Sending request to server: " + serverURL
                        + " returned the following response: (responseCode=" + responseCode
                        + ", responseMessage=\"" + httpCon.getResponseMessage() + "\")\n";

                message += "Response Headers:\n";
                Iterator<Map.Entry<String, List<String>>> iterator2 = httpCon.getHeaderFields().entrySet()
                        .iterator();
                while (iterator2.hasNext()) {
                    Map.Entry<String, List<String>> headerEntry = iterator2.next();
                    message += "    Name: "
                            + (null == headerEntry.getKey() ? " <null> " : headerEntry.getKey()) + "\n";
                    List<String> values = headerEntry.getValue();
                    if (values != null) {
                        Iterator<String> valueIterator = values.iterator();
                        while (valueIterator.hasNext()) {
                            String value = valueIterator.next();
                            message += "        Value: " + (null == value ? " <null> " : value) + "\n";
                        }
                    }
                }
                logger.debug(message);

                // The error stream is null when the server sent no error body, which leads to the
                // "<empty error stream>" message below.
                InputStream inputStream = httpCon.getErrorStream();
                if (inputStream != null) {
                    try {
                        // In trace mode the error body is saved to the cycle's error file and then
                        // read back from that file, because copying used up the original stream.
                        if (filePairForRequestResponseCycleLogging != null) {
                            File errorLogFile = filePairForRequestResponseCycleLogging
                                    .getErrorLogFile(".html");
                            try {
                                DataCopyHelper.copyFile(inputStream, errorLogFile);
                            } catch (JvmExternalResourceInteractionException e1) {
                                logger.debug("Problem while copying error Stream into log file ",
                                        e1);
                            }
                            inputStream = new FileInputStream(errorLogFile);
                        }

                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        DataCopyHelper.copyFile(inputStream, byteArrayOutputStream);
                        // The raw bytes are turned into text using the reply's content type, so
                        // the logged text follows the charset the server declared.
                        String error = HTTPUtil.convertResponseContentToString(
                                byteArrayOutputStream.toByteArray(), httpCon.getContentType());

                        logger.debug("Returned ErrorStream contents: " + error);
                    } catch (JvmExternalResourceInteractionException e) {
                        logger.debug(
                                "Returned ErrorStream contents: Unable to convert Error sream Contents to String",
                                e);
                    }
                } else {
                    logger.debug("Returned ErrorStream contents: <empty error stream>");
                }
            }
        }

        // throw our defered connectIOEx if any

        if (connectIOEx != null) {
            // Rethrown only after logging, so a failed connect still leaves its diagnostics in the
            // log.
            throw connectIOEx;
        }

        CompressionType responseCompressionType;
        String responseHeader0 = httpCon.getHeaderField("CompressionType");
        // A missing CompressionType header is read as no compression, while an unknown name leads
        // to an IOException below.
        if (responseHeader0 == null) {
            responseCompressionType = CompressionType.NO_COMPRESSION;

            if (filePairForRequestResponseCycleLogging != null) {
                logger.trace("no compression type specified in response - assuming "
                        + responseCompressionType.getName());
            }
        } else {
            responseCompressionType = CompressionType.getCompressionTypeByName(responseHeader0);

            // A null lookup result means the name matches no known type, so the body cannot be
            // decoded.
            if (responseCompressionType == null) {
                throw new IOException("Unsupported Compression Type \"" + responseHeader0
                        + "\". Unable to decode server Response.");
            }
        }

        // Only an uncompressed body can be decoded by the code below, which reads the stream as it
        // is.
        assert (CompressionType.NO_COMPRESSION == responseCompressionType);

        InputStream responseStream = httpCon.getInputStream();

        // In trace mode the whole reply is first saved to the cycle's response file and then
        // decoded from that file, since the copy uses up the network stream.
        if (filePairForRequestResponseCycleLogging != null) {

            File responseFile = filePairForRequestResponseCycleLogging
                    .getResponseLogFile(responseCompressionType);
            try {
                DataCopyHelper.copyFile(responseStream, responseFile);
            } catch (JvmExternalResourceInteractionException e) {
                throw e.toIOException();
            }
            responseStream = new FileInputStream(responseFile);
        }

        boolean isCockpitserverResponse;
        // A reply counts as a server reply if it carries the CompressionType header, has no
        // content type, or has a content type containing "psc" or "cockpit". For example,
        // "text/html; charset=UTF-8" without the header counts as foreign.
        if (httpCon.getHeaderField("CompressionType") != null) {
            isCockpitserverResponse = true;
        } else {
            String contentType = httpCon.getContentType();

            if (contentType == null) {
                isCockpitserverResponse = true;
            } else if (contentType.indexOf("psc") != -1) {
                isCockpitserverResponse = true;
            } else if (contentType.indexOf("cockpit") != -1) {
                isCockpitserverResponse = true;
            } else {
                isCockpitserverResponse = false;
            }
        }

        if (!isCockpitserverResponse) {
            ByteArrayOutputStream responseContentBytes = HTTPUtil
                    .copyResponseStreamToByteArrayOutputStream(responseStream);
            // A foreign reply, such as a page from something other than the expected server, is
            // not decoded; its full body is read and passed to the thrown exception.
            throw AlienHTTPResponseException.createInstance(httpCon, responseContentBytes);
        }

        // Decodes the body with the given message factory and casts the result to
        // EOServerResponse, so the decoded root object must be a server response.
        answer = (EOServerResponse) xmlDecoder.decodeXML(responseStream, messageFactory, true);

        return answer;
    }
}
