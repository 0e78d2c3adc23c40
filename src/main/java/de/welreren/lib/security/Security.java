/*
 * Checks a file's signature against one of two embedded public keys and reports whether the
 * signature holds. The public entry points all funnel into doVerifySignature, which tries the
 * current key first and only then the previous one. doVerifySignatureInternal reads a length byte,
 * that many signature bytes and two more bytes, either from a separate signature file or from the
 * head of the data file itself. It then builds the key and verifier from the decoded key data and
 * feeds the remaining data bytes through the verifier.
 */
package de.welreren.lib.security;

import com.velrevia.lib.logging.ILogger;
import com.velrevia.lib.logging.Logger;

import de.welreren.lib.lic.ByteArrayProcessor;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

public class Security {

	private static final ILogger LOGGER = Logger.getLogger(Security.class);

	/**
	 * The length byte must fall within 45 to 50 inclusive, so a byte of 46 is accepted while 44 or
	 * 51 rejects the file.
	 */
	final static int MAX_SIGNATURE_LENGTH = 50;
	final static int MIN_SIGNATURE_LENGTH = 45;

	/**
	 * Signals that the data verified only under the previous key, so a caller can tell an outdated
	 * signature from a bad one.
	 */
	public static class EXOldSignature extends Exception {
	}

	// Encoded public key data of the previous signing key
	private static final byte[] aQuiteBigByteArrayOld = new byte[] { /* KEY_DATA_PLACEHOLDER */ };

	// Encoded public key data of the current signing key
	private static final byte[] aQuiteBigByteArray2016 = new byte[] { /* KEY_DATA_PLACEHOLDER */ };

	public static boolean verifySignature(final File ca2VcrFile) throws EXOldSignature {
		// A null signature file means the signature sits at the start of the data file, and -1
		// selects logging without a debug category.
		return doVerifySignature(ca2VcrFile, null, -1);
	}

	public static boolean verifySignature(final File ca2VcrFile, final int loggerDebugCategory) throws EXOldSignature {
		return doVerifySignature(ca2VcrFile, null, loggerDebugCategory);
	}

	public static boolean verifySignature(final File ca2VcrFile, final File signatureFile) throws EXOldSignature {
		return doVerifySignature(ca2VcrFile, signatureFile, -1);
	}

	/**
	 * The file is opened and parsed again for each key tried. When the current key succeeds, the
	 * old key is never tried. When only the old key succeeds, the exception replaces the return
	 * value, and the warning is logged only when both keys fail.
	 */
	private static boolean doVerifySignature(final File dataFile, final File signatureFile, final int loggerDebugCategory) throws EXOldSignature {
		boolean valid = doVerifySignatureInternal(dataFile, signatureFile, loggerDebugCategory, aQuiteBigByteArray2016);
		if (!valid) {
			final boolean validOld = doVerifySignatureInternal(dataFile, signatureFile, loggerDebugCategory, aQuiteBigByteArrayOld);
			if (validOld) {
				throw new EXOldSignature();
			} else {
				LOGGER.warn(new StringBuilder("Signature of file: ").append(dataFile.getName())
						.append(" is invalid").toString());
			}
		}
		return valid;
	}

