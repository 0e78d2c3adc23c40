// Stand-in for the PSC server, which cannot be had. This file: the main class; it listens on the
// loopback address and tells the client's three request kinds (snoop, plain, segment) apart by Content-Type.
package de.welreren.psc.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.velrevia.lib.codec.EXDecoderException;
import com.velrevia.lib.logging.ILogger;
import com.velrevia.lib.logging.Logger;

import de.welreren.lib.xml.encoding.EXEncoderException;
import de.welreren.psc.shared.message.CompressionType;
import de.welreren.psc.shared.message.SegmentHeaderEncoder.ExInvalidSegmentData;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The stand-in for the PSC server: {@code PSCStubServer [port [dataDirectory]]}, default port 8080 and
 * directory {@code psc-stub-data}; the system properties {@code psc.stub.path} (default {@code /psc}) and
 * {@code psc.stub.sessionTimeoutMinutes} (default 30) set the URL path and the idle time after which
 * sessions and transfer ids expire. The client's setting {@code EOServer.serverURL} points at
 * {@link #getURL()}.
 */
public final class PSCStubServer {

	private static final ILogger LOGGER = Logger.getLogger(PSCStubServer.class);

	public static final int DEFAULT_PORT = 8080;
	public static final String DEFAULT_DATA_DIRECTORY = "psc-stub-data";
	public static final String DEFAULT_PATH = "/psc";

	private static final String CONTENT_TYPE_SNOOP = "psc-client-snoop";
	private static final String CONTENT_TYPE_PLAIN = "psc-client-request";
	private static final String CONTENT_TYPE_SEGMENT = "application/psc-client-segment";
	private static final String SESSION_ID_PREFIX = ";jsessionid=";

	private final HttpServer httpServer;
	private final ExecutorService workers = Executors.newFixedThreadPool(16);
	private final ScheduledExecutorService reaper = Executors.newSingleThreadScheduledExecutor();
	private final Sessions sessions;
	private final TransferService transfers;
	private final RequestDispatcher dispatcher;
	private final SegmentEndpoint segments;
	private final String url;

	/**
	 * Loads or creates the state in the data directory and binds the port (0: any free port).
	 */
	public PSCStubServer(final int port, final File dataDirectory, final String path, final long sessionTimeoutMillis) throws IOException, EXDecoderException {
		Files.createDirectories(dataDirectory.toPath());
		final StateStore store = new StateStore(dataDirectory);
		this.sessions = new Sessions(sessionTimeoutMillis);
		this.transfers = new TransferService(dataDirectory, sessionTimeoutMillis);
		this.httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		this.url = "http://127.0.0.1:" + this.httpServer.getAddress().getPort() + path;
		this.dispatcher = new RequestDispatcher(store, this.sessions, this.transfers, this.url);
		this.segments = new SegmentEndpoint(this.sessions, this.dispatcher, this.transfers);
		this.httpServer.createContext(path, this::handle);
		this.httpServer.setExecutor(this.workers);
	}

	public static void main(final String[] args) throws Exception {
		final int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		final File dataDirectory = new File(args.length > 1 ? args[1] : DEFAULT_DATA_DIRECTORY);
		final long timeoutMinutes = Long.getLong("psc.stub.sessionTimeoutMinutes", 30);
		final PSCStubServer server = new PSCStubServer(port, dataDirectory, System.getProperty("psc.stub.path", DEFAULT_PATH), TimeUnit.MINUTES.toMillis(timeoutMinutes));
		server.start();
		System.out.println("PSC server stand-in at " + server.getURL() + ", data in " + dataDirectory.getAbsolutePath());
	}

	public void start() {
		this.httpServer.start();
		this.reaper.scheduleWithFixedDelay(this::expire, 1, 1, TimeUnit.MINUTES);
	}

	public void stop() {
		this.httpServer.stop(0);
		this.workers.shutdown();
		this.reaper.shutdownNow();
	}

	/** The server URL for the client, e.g. {@code http://127.0.0.1:8080/psc}. */
	public String getURL() {
		return this.url;
	}

	private void expire() {
		try {
			this.sessions.expire();
			this.transfers.expire();
		} catch (final IOException | RuntimeException e) {
			LOGGER.warn("Expiry failed", e);
		}
	}

	private void handle(final HttpExchange exchange) throws IOException {
		try {
			final InputStream body;
			try (InputStream in = exchange.getRequestBody()) {
				body = new ByteArrayInputStream(in.readAllBytes());
			}
			final String contentType = "POST".equals(exchange.getRequestMethod()) ? exchange.getRequestHeaders().getFirst("Content-Type") : null;
			final String sessionID = sessionIDOf(exchange.getRequestURI().getPath());
			if (CONTENT_TYPE_SNOOP.equals(contentType)) {
				respond(exchange, 200, "text/plain", "SNOOP_RESPONSE_CONTENT".getBytes(StandardCharsets.UTF_8));
			} else if (CONTENT_TYPE_PLAIN.equals(contentType)) {
				exchange.getResponseHeaders().set("CompressionType", CompressionType.NO_COMPRESSION.getName());
				respond(exchange, 200, "application/psc-server-response", this.dispatcher.handlePlain(sessionID, body));
			} else if (CONTENT_TYPE_SEGMENT.equals(contentType)) {
				byte[] answer;
				try {
					answer = this.segments.answer(sessionID, body);
				} catch (final ExInvalidSegmentData e) {
					LOGGER.warn("Unparsable segment: " + e.getMessage());
					respond(exchange, 400, "text/plain", e.getMessage().getBytes(StandardCharsets.UTF_8));
					return;
				}
				respond(exchange, 200, "application/psc-server-segment", answer);
			} else {
				respond(exchange, 200, "text/html", ("<html><body><h1>PSC server stand-in</h1><p>" + this.sessions.all().size()
						+ " session(s). Clients post to this URL.</p></body></html>").getBytes(StandardCharsets.UTF_8));
			}
		} catch (final IOException | EXEncoderException | RuntimeException e) {
			LOGGER.error("Request to " + exchange.getRequestURI() + " failed", e);
			if (exchange.getResponseCode() == -1) {
				exchange.sendResponseHeaders(500, -1);
			}
		} finally {
			exchange.close();
		}
	}

	/** The session id of a URL path {@code <path>;jsessionid=<id>}, or null. */
	private static String sessionIDOf(final String path) {
		final int index = path.indexOf(SESSION_ID_PREFIX);
		return index < 0 ? null : path.substring(index + SESSION_ID_PREFIX.length());
	}

	private static void respond(final HttpExchange exchange, final int status, final String contentType, final byte[] content) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, content.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(content);
		}
	}
}
