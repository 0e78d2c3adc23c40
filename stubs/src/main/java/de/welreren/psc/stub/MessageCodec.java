// Stand-in for the PSC server, which cannot be had. This file: reads and writes the EO XML of the
// messages, plain (plain channel, state file) or as a ZIP with the one entry content.xml (segment bodies).
package de.welreren.psc.stub;

import com.velrevia.lib.codec.EXDecoderException;

import de.welreren.lib.xml.encoding.EXEncoderException;
import de.welreren.lib.xml.encoding.EncodableObjectBase;
import de.welreren.lib.xml.encoding.XMLContext;
import de.welreren.lib.xml.encoding.XMLDecoder;
import de.welreren.psc.shared.message.PSCAbstractMessageDataFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * The encoding of messages on the wire: the server side of the client's RequestCoDec and of its plain
 * channel, with the shared PSC message factory.
 */
final class MessageCodec {

	private static final String CONTENT_ENTRY = "content.xml";

	/** The shared PSC tags and the basic EOs; the stand-in knows no application tags. */
	private static final PSCAbstractMessageDataFactory FACTORY = new PSCAbstractMessageDataFactory() {
		@Override
		public EncodableObjectBase createApplEncodableObject(final String tagName, final XMLContext context) {
			return null;
		}
	};

	private MessageCodec() {
	}

	/** Decodes EO XML; attribute values are URL-decoded unless the document says otherwise, as on the client. */
	static EncodableObjectBase decode(final InputStream xml) throws EXDecoderException {
		return new XMLDecoder().decodeXML(xml, FACTORY, true);
	}

	static EncodableObjectBase decodeFile(final File file) throws EXDecoderException, IOException {
		return new XMLDecoder().decodeXMLFile(file, FACTORY, true);
	}

	/** Decodes the entry content.xml of a ZIP, skipping other entries. */
	static EncodableObjectBase decodeZipped(final InputStream zip) throws EXDecoderException, IOException {
		final ZipInputStream zipInputStream = new ZipInputStream(zip);
		for (ZipEntry entry = zipInputStream.getNextEntry(); entry != null; entry = zipInputStream.getNextEntry()) {
			if (entry.getName().equalsIgnoreCase(CONTENT_ENTRY)) {
				return decode(zipInputStream);
			}
		}
		throw new EXDecoderException("No " + CONTENT_ENTRY + " in the zipped request.");
	}

	/** The EO as XML document, with the processing instruction that switches URL-decoding off. */
	static byte[] encode(final EncodableObjectBase eo) throws EXEncoderException {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		eo.writeToXMLStream(out, false);
		return out.toByteArray();
	}

	/** The EO as XML document in the entry content.xml of a ZIP. */
	static byte[] encodeZipped(final EncodableObjectBase eo) throws EXEncoderException, IOException {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		final ZipOutputStream zipOutputStream = new ZipOutputStream(out);
		zipOutputStream.putNextEntry(new ZipEntry(CONTENT_ENTRY));
		eo.writeToXMLStream(zipOutputStream, false); // closes the ZIP stream, which finishes it
		return out.toByteArray();
	}
}
