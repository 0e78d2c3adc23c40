// Stand-in for the PSC server, which cannot be had. This file: the segment exchange, the server side of
// the client's SegmentExchangeSupervisor: collects the request bytes of each request, processes the request
// once it is complete, and hands out the response in the ranges the client asks for.
package de.welreren.psc.stub;

import com.velrevia.lib.logging.ILogger;
import com.velrevia.lib.logging.Logger;

import de.welreren.lib.xml.encoding.EXEncoderException;
import de.welreren.psc.shared.message.AbstractStreamDataBuffer;
import de.welreren.psc.shared.message.ClientSegmentHeader;
import de.welreren.psc.shared.message.FragmentedStreamDataBuffer;
import de.welreren.psc.shared.message.RequestFamily;
import de.welreren.psc.shared.message.RequestID;
import de.welreren.psc.shared.message.RequestStatus;
import de.welreren.psc.shared.message.SegmentHeaderEncoder.ExInvalidSegmentData;
import de.welreren.psc.shared.message.ServerSegmentHeader;
import de.welreren.psc.stub.Sessions.Session;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

/**
 * Every segment is answered with status 200 and all nine server header fields: {@code ReceivingRequestData}
 * with the first gap of the request bytes, {@code ResponseDataAvailable} with a slice of the response,
 * {@code FailedDueToInternalServerError} or {@code Historic}. Requests are processed synchronously, as soon
 * as their bytes are complete.
 */
final class SegmentEndpoint {

	private static final ILogger LOGGER = Logger.getLogger(SegmentEndpoint.class);

	/** One request of the segment exchange: its request bytes and, once processed, its response. */
	static final class Exchange {
		final FragmentedStreamDataBuffer request;
		TransferService.Transfer transfer;
		byte[] responseBytes;
		File responseFile;
		boolean failed;

		Exchange(final FragmentedStreamDataBuffer request) {
			this.request = request;
		}

		boolean hasResponse() {
			return this.responseBytes != null || this.responseFile != null;
		}

		long responseLength() {
			return this.responseBytes != null ? this.responseBytes.length : this.responseFile.length();
		}

		byte[] responseSlice(final long start, final int length) throws IOException {
			if (this.responseBytes != null) {
				return Arrays.copyOfRange(this.responseBytes, (int) start, (int) start + length);
			}
			try (RandomAccessFile file = new RandomAccessFile(this.responseFile, "r")) {
				final byte[] slice = new byte[length];
				file.seek(start);
				file.readFully(slice);
				return slice;
			}
		}

		void dispose() {
			if (this.request != null && !this.request.isDisposed()) {
				this.request.dispose();
			}
		}
	}

	private final Sessions sessions;
	private final RequestDispatcher dispatcher;
	private final TransferService transfers;

	SegmentEndpoint(final Sessions sessions, final RequestDispatcher dispatcher, final TransferService transfers) {
		this.sessions = sessions;
		this.dispatcher = dispatcher;
		this.transfers = transfers;
	}

	/** The answer to one segment POST: server segment header and response bytes. */
	byte[] answer(final String sessionID, final InputStream segment) throws IOException, ExInvalidSegmentData {
		final ClientSegmentHeader header;
		try {
			header = ClientSegmentHeader.parseStreamEncodedHeader(segment);
		} catch (final RuntimeException | AssertionError e) { // a missing field, checked by assertions when enabled
			throw new ExInvalidSegmentData("Incomplete segment header.", e);
		}
		final Session session = this.sessions.get(sessionID);
		if (session == null) {
			if (header.getRequestFamily() != RequestFamily.REQUEST_FAMILY_StandardRequest) {
				return statusOnly(header, RequestStatus.FailedDueToInternalServerError);
			}
			final Exchange relogin = new Exchange(null);
			try {
				relogin.responseBytes = RequestDispatcher.reloginResponse();
			} catch (final EXEncoderException e) {
				throw new IOException(e);
			}
			return reply(header, relogin);
		}
		synchronized (session.segmentLock) {
			forgetFinishedRequests(session, header);
			final RequestID requestID = header.getRequestID();
			if (session.finished.contains(requestID)) {
				return statusOnly(header, RequestStatus.Historic);
			}
			Exchange exchange = session.exchanges.get(requestID);
			if (exchange == null) {
				exchange = open(session, header);
				session.exchanges.put(requestID, exchange);
			}
			if (!exchange.failed && !exchange.hasResponse()) {
				try {
					if (exchange.request.getTotalStreamLength() == AbstractStreamDataBuffer.UnknownTotalStreamLength) {
						exchange.request.setTotalStreamLength(header.getRequestBytesTotalLength());
					}
					exchange.request.append(header.getRequestBytesStartIndex(), header.getRequestBytesSegmentLength(), segment, null);
					if (exchange.request.isBrimming()) {
						process(session, exchange);
					}
				} catch (final IOException | EXEncoderException | RuntimeException e) {
					LOGGER.error("Segment exchange of request " + requestID + " failed", e);
					exchange.failed = true;
					exchange.dispose();
				}
			}
			return exchange.failed ? statusOnly(header, RequestStatus.FailedDueToInternalServerError) : reply(header, exchange);
		}
	}

