package de.welreren.lib.xml.encoding;

import com.velrevia.lib.codec.Base64;
import com.velrevia.lib.codec.EXDecoderException;
import com.velrevia.lib.logging.ILogger;
import com.velrevia.lib.logging.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/** Prepares an EncodableObject for serialization with all possible enhancements,
 * such as Base64 binary data and a BinaryDecoder to read the Base64 data from XML.
 */
public abstract class EOEncodableObject extends EOEncodableObject_Interlacing {
	private static final ILogger LOGGER = Logger.getLogger(EOEncodableObject.class);

	/**
	 * Base64 output consists only of ASCII characters, so reading the encoded bytes as ASCII loses
	 * nothing.
	 */
	private static final String STRINGSTREAMING_CHARSET = "ASCII";  //$NON-NLS-1$

	public EOEncodableObject(final String xmlName) {
		super(xmlName);
	}

	public EOEncodableObject(final String xmlName, final XMLContext xmlContext) {
		super(xmlName, xmlContext);
	}

	/**
	 * Only binary content counts here. Text handed to setContentFromXML is not written back by
	 * this class.
	 */
	@Override
    protected boolean hasContent() {
		return hasBinaryContent();
	}

    @Override
    boolean canHaveBinaryContentFromBase() {
    	return canHaveBinaryContent();
    }

	/** Can be overridden in order to have EOEncodableObject read binary (Base64) data.
	 * If this method returns true and the XML to read contains Base64-encoded data,
	 * it will automatically be decoded and the {@link #beginReadingBinaryContent()},
	 * {@link #readPartOfBinaryContent(byte[])} and
	 * {@link #endReadingBinaryContent()} methods will be called.
	 * @return Returns true, iff binary (Base64-encoded) data can be decoded.
	 */
	protected boolean canHaveBinaryContent(){
		return false;
	}

	/**
	 * Content is always written before any child.
	 */
	@Override
	protected void writeContentAndChildrenToXML(final WriteContext outp, final int depth)
	throws  EXEncoderException{
		writeContentToXML(outp);
		writeChildrenToXML(outp, depth);
	}

	protected abstract void writeChildrenToXML(final WriteContext outp, final int depth)
	throws  EXEncoderException;

	/** Writes the textual content of the XML element.
	 * When overridden, this method must escape all characters which might get
	 * misinterpreted by a XML reader.
	 */
	protected void writeContentToXML(final WriteContext outp)
	throws  EXEncoderException{
		// A subclass that returns true from hasBinaryContent must also override
		// writeBinaryContentToXML, whose default throws UnsupportedOperationException.
		if (hasBinaryContent()){
			try {
				final InputStream byteArrayInputStream =
					writeBinaryContentToXML();
				// A null stream writes nothing.
				if (byteArrayInputStream != null) {
					final Base64.InputStream base64EncodedInputStream =
						new Base64.InputStream(byteArrayInputStream, true, false);
					final Reader base64EncodedPNGReader =
						new InputStreamReader(base64EncodedInputStream, STRINGSTREAMING_CHARSET);
					outp.writeRawData(base64EncodedPNGReader);
				}
			} catch (IOException e) {
				// IO failures are logged and then rethrown as EXEncoderException.
				LOGGER.error("Error while encoding binary content", e);
				throw new EXEncoderException("Error while encoding binary content", e);
			}
		}
	}

	protected boolean hasBinaryContent(){
		return false;
	}

	protected InputStream writeBinaryContentToXML()
	throws IOException{
		throw new UnsupportedOperationException();
	}

	/**
	 * Set only between beginReadingBinaryContentFromBase and endReadingBinaryContentFromBase. A
	 * chunk arriving outside that window throws NullPointerException.
	 */
	private Base64.Decoder decoder = null;

	/** Prepares decoder
	 */
	@Override
    protected void beginReadingBinaryContentFromBase()
	throws EXDecoderException{
		decoder = new Base64.Decoder();
		beginReadingBinaryContent();
	}

