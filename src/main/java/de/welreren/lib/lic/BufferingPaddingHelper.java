/*
 * Collects plaintext chunks across calls, and when the last chunk arrives it pads the whole
 * buffer, encrypts it in one doFinal call and writes the ciphertext to the stream. Nothing is
 * written before the last chunk. One instance carries the buffer between calls, so chunks from
 * different messages must not be interleaved on it.
 */
package de.welreren.lib.lic;

import java.io.IOException;
import java.io.OutputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

public class BufferingPaddingHelper {
	/**
	 * This is null between messages and is set back to null after each final write.
	 */
	private byte[] bytesToBeEncrypted;
	
	private static final byte paddingPattern = 'a';
	private static final byte paddingReturn = '\r';
	private static final byte paddingNewline = '\n';
	
	
	public void writeEncrypted(OutputStream output, byte[] contentBytes, boolean lastChunk, Cipher encryptCipher) throws IllegalStateException, IllegalBlockSizeException, BadPaddingException, IOException {
    	byte[] oldBytes;
    	
    	if(bytesToBeEncrypted == null) {
    		oldBytes = new byte[0];
    	} else {
    		oldBytes = bytesToBeEncrypted;
    	}
    	
    	bytesToBeEncrypted = new byte[oldBytes.length + contentBytes.length];
    	System.arraycopy(oldBytes, 0, bytesToBeEncrypted, 0, oldBytes.length);
    	System.arraycopy(contentBytes, 0, bytesToBeEncrypted, oldBytes.length, contentBytes.length);

    	
    	if(lastChunk) {
    		/*
    		 * the buffered bytes are terminated by CR LF and padded with 'a'
    		 * so that the total length is a multiple of the cipher's block size
    		 */
    		
    		int blocksize = encryptCipher.getBlockSize();
    		// Example: with block size 16 and 20 buffered bytes, (20+2)%16 is 6, so 10 'a' bytes
    		// are added and 32 bytes go to the cipher. A block size of 0 adds no padding.
    		int paddingBytesNeeded = blocksize == 0 ? 0 : (blocksize - (bytesToBeEncrypted.length + 2) % blocksize) % blocksize;  
    		
	    	oldBytes = bytesToBeEncrypted;
	    	bytesToBeEncrypted = new byte[oldBytes.length + paddingBytesNeeded + 2];
	    	System.arraycopy(oldBytes, 0, bytesToBeEncrypted, 0, oldBytes.length);

	    	for (int i = 0; i < paddingBytesNeeded; i++) {
	    		bytesToBeEncrypted[oldBytes.length + i] = paddingPattern;
			}
	    	
	    	// CR LF always takes the last two bytes, after any padding.
	    	bytesToBeEncrypted[bytesToBeEncrypted.length - 2] = paddingReturn;
	    	bytesToBeEncrypted[bytesToBeEncrypted.length - 1] = paddingNewline;

	    	
	    	byte[] encryptedBytes = encryptCipher.doFinal(bytesToBeEncrypted);
	    	
	    	output.write(encryptedBytes);
	    	
	    	bytesToBeEncrypted = null;
    	} else {
    		// do nothing yet, wait until more bytes arrive
    	}
    }

}
