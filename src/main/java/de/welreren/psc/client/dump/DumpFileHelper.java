/*
 * Decodes a versions XML file into an EOVersionFileContent. It uses one shared XMLDecoder and an
 * inline factory that maps three tag names to a version-list, integer or string object.
 */
package de.welreren.psc.client.dump;

import com.velrevia.lib.codec.EXDecoderException;

import de.welreren.lib.xml.encoding.EncodableObjectBase;
import de.welreren.lib.xml.encoding.IEncodableObjectFactory;
import de.welreren.lib.xml.encoding.XMLContext;
import de.welreren.lib.xml.encoding.XMLDecoder;
import de.welreren.lib.xml.primitiveTypes.EOInteger;
import de.welreren.lib.xml.primitiveTypes.EOString;
import de.welreren.psc.shared.message.EOVersionFileContent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class DumpFileHelper {
	/**
	 * All callers share this one decoder, so each decode holds its lock for the whole read.
	 */
	private static XMLDecoder decoder = new XMLDecoder();
	
	public static EOVersionFileContent readVersionsFromFile(File versionFile) throws EXDecoderException, FileNotFoundException {
		synchronized(decoder) {
			// The FileInputStream is opened before decoding starts, so a missing file throws
			// FileNotFoundException and nothing is decoded.
			return (EOVersionFileContent) decoder.decodeXML(new FileInputStream(versionFile),
					new IEncodableObjectFactory() {
		
						@Override
						public EncodableObjectBase createEncodableObject(String tagName, XMLContext attributes) throws EXDecoderException {
							if (tagName.equals("moduleversions")) {
								return new EOVersionFileContent(attributes);
							} else if (tagName.equals("frame.datatype.integer")) {
								return new EOInteger(attributes);
							} else if (tagName.equals("frame.datatype.string")) {
								return new EOString(attributes);
							} else {
								// Any tag other than the three listed gives null, and the decoder
								// decides how to handle it.
								return null;
							}
						}
					}, true);
		}
	}
}
