package de.welreren.lib.eclipse;

import com.velrevia.lib.eclipse.transfer.AbstractTransferAgent;
import com.velrevia.lib.eclipse.transfer.ExByteArrayDecodingFailed;
import com.velrevia.lib.eclipse.transfer.ExByteArrayEncodingFailed;
import com.velrevia.lib.logging.ILogger;
import com.velrevia.lib.logging.Logger;

import java.io.UnsupportedEncodingException;

/**
 * Abstract base class for transfer agents for String based transfers
 * 
 */
public abstract class AbstractStringTransferAgent extends AbstractTransferAgent {
	private static final ILogger logger = Logger.getLogger(AbstractStringTransferAgent.class);

	/**
	 * Creates a new Instance.
	 * 
	 * @param typeName
	 *            the type name of this transfer agent
	 */
	public AbstractStringTransferAgent(String typeName) {
		super(typeName);
	}

	/**
	 * Converts a String object to byte array.
	 * 
	 * @param dataAsObject
	 *            the String object to convert
	 * @return the byte array for the given String
	 */
	@Override
	protected byte[] javaToByteArray(Object dataAsObject)
			throws ExByteArrayEncodingFailed {
		// Non-String input is logged and yields null instead of an exception.
		if (dataAsObject instanceof String == false) {
			logger.error("Unknown type. Need string");
			return null;
		}
		String UID = (String) dataAsObject;
		try {
			// UTF-8 on both sides keeps encoding and decoding symmetric; every Java platform must
			// support it, so the catch is not expected to run.
			return UID.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new ExByteArrayEncodingFailed("UTF-8 must be supported", e);
		}
	}

	/**
	 * Converts a byte array to String object.
	 * 
	 * @param dataAsByteArray
	 *            the byte array to convert
	 * @param dataStartPos
	 *            the position where the encoded string starts within the data
	 *            array
	 * @param dataLength
	 *            the length of the encoded string
	 * @return the String object of the given byte array
	 */
	@Override
	protected Object byteArrayToJava(byte[] dataAsByteArray, int dataStartPos,
			int dataLength) throws ExByteArrayDecodingFailed {
		try {
				// Only dataLength bytes starting at dataStartPos are decoded, so the array may
				// hold more than this string.
				return new String(dataAsByteArray, dataStartPos, dataLength,
						"UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new ExByteArrayDecodingFailed("UTF-8 must be supported", e);
		}
	}
}