	/** A new exchange; a file transfer claims its transfer id, else it fails. */
	private Exchange open(final Session session, final ClientSegmentHeader header) {
		final Exchange exchange = new Exchange(new FragmentedStreamDataBuffer(AbstractStreamDataBuffer.DefaultTempFileManager.getSingleton()));
		if (header.getRequestFamily() == RequestFamily.REQUEST_FAMILY_FileTransfer) {
			final Map<String, String> extraFields = header.getExtraFields();
			exchange.transfer = this.transfers.claim(extraFields.get("TransferID"), extraFields.get("Direction"), session);
			if (exchange.transfer == null) {
				exchange.failed = true;
				exchange.dispose();
			}
		}
		return exchange;
	}

	/** Processes a complete request: a standard request, an upload (no response bytes) or a download (the file). */
	private void process(final Session session, final Exchange exchange) throws IOException, EXEncoderException {
		try (InputStream content = exchange.request.getContentAsStream()) {
			if (exchange.transfer == null) {
				exchange.responseBytes = this.dispatcher.handleStandard(session, content);
			} else if (TransferService.DIRECTION_UPLOAD.equals(exchange.transfer.direction)) {
				this.transfers.completeUpload(exchange.transfer, content);
				exchange.responseBytes = new byte[0];
			} else {
				exchange.responseFile = exchange.transfer.file;
			}
		}
		exchange.dispose();
	}

	/**
	 * Drops the exchanges the client no longer lists as active, up to its newest request (a late segment of
	 * an older request carries an older list); they are answered as Historic from now on.
	 */
	private static void forgetFinishedRequests(final Session session, final ClientSegmentHeader header) {
		final long newest = header.getHighestKnownRequestID() == null ? -1 : header.getHighestKnownRequestID().getRequestnumber();
		for (final Iterator<Map.Entry<RequestID, Exchange>> i = session.exchanges.entrySet().iterator(); i.hasNext();) {
			final Map.Entry<RequestID, Exchange> entry = i.next();
			final RequestID requestID = entry.getKey();
			if (!header.getActiveRequests().contains(requestID) && !requestID.equals(header.getRequestID()) && requestID.getRequestnumber() <= newest) {
				entry.getValue().dispose();
				i.remove();
				session.finished.add(requestID);
			}
		}
	}

	/** ReceivingRequestData with the first gap, or ResponseDataAvailable with the part the client asked for. */
	private static byte[] reply(final ClientSegmentHeader header, final Exchange exchange) throws IOException {
		if (!exchange.hasResponse()) {
			final FragmentedStreamDataBuffer.MissingBytesInfo missing = exchange.request.getMissingBytesInfo();
			final long gap = missing.getExtent() == FragmentedStreamDataBuffer.MissingBytesInfo.unknownExtent ? Long.MAX_VALUE : missing.getExtent();
			return encode(header, RequestStatus.ReceivingRequestData, 0, 0, ServerSegmentHeader.ResponseBytesTotalLength_Unkown, missing.getStartIndex(), gap, null);
		}
		final long total = exchange.responseLength();
		final long start = Math.min(total, Math.max(0, header.getResponseBytesMissingBytesStartIndex()));
		final long maxBytes = header.getResponseBytesMaxSegmentBytes() < 0 ? total : header.getResponseBytesMaxSegmentBytes();
		final int length = (int) Math.min(maxBytes, total - start);
		return encode(header, RequestStatus.ResponseDataAvailable, start, length, total,
				ServerSegmentHeader.RequestBytesMissingBytesStartIndex_Undefined, 0, exchange.responseSlice(start, length));
	}

	private static byte[] statusOnly(final ClientSegmentHeader header, final RequestStatus status) throws IOException {
		return encode(header, status, 0, 0, ServerSegmentHeader.ResponseBytesTotalLength_Unkown, ServerSegmentHeader.RequestBytesMissingBytesStartIndex_Undefined, 0, null);
	}

	private static byte[] encode(final ClientSegmentHeader header, final RequestStatus status, final long responseStart, final long responseLength,
			final long responseTotal, final long requestGapStart, final long requestGapLength, final byte[] body) throws IOException {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		new ServerSegmentHeader(header.getRequestID(), status, header.getHighestKnownRequestID(), Collections.emptySet(),
				responseStart, responseLength, responseTotal, requestGapStart, requestGapLength).serializeIntoStream(out);
		if (body != null) {
			out.write(body);
		}
		return out.toByteArray();
	}
}
