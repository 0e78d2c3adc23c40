/*
 * Converts messages to and from a zip container holding one XML entry named content.xml.
 * encodeEOAsStream writes an encodable object into that entry of a StreamDataBuffer's output
 * stream. decodeInputStream seeks the same entry in an incoming stream and hands the positioned
 * stream to an XMLDecoder.
 */
package de.welreren.psc.client.communication.transmissionprocessor;

import com.velrevia.lib.codec.EXDecoderException;
import com.velrevia.lib.logging.ILogger;
import com.velrevia.lib.logging.Logger;

import de.welreren.lib.xml.encoding.EXEncoderException;
import de.welreren.lib.xml.encoding.EncodableObjectBase;
import de.welreren.lib.xml.encoding.XMLDecoder;
import de.welreren.psc.shared.message.PSCAbstractMessageDataFactory;
import de.welreren.psc.shared.message.StreamDataBuffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class RequestCoDec {
	private static final ILogger LOGGER = Logger.getLogger(RequestCoDec.class);

	private RequestCoDec(){
		// never used,
		// this is a collection of static methods only
	}

	static EncodableObjectBase decodeInputStream(InputStream requestStream, XMLDecoder xmlDecoder,
			PSCAbstractMessageDataFactory messageFactory)
	throws EXDecoderException {
		assert (requestStream != null);
		ZipInputStream zipInputStream = new ZipInputStream(requestStream);
		ZipEntry zipEntry = null;
		try {
			// Entries are skipped until the first one whose name matches content.xml ignoring
			// case; the loop leaves zipEntry null when none matches.
			for (zipEntry = zipInputStream.getNextEntry(); zipEntry != null; zipEntry = zipInputStream.getNextEntry()) {
				if (zipEntry.getName().equalsIgnoreCase("content.xml")) { //$NON-NLS-1$
					break;
				} else {
					LOGGER.debug("Illegal/Unexpected Data (zipEntry=\"" + zipEntry.getName() + "\") contained in Zip compressed Client Request."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				}
			}
		} catch (IOException e) {
			throw new EXDecoderException("Unable to decompress Zip compressed Client Request data.", e); //$NON-NLS-1$
		}
		// An empty archive or one lacking the entry ends here, since nothing remains to decode.
		if (zipEntry == null) {
			throw new EXDecoderException("No data contained in Zip compressed Client Request container. Unable to decode Client Request."); //$NON-NLS-1$
		}

		// The zip stream is now positioned at the entry's data, so the decoder reads only that
		// entry.
		InputStream requestStreamForXMLDecoder = zipInputStream;
		try {
			EncodableObjectBase decodedRequest = xmlDecoder.decodeXML(requestStreamForXMLDecoder, messageFactory, true);
			return decodedRequest;
		} finally {
			try {
				// Closing the zip stream also closes the caller's request stream; a close failure
				// is only logged so it cannot replace the decode result or exception.
				requestStreamForXMLDecoder.close();
			} catch (IOException e) {
				LOGGER.debug("Problem while closing request stream", e); //$NON-NLS-1$
			}
		}

	}



	static void encodeEOAsStream(EncodableObjectBase eo,
			StreamDataBuffer responseBuffer) throws IOException, EXEncoderException {
		OutputStream outputStream = responseBuffer.initialiseGetOutputStreamForStreamContentInitialisation();

		ZipOutputStream zipOutputStream = new ZipOutputStream(outputStream);
		ZipEntry e = new ZipEntry("content.xml"); //$NON-NLS-1$
		zipOutputStream.putNextEntry(e);
		eo.writeToXMLStream(zipOutputStream, false);

		// Closing finishes the archive by writing its directory, and closes the buffer's output
		// stream.
		zipOutputStream.close();
	}
}