	private static boolean doVerifySignatureInternal(final File dataFile, final File signatureFile,
			final int loggerDebugCategory, final byte[] aQuiteBigByteArray) {

		BufferedInputStream dataIn = null;
		BufferedInputStream signatureIn = null;

		// This flag decides where the signature is read from, whether a second stream is opened
		// for the data, and whether signatureIn is closed separately.
		final boolean isSignatureInSeparateFile = signatureFile != null;

		try {
			if (isSignatureInSeparateFile) {
				signatureIn = new BufferedInputStream(new FileInputStream(signatureFile));
			} else {
				signatureIn = new BufferedInputStream(new FileInputStream(dataFile));
			}

			byte[] buffer = new byte[1];
			// read returns -1 at end of stream, so an empty file fails this comparison rather than
			// throwing.
			final boolean isLengthAvail = buffer.length == signatureIn.read(buffer);

			if (!isLengthAvail || buffer[0] < MIN_SIGNATURE_LENGTH || buffer[0] > MAX_SIGNATURE_LENGTH) {
				final String text = (new StringBuilder("File ")).append(dataFile)
						.append(" does not contain a valid signature - seems to be empty.").toString();
				if (loggerDebugCategory >= 0) {
					LOGGER.debug(loggerDebugCategory, text);
				} else {
					LOGGER.debug(text);
				}
				return false;
			}

			// The length byte is already known to be 45 to 50 here, so the array size is always
			// positive.
			byte[] theSignature = new byte[buffer[0]];
			final boolean isSignatureAvail = theSignature.length == signatureIn.read(theSignature);

			if (!isSignatureAvail) {
				final String text = (new StringBuilder("File ")).append(dataFile)
						.append(" does not contain a valid signature - signature seems to be incomplete.")
						.toString();
				if (loggerDebugCategory >= 0) {
					LOGGER.debug(loggerDebugCategory, text);
				} else {
					LOGGER.debug(text);
				}
				return false;
			}

			// The two bytes after the signature must exist, but their values are not inspected. In
			// the embedded case the signed data starts right after them.
			buffer = new byte[2];
			final boolean actuallyRead = buffer.length == signatureIn.read(buffer);

			if (!actuallyRead) {
				final String text = (new StringBuilder("File ")).append(dataFile)
						.append(" does not contain a valid signature - signature seems to be unterminated.")
						.toString();
				if (loggerDebugCategory >= 0) {
					LOGGER.debug(loggerDebugCategory, text);
				} else {
					LOGGER.debug(text);
				}
				return false;
			}

			// Decoded data: bytes 0-2 name the key algorithm, bytes 6-16 the signature algorithm,
			// the X.509 encoded public key starts at byte 20
			byte[] someByteArray = ByteArrayProcessor.wickleAb(aQuiteBigByteArray);

			// Everything from offset 20 onward is key material, so a 460-byte decoded array yields
			// a 440-byte key spec.
			byte[] someOtherByteArray = new byte[someByteArray.length - 20];

			System.arraycopy(someByteArray, 20, someOtherByteArray, 0, someOtherByteArray.length);

			X509EncodedKeySpec someKeySpec = new X509EncodedKeySpec(someOtherByteArray);

			KeyFactory aKeyFactory = null;

			try {
				aKeyFactory = KeyFactory.getInstance(new String(someByteArray, 0, 3));
			} catch (NoSuchAlgorithmException e2) {
				LOGGER.warn("Invalid key generation algorithm: " + "DSA");
				return false;
			}

			PublicKey publicKey = null;

			try {
				publicKey = aKeyFactory.generatePublic(someKeySpec);
			} catch (InvalidKeySpecException e3) {
				LOGGER.warn("Public key data is invalid.");
				return false;
			}

			Signature verifier = null;

			try {
				verifier = Signature.getInstance(new String(someByteArray, 6, 11));
				verifier.initVerify(publicKey);
			} catch (NoSuchAlgorithmException e4) {
				LOGGER.warn("Invalid key generation algorithm: " + "SHA1withDSA" + ".");
				return false;
			} catch (InvalidKeyException e5) {
				LOGGER.warn("Public key is not applicable for verification.");
				return false;
			}

			byte[] chunk = new byte[1024];
			int chunkLength = 0;

			// When the signature is embedded, the same stream is reused, already positioned past
			// the length byte, signature and two trailing bytes, so only the payload is hashed.
			if (isSignatureInSeparateFile) {
				dataIn = new BufferedInputStream(new FileInputStream(dataFile));
			} else {
				dataIn = signatureIn;
			}

			try {
				// Data is fed in chunks of up to 1024 bytes, and each update uses the count read
				// rather than the buffer size.
				while (dataIn.available() != 0) {
					chunkLength = dataIn.read(chunk);

					verifier.update(chunk, 0, chunkLength);
				}
			} catch (SignatureException e6) {
				LOGGER.warn(new StringBuilder("Failure while handing over file data to verifier: ")
						.append(dataFile.getName()).toString());
				return false;
			}

			try {
				// A false result here means the data or signature does not match this particular
				// key, and doVerifySignature may then retry with the older key.
				return verifier.verify(theSignature);
			} catch (SignatureException e7) {
				LOGGER.warn(
						new StringBuilder("Failure while verifying file data: ").append(dataFile.getName()).toString());
				return false;
			}
		} catch (FileNotFoundException e) {
			LOGGER.warn(new StringBuilder("Could not open file: ").append(dataFile.getName()).toString(), e);
			return false;
		} catch (IOException e) {
			LOGGER.warn(new StringBuilder("Could not read from file: ").append(dataFile.getName()).toString(), e);
			return false;
		} catch (Throwable e) {
			LOGGER.warn(new StringBuilder("Problem while analysing file: ").append(dataFile.getName()).toString(),
					e);
			return false;
		} finally {
			// In the embedded case dataIn and signatureIn are the same stream, so it is closed
			// here and skipped below.
			if (dataIn != null) {
				try {
					dataIn.close();
				} catch (Throwable e) {
					LOGGER.warn("Problem while closing data file after (partially) reading it.", e);
				}
			}

			// The separate signature stream is closed only when it is distinct from dataIn, to
			// avoid closing one stream twice.
			if (isSignatureInSeparateFile && signatureIn != null) {
				try {
					signatureIn.close();
				} catch (Throwable e) {
					LOGGER.warn("Problem while closing signature file after (partially) reading it.", e);
				}
			}
		}
	}
}