	/**
	 * Decoded chunks are handed on as soon as the decoder yields them, which may be several per
	 * call or none.
	 */
	final  void readPartOfBinaryContentFromBase(final char[] ch, final int start, final int length)
	throws 	EXDecoderException {
		decoder.decode(ch, start, length);
		processDecodedBinaryContent();
	}

	private void processDecodedBinaryContent() throws EXDecoderException {
		while (decoder.hasNext())
			readPartOfBinaryContent(decoder.next());
	}

	@Override
    void endReadingBinaryContentFromBase()
	throws 	EXDecoderException {
		// Chunks the decoder still holds after end() are delivered before endReadingBinaryContent,
		// so the subclass sees all data before it is told the data has ended.
		decoder.end();
		processDecodedBinaryContent();
		// A new begin is required before the next chunk.
		decoder = null;
		endReadingBinaryContent();
	}

	protected void beginReadingBinaryContent()
	throws EXDecoderException{
		// ignore
	}


	/** Can be overridden in order to have EOEncodableObject read binary data.
	 * Will be called when binary data has been read from XML. This data will
	 * automatically be decoded from Base64 and delivered in decoded chunks.
	 * Overriders may throw an
	 * {@link EXDecoderException},
	 * if the passed data cannot be processed.
	 */
	protected void readPartOfBinaryContent(final byte octet[])
	throws EXDecoderException{
		// ignore
	}

	protected void endReadingBinaryContent()
	throws EXDecoderException{
		// ignore
	}


	/** Buffer collecting the textual content read so far, which may arrive
	 * in several slices.
	 */
    private StringBuilder content = null;

    /**
	 * Will be called when text content has been read from XML.
	 * This text data will automatically be reconstructed from multiple
	 * invocations and then delivered as a Unicode string.
	 * If your subclass also supports binary data, be sure to
	 * override {@link #readPartOfBinaryContent(byte[])}, too.
	 * @param value The text value to use. Guaranteed to be not {@code null}.
	 *              May be empty.
	 * @return Return true if the textual content has successfully been set.
	 *         Return false if the textual content the element does not know.
	 */
	@Override
    protected boolean addContentFromXML(final String value){
		final boolean knownContent;
    	// Slices accumulate, and setContentFromXML receives the whole text read so far each time:
    	// slices "ab" then "cd" give calls with "ab" and then "abcd". An empty slice is passed on
    	// by itself, not the buffered text. A null value throws NullPointerException.
    	if (value.length() > 0) {
			if (content == null) {
				content = new StringBuilder();
			}
			content.append(value);
			knownContent = setContentFromXML(content.toString());
		}
		else knownContent = setContentFromXML(value);
		return knownContent;
	}

	/** This method is called when the current element is
	 * ended. The implementation in the abstract class frees the textual
	 * content buffer. It should be called at the beginning of a sub-class
	 * implementation if the content text buffer is no longer needed.
	 *  Overriders may throw an
	 * {@link EXDecoderException}.
	 */
	@Override
    public void endElement() throws EXDecoderException{
		// Base cleanup runs first. The buffer is then dropped so the next element's text does not
		// append to this one.
		super.endElement();

		content = null;
	}



	/**
	 * Will be called when text content has been read from XML but the element
	 * does not know how to interpret it.
	 * @param value The text value to use.
	 */
	@Override
    protected void addUnknownContentFromXML(final String value) {
		// currently ignore
	}

	/**
	 * Will be called when text content has been read from XML.
	 * @param value The text value to use. Guaranteed to be not {@code null}.
	 *              May be empty.
	 * @return Return true if the textual content is already known to the
	 *         element. Return false for undefined/unknown textual content.
	 */
	protected boolean setContentFromXML(final String value){
		// By default all text is reported as unknown.
		return false;
	}

	@Override
    protected void setUnknownAttribute(final String name, final String value) {
		// ignore
	}


	@Override
    protected void addUnknownChild(final EncodableObjectBase newChild) {
		// ignore
	}

	protected void setUnknownContentFromXML(final String value) {
		// ignore
	}

}
