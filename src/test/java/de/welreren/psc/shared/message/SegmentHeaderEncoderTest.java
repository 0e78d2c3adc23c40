/*
 * Checks the text header in front of each segment body. ClientSegmentHeader and
 * ServerSegmentHeader are written with serializeIntoStream, followed by a body, and read back with
 * parseStreamEncodedHeader. The parse must restore every field and stop where the header ends. The
 * header opens with a preamble line giving the protocol name and version, followed by lines of
 * name: value pairs. SegmentHeaderEncoder.decodeSegment must refuse each of these with
 * ExInvalidSegmentData: a wrong preamble, another protocol version, a line without a colon, a
 * repeated field and a header that is cut short.
 */
package de.welreren.psc.shared.message;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.welreren.psc.shared.message.SegmentHeaderEncoder.ExInvalidSegmentData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * The segment header framing: client and server headers written and parsed back,
 * the body behind the header left unread, malformed headers refused.
 */
class SegmentHeaderEncoderTest {

	/**
	 * Every request id in these tests uses this one session id, so the ids differ only by their
	 * number.
	 */
	private static final String SESSION = "SEG-0123456789";
	/**
	 * The parser must leave these four bytes in the stream; they are compared after parsing to
	 * show that it read exactly the header.
	 */
	private static final byte[] BODY = { 'P', 'K', 3, 4 };

	/**
	 * Appends the body to the written header, so the parser sees header and body in one stream.
	 */
	private static ByteArrayInputStream withBody(final ByteArrayOutputStream header) throws IOException {
		header.write(BODY);
		return new ByteArrayInputStream(header.toByteArray());
	}

	@Test
	void clientHeaderIsWrittenAndParsedBack() throws Exception {
		final RequestID id = new RequestID(SESSION, 7);
		// Set.of has no fixed order, so comparing with the parsed set shows that the active ids
		// come back whatever order they were written in.
		final Set<RequestID> active = Set.of(new RequestID(SESSION, 5), id);
		// The LinkedHashMap fixes the order in which the fields are written; equality with the
		// parsed map ignores order anyway.
		final LinkedHashMap<String, String> extra = new LinkedHashMap<>();
		extra.put("TransferID", "T-42");
		extra.put("Direction", "Upload");
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The arguments are positional: request id, family, highest known id, active ids, then
		// request-byte start 0, segment length 100 and total 250, then the missing response start
		// -1 and the maximum response segment 131072, then the extra fields. The getters below
		// confirm each position.
		new ClientSegmentHeader(id, RequestFamily.REQUEST_FAMILY_FileTransfer, id, active, 0, 100, 250, -1, 131072, extra)
				.serializeIntoStream(out);
		// The preamble gives protocol version 00000003, and RequestID is the first field after it.
		assertTrue(out.toString(StandardCharsets.UTF_8).startsWith("VELREVIA COCKPIT PROTOCOL 00000003\r\nRequestID: "));

		final ByteArrayInputStream in = withBody(out);
		final ClientSegmentHeader parsed = ClientSegmentHeader.parseStreamEncodedHeader(in);
		assertEquals(id, parsed.getRequestID());
		// The request number comes back as 7 after its trip through text.
		assertEquals(7, parsed.getRequestID().getRequestnumber());
		assertSame(RequestFamily.REQUEST_FAMILY_FileTransfer, parsed.getRequestFamily());
		assertEquals(id, parsed.getHighestKnownRequestID());
		assertEquals(active, parsed.getActiveRequests());
		assertEquals(0, parsed.getRequestBytesStartIndex());
		assertEquals(100, parsed.getRequestBytesSegmentLength());
		assertEquals(250, parsed.getRequestBytesTotalLength());
		assertEquals(-1, parsed.getResponseBytesMissingBytesStartIndex());
		assertEquals(131072, parsed.getResponseBytesMaxSegmentBytes());
		assertEquals(extra, parsed.getExtraFields());
		assertArrayEquals(BODY, in.readAllBytes(), "the body behind the header stays unread");
	}

	@Test
	void serverHeaderWithNullIdAndEmptySetIsWrittenAndParsedBack() throws Exception {
		final RequestID id = new RequestID(SESSION, 0);
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The edge cases here are a null highest known id and an empty set of active ids; both
		// must survive, with null coming back as null.
		new ServerSegmentHeader(id, RequestStatus.ResponseDataAvailable, null, Collections.emptySet(), 10, 20, -1, -1, 0)
				.serializeIntoStream(out);

		final ByteArrayInputStream in = withBody(out);
		final ServerSegmentHeader parsed = ServerSegmentHeader.parseStreamEncodedHeader(in);
		assertEquals(id, parsed.getRequestID());
		assertSame(RequestStatus.ResponseDataAvailable, parsed.getRequestStatus());
		assertNull(parsed.getHighestKnownRequestID());
		assertTrue(parsed.getActiveRequests().isEmpty());
		assertEquals(10, parsed.getResponseBytesStartIndex());
		assertEquals(20, parsed.getResponseBytesSegmentLength());
		assertEquals(-1, parsed.getResponseBytesTotalLength());
		assertEquals(-1, parsed.getRequestBytesMissingBytesStartIndex());
		assertEquals(0, parsed.getRequestBytesMissingBytesLength());
		assertArrayEquals(BODY, in.readAllBytes());
	}

	@Test
	void malformedHeadersAreReportedAsInvalidSegmentData() {
		// The first two cases share this field block, so they differ only in their preamble line.
		final String fields = "RequestStatus: Historic\r\n\r\n\r\n\r\n";
		for (final String header : new String[] {
				"ARCWAY COCKPIT PROTOCOL 00000003\r\n" + fields,		// old preamble
				"VELREVIA COCKPIT PROTOCOL 00000004\r\n" + fields,		// other protocol version
				"VELREVIA COCKPIT PROTOCOL 00000003\r\nRequestStatus Historic\r\n\r\n\r\n\r\n",	// no ':'
				"VELREVIA COCKPIT PROTOCOL 00000003\r\nRequestStatus: Historic\r\nRequestStatus: Historic\r\n\r\n\r\n\r\n",
				"VELREVIA COCKPIT PROTOCOL 00000003\r\nRequestStatus: Hist",	// cut off
		}) {
			// The header string is passed as the message, so a case that fails to throw is named
			// in the failure report.
			assertThrows(ExInvalidSegmentData.class,
					() -> SegmentHeaderEncoder.decodeSegment(new ByteArrayInputStream(header.getBytes(StandardCharsets.UTF_8))), header);
		}
	}
}
