package de.welreren.lib.xml.encoding;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velrevia.lib.codec.EXDecoderException;

import de.welreren.lib.xml.primitiveTypes.EOInteger;
import de.welreren.lib.xml.primitiveTypes.EOString;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Encoding of encodable objects to XML and decoding them back, as the client's request codec does it.
 */
class XMLEncodingTest {

	private static final IEncodableObjectFactory BASIC = MessageDataFactoryForBasicEOs.getDefault();

	private static String encode(final EncodableObjectBase eo) throws Exception {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		eo.writeToXMLStream(out, true);
		return out.toString(StandardCharsets.UTF_8);
	}

	private static EncodableObjectBase decode(final String xml, final IEncodableObjectFactory factory) throws EXDecoderException {
		return new XMLDecoder().decodeXML(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), factory, true);
	}

	@Test
	void genericMessageWithListAndValuesDecodesBack() throws Exception {
		final EOGenericMessage message = new EOGenericMessage();
		message.setMsgID("login");
		message.addAttribute("user", "alice");
		final EOList<EncodableObjectBase> items = new EOList<>("items");
		items.add(new EOString("first"));
		items.add(new EOValue("42"));
		items.add(new EOInteger(7, "count"));
		final EOTuple tuple = new EOTuple(2);
		tuple.addValue(0, "x");
		tuple.addValue(1, 3);
		items.add(tuple);
		message.setChilds(List.of(items));

		final EOGenericMessage decoded = (EOGenericMessage) decode(encode(message), BASIC);

		assertEquals("login", decoded.getMsgID());
		assertEquals(Map.of("user", "alice"), decoded.getAttributes());
		assertEquals(1, decoded.getChilds().size());
		final EOList<?> list = (EOList<?>) decoded.getChilds().get(0);
		assertEquals("items", list.getRole());
		assertEquals(4, list.size());
		assertEquals("first", ((EOString) list.get(0)).getString());
		assertEquals("42", ((EOValue) list.get(1)).getValue());
		assertEquals("count", ((EOInteger) list.get(2)).getRole());
		assertEquals(7, ((EOInteger) list.get(2)).getInteger());
		assertEquals(List.of("x", "3"), List.of(((EOTuple) list.get(3)).getValues()));
	}

	@Test
	void specialCharactersSurviveInContentAndAttributes() throws Exception {
		final String text = "<a href=\"x\">Tom & 'Jerry'</a> 100% + Grüße €";
		final EOList<EncodableObjectBase> list = new EOList<>("r&d <1>");
		list.add(new EOString(text));
		list.add(new EOValue(text));
		list.add(new EOValueNullable((String) null));

		final String xml = encode(list);
		assertFalse(xml.contains("<a href"), xml);
		assertFalse(xml.contains("Tom & "), xml);

		final EOList<?> decoded = (EOList<?>) decode(xml, BASIC);
		assertEquals("r&d <1>", decoded.getRole());
		assertEquals(text, ((EOString) decoded.get(0)).getString());
		assertEquals(text, ((EOValue) decoded.get(1)).getValue());
		assertTrue(((EOValueNullable) decoded.get(2)).getIsNull());
	}

	@Test
	void attributesOfOldFilesAreUrlDecodedUnlessTheFileSaysOtherwise() throws Exception {
		assertEquals("a b+c", ((EOValue) decode("<Value value=\"a%20b%2Bc\"/>", BASIC)).getValue());
		assertEquals("a%20b%2Bc", ((EOValue) decode(
				"<?com.velrevia.eobase urlencoding=\"false\"?><Value value=\"a%20b%2Bc\"/>", BASIC)).getValue());
	}

	@Test
	void controlCharactersAreNotWrittenAsIllegalXml(@TempDir final File dir) throws Exception {
		final String xml = encode(new EOString("a\u0001b"));
		assertFalse(xml.contains("\u0001"));
		assertEquals("a b", ((EOString) decode(xml, BASIC)).getString());

		// a file holding an illegal character reference is repaired on reading
		final File file = new File(dir, "old.xml");
		Files.writeString(file.toPath(), "<frame.datatype.string>a&#1;b</frame.datatype.string>");
		assertEquals("a b", ((EOString) new XMLDecoder().decodeXMLFile(file, BASIC, true)).getString());
	}

	@Test
	void badInputIsReportedAsDecoderException(@TempDir final File dir) throws Exception {
		assertThrows(EXDecoderException.class, () -> decode("<List role=\"a\"><Value value=\"1\"/>", BASIC));
		assertThrows(EXDecoderException.class, () -> decode("<List><Value value=\"1\"></List>", BASIC));
		assertThrows(EXDecoderException.class, () -> decode("", BASIC));
		final EXDecoderException unknownTag = assertThrows(EXDecoderException.class, () -> decode("<List><Unknown/></List>", BASIC));
		assertTrue(unknownTag.getMessage().contains("Unknown"), unknownTag.getMessage());
		final EXDecoderException tuple = assertThrows(EXDecoderException.class,
				() -> decode("<Tuple dim=\"1\" v0=\"a\" v1=\"b\"/>", BASIC));
		assertEquals("EOTuple: more elements than expected!", tuple.getMessage());

		final File file = new File(dir, "broken.xml");
		Files.writeString(file.toPath(), "<List><Value value=\"1\"/>");
		assertThrows(EXDecoderException.class, () -> new XMLDecoder().decodeXMLFile(file, BASIC, true));

		// with a fallback factory an unknown element is kept with its attributes and children
		final EOOfUnknownType unknown = (EOOfUnknownType) decode("<Unknown a=\"1\"><Value value=\"v\"/></Unknown>",
				new MultiplexEncodableObjectFactory(BASIC, MessageDataFactoryForUnknownEOs.getDefault()));
		assertEquals(Map.of("a", "1"), unknown.getAttributes());
		assertEquals("v", ((EOValue) unknown.getChildren().get(0)).getValue());
	}
}
