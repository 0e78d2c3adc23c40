/*
 * Checks which object type the factory gives for each tag by decoding a one-element XML document
 * through an application subclass of PSCAbstractMessageDataFactory. The subclass records every tag
 * passed to its hook, so the test can see which tags were not answered by the shared factories.
 * One factory instance serves every decode in a test, so the recorded list grows across calls and
 * the order of the decodes matters to the assertions.
 */
package de.welreren.psc.shared.message;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.welreren.lib.xml.encoding.EOGenericMessage;
import de.welreren.lib.xml.encoding.EOList;
import de.welreren.lib.xml.encoding.EOOfUnknownType;
import de.welreren.lib.xml.encoding.EOValue;
import de.welreren.lib.xml.encoding.EncodableObjectBase;
import de.welreren.lib.xml.encoding.XMLContext;
import de.welreren.lib.xml.encoding.XMLDecoder;
import de.welreren.lib.xml.primitiveTypes.EOString;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The message factory's look-up order: the shared PSC tags, then the basic objects, then the
 * application hook, and an unknown-type object for a tag none of them knows; a config field decoded by
 * it keeps its value.
 */
class PSCAbstractMessageDataFactoryTest {

	private static final String APPL_TAG = "appl.thing";

	/** The application hook, knowing one tag and recording what it is asked for. */
	private static class ApplFactory extends PSCAbstractMessageDataFactory {
		/**
		 * Tags in the order the hook received them; the first test compares this list as a whole,
		 * so it is never cleared between decodes.
		 */
		private final List<String> asked = new ArrayList<>();

		@Override
		public EncodableObjectBase createApplEncodableObject(final String tagName, final XMLContext context) {
			this.asked.add(tagName);
			// Null for any other tag makes the decoder fall back, which the test of "nobody.knows"
			// shows ends in an EOOfUnknownType.
			return APPL_TAG.equals(tagName) ? new EOValue("appl") : null;
		}
	}

	private final ApplFactory factory = new ApplFactory();

	private EncodableObjectBase decode(final String tag) throws Exception {
		// Wraps the tag as an empty element, e.g. "List" becomes "<List/>", and decodes it with
		// the recording factory.
		return new XMLDecoder().decodeXML("<" + tag + "/>", this.factory, true);
	}

	@Test
	void sharedTagsThenBasicObjectsThenTheApplicationHook() throws Exception {
		final Map<String, Class<?>> shared = Map.ofEntries(
				Map.entry("ClientRequest", EOClientRequest.class), Map.entry("ServerResponse", EOServerResponse.class),
				Map.entry("LoginResponse", EOLoginResponse.class), Map.entry("Exception", EOException.class),
				Map.entry("Group", EOGroup.class), Map.entry("GroupWithPrivileges", EOGroupAndPermissions.class),
				Map.entry("GroupWithUsers", EOGroupAndUsers.class), Map.entry("User", EOUser.class),
				Map.entry("UserWithGroups", EOUserAndGroups.class), Map.entry("UserWithPermissions", EOUserAndGroupAndPermissions.class),
				Map.entry("AddUserRequest", EOAddUserRequest.class), Map.entry("psc.permission", EOPermission.class),
				Map.entry("Notification", EONotification.class), Map.entry("NotificationPacket", EONotificationPacket.class),
				Map.entry("LicenseInfo", EOLicenseInfo.class), Map.entry("Server", EOServer.class),
				Map.entry("ServerInfo", EOServerInfo.class), Map.entry("ConfigurableComponent", EOConfigurableComponent.class),
				Map.entry("Field", EOConfigField.class), Map.entry("psc.updatesitefileinfo", EOUpdateFileInfo.class),
				Map.entry("moduleversions", EOVersionFileContent.class));
		// Pins the table at 21 entries, so an entry dropped from it is noticed.
		assertEquals(21, shared.size());
		for (final Map.Entry<String, Class<?>> entry : shared.entrySet()) {
			final EncodableObjectBase eo = decode(entry.getKey());
			// Compares the exact class rather than using assertInstanceOf, so a subclass of the
			// expected type fails; the tag is the message, naming the failing entry.
			assertSame(entry.getValue(), eo.getClass(), entry.getKey());
			// The object keeps the tag it was read from, including dotted lower-case ones such as
			// "psc.permission".
			assertEquals(entry.getKey(), eo.getTag());
		}

		assertInstanceOf(EOList.class, decode("List"));
		assertInstanceOf(EOValue.class, decode("Value"));
		assertInstanceOf(EOString.class, decode("frame.datatype.string"));
		assertInstanceOf(EOGenericMessage.class, decode("GenericMessage"));
		// By now 25 tags have been decoded and the hook list is still empty, so the shared and
		// basic factories answered every one before the hook.
		assertEquals(List.of(), this.factory.asked, "the hook is asked only for tags the shared factories do not know");

		// Only the hook knows this tag, so this proves the hook is consulted once the shared and
		// basic look-ups fail.
		assertEquals("appl", ((EOValue) decode(APPL_TAG)).getValue());
		final EncodableObjectBase unknown = decode("nobody.knows");
		assertInstanceOf(EOOfUnknownType.class, unknown);
		assertEquals("nobody.knows", unknown.getTag());
		// Both tags reach the hook in decode order; the unknown one is offered to the hook first
		// and only then becomes an EOOfUnknownType.
		assertEquals(List.of(APPL_TAG, "nobody.knows"), this.factory.asked);
	}

	@Test
	void configFieldKeepsItsValue() throws Exception {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The field is written to XML on its own and read back through the same factory, which
		// also proves that the "Field" tag maps to EOConfigField.
		new EOConfigField(EOConfigField.TYPE_BOOLEAN, "trace", "Trace", true, "true").writeToXMLStream(out, true);
		final EOConfigField decoded = (EOConfigField) new XMLDecoder().decodeXML(out.toString(StandardCharsets.UTF_8), this.factory, true);
		assertEquals("true", decoded.getValue());
		// The stored string "true" is also read back as the boolean true.
		assertTrue(decoded.getBooleanValue());
		assertEquals("Trace", decoded.getDisplayName());
	}
}
