/*
 * Runs messages through the client's body coding, in which a message is written as XML into a
 * content.xml entry of a ZIP and read back from that entry. A request goes through encode and
 * decode directly. A login response goes through the fragmented receive buffer first, the same way
 * a response arrives from a server. Other ZIP entries are skipped, but a body without content.xml,
 * or one that is not a ZIP at all, is refused with a decoder exception. The client's own message
 * factory is used throughout, so the message types decode to their own classes.
 */
package de.welreren.psc.client.communication.transmissionprocessor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velrevia.lib.codec.EXDecoderException;

import de.welreren.lib.xml.encoding.EOGenericMessage;
import de.welreren.lib.xml.encoding.EncodableObjectBase;
import de.welreren.lib.xml.encoding.XMLDecoder;
import de.welreren.lib.xml.primitiveTypes.EOLong;
import de.welreren.psc.client.eclipseplugin.EclipsePluginMessageDataFactory;
import de.welreren.psc.shared.message.AbstractStreamDataBuffer;
import de.welreren.psc.shared.message.EOClientRequest;
import de.welreren.psc.shared.message.EOLicenseInfo;
import de.welreren.psc.shared.message.EOLoginResponse;
import de.welreren.psc.shared.message.EOPermission;
import de.welreren.psc.shared.message.EOServerInfo;
import de.welreren.psc.shared.message.EOServerResponse;
import de.welreren.psc.shared.message.EOUser;
import de.welreren.psc.shared.message.EOUserAndGroupAndPermissions;
import de.welreren.psc.shared.message.FragmentedStreamDataBuffer;
import de.welreren.psc.shared.message.PSCAbstractMessageDataFactory;
import de.welreren.psc.shared.message.StreamDataBuffer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;

/**
 * The message body coding (a ZIP holding content.xml) with the client's own
 * message factory: a request encoded and decoded, a response passed through the client's receive
 * buffer, and bodies without content.xml refused.
 */
class RequestCoDecTest {

	/**
	 * Client message factory; decoding needs it to turn the request and response tags into their
	 * message classes.
	 */
	private final PSCAbstractMessageDataFactory factory = new EclipsePluginMessageDataFactory();

	/**
	 * Encodes into a stream buffer, copies all of its bytes out and disposes of the buffer before
	 * returning them.
	 */
	private static byte[] encode(final EncodableObjectBase eo) throws Exception {
		final StreamDataBuffer buffer = new StreamDataBuffer(AbstractStreamDataBuffer.DefaultTempFileManager.getSingleton());
		RequestCoDec.encodeEOAsStream(eo, buffer);
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Copies the whole buffer, from position 0 to its total length.
		buffer.copyToStream(out, 0, buffer.getTotalStreamLength(), null);
		buffer.dispose();
		return out.toByteArray();
	}

	private EncodableObjectBase decode(final byte[] bytes) throws EXDecoderException {
		return RequestCoDec.decodeInputStream(new ByteArrayInputStream(bytes), new XMLDecoder(), this.factory);
	}

	@Test
	void requestAndResponseAreCodedAndDecoded() throws Exception {
		final EOGenericMessage login = new EOGenericMessage();
		login.setMsgID("loginReq");
		login.addAttribute("username", "bob");
		// The request wraps a generic message, which must come back with its ID and its attribute.
		final EOClientRequest request = (EOClientRequest) decode(encode(new EOClientRequest("User", "Login", login)));
		assertEquals("User", request.getReqGroup());
		assertEquals("Login", request.getReqSubID());
		assertEquals("loginReq", ((EOGenericMessage) request.getReqParam()).getMsgID());
		assertEquals("bob", ((EOGenericMessage) request.getReqParam()).getAttribute("username"));

		final EOUser user = new EOUser();
		user.setUserName("bob");
		user.setDisplayName("A&B <x> 50%+1");	// must survive: no URL-decoding of new XML
		final EOPermission admin = new EOPermission();
		admin.setPermissionUID("admin");
		admin.setSubSetUID("SERVER");
		admin.setOperation("adminServer");
		final EOServerResponse sent = new EOServerResponse(new EOLoginResponse("S1",
				new EOUserAndGroupAndPermissions(user, List.of(), List.of(admin), List.of()),
				new EOServerInfo("PSC-Server", "http://x"), new EOLicenseInfo(false, null), "loginOk"));
		// The serial is carried next to the response data and is read back with
		// getLatestNotificationPacketSerial.
		sent.attachLatestNotificationPacketSerial(new EOLong(3, "NotificationPacketSerial"));
		final byte[] bytes = encode(sent);

		// as the client receives a response: into the fragmented buffer, then decoded from it
		final FragmentedStreamDataBuffer received = new FragmentedStreamDataBuffer(AbstractStreamDataBuffer.DefaultTempFileManager.getSingleton());
		// The total length is set before appending so that the buffer can tell when it is full.
		received.setTotalStreamLength(bytes.length);
		received.append(0, bytes.length, new ByteArrayInputStream(bytes), null);
		// After all bytes are appended at offset 0, the buffer reports itself as full.
		assertTrue(received.isBrimming());
		final EOServerResponse response = (EOServerResponse) RequestCoDec.decodeInputStream(received.getContentAsStream(), new XMLDecoder(), this.factory);
		// The decoded objects are independent of the buffer, so disposing of it here leaves the
		// assertions unaffected.
		received.dispose();

		assertEquals(3L, response.getLatestNotificationPacketSerial().getValue());
		final EOLoginResponse loginResponse = (EOLoginResponse) response.getResponseData();
		assertEquals("loginOk", loginResponse.getLoginStatus());
		assertEquals("PSC-Server", loginResponse.getServerInfo().getUserRealmRepositoryType());
		assertFalse(loginResponse.getLicenseInfo().isLicenseAvailable());
		assertEquals("A&B <x> 50%+1", loginResponse.getUser().getUser().getDisplayName());
		// Only one permission was sent, so the first one the iterator returns is the admin
		// permission.
		final EOPermission permission = loginResponse.getUser().getAllPermissions().iterator().next();
		assertEquals("adminServer", permission.getOperation());
		assertEquals("admin", permission.getPermissionUID());
	}

	@Test
	void otherEntriesAreSkippedAndABodyWithoutContentIsRefused() throws Exception {
		final String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><ClientRequest reqGrp=\"Notification\" reqSubID=\"Fetch\"/>";
		// The readme entry comes first and is passed over, and the request is read from
		// content.xml.
		final EOClientRequest request = (EOClientRequest) decode(zip("readme.txt", "x", "content.xml", xml));
		assertEquals("Fetch", request.getReqSubID());

		// A ZIP that holds XML only under another entry name is refused.
		assertThrows(EXDecoderException.class, () -> decode(zip("other.xml", xml)));
		assertThrows(EXDecoderException.class, () -> decode(xml.getBytes("UTF-8")));	// not zipped
	}

	/**
	 * Takes alternating entry names and contents and writes each pair as one UTF-8 entry; an odd
	 * count leaves the last name without content, and the index past the end throws.
	 */
	private static byte[] zip(final String... namesAndContents) throws IOException {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			for (int i = 0; i < namesAndContents.length; i += 2) {
				zip.putNextEntry(new ZipEntry(namesAndContents[i]));
				zip.write(namesAndContents[i + 1].getBytes("UTF-8"));
			}
		}
		return out.toByteArray();
	}
}
