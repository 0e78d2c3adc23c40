/*
 * Serializes objects to XML text and fills them back from SAX parser callbacks, with subclasses
 * supplying attributes, content and children through package-private abstract hooks. On the
 * writing side, openXMLStream wraps an OutputStream in a WriteContext and writes the header,
 * writeXMLBody emits the start tag, attributes, content and children and then the end tag, and
 * closeXMLStream flushes and closes; toXMLString runs the same steps against an in-memory context.
 * On the reading side, setAttributesFromXMLDecoder, addChild and addContent pass decoded data to
 * the hooks, and anything a hook rejects goes to a handler that does nothing by default. A depth
 * of -1 means unformatted output, while depth 0 and above adds tab indents and newlines.
 */
package de.welreren.lib.xml.encoding;

import com.velrevia.lib.codec.EXDecoderException;
import com.velrevia.lib.io.DataCopyHelper;
import com.velrevia.lib.logging.ILogger;
import com.velrevia.lib.logging.Logger;
import com.velrevia.lib.resource.JvmExternalResourceInteractionException;
import com.velrevia.lib.stringtools.StringCanonicalizer;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.sql.Date;
import java.sql.Timestamp;

import org.xml.sax.Attributes;

public abstract class EncodableObjectBase {
	/**
	 * Used only to log a failure to close the stream after an Error or RuntimeException in
	 * writeToXMLStream, so the original exception is not replaced.
	 */
	static private final ILogger logger = Logger.getLogger(EncodableObjectBase.class);

	/**
	 * Attributes in existing XML files are URL-encoded by default
	 *
	 * @see XMLEncoder
	 */
	public static final boolean ARE_ATTRIBUTES_IN_EXISTING_XML_FILES_BY_DEFAULT_URLENCODED = true;

	/**
	 * Processing-instruction target that writeXMLHeader writes, paired with one of the two
	 * urlencoding values below, to record in the file whether attribute values are URL-encoded.
	 */
	static final String XML_INSTRUCTION_TARGET = "com.velrevia.eobase";
	static final String XML_INSTRUCTION_ACTIVATE_ATTRIBUTE_VALUE_URLENCODEDING = "urlencoding=\"true\"";
	static final String XML_INSTRUCTION_DEACTIVATE_ATTRIBUTE_VALUE_URLENCODEDING = "urlencoding=\"false\"";

	/**
	 * Attribute values in new XML files are written with or without URL-encoding
	 *
	 * @see #ARE_ATTRIBUTES_IN_EXISTING_XML_FILES_BY_DEFAULT_URLENCODED
	 */
	private static final boolean URLENCODE_ATTRIBUTE_VALUES_IN_NEW_XML_FILES = false;

	/**
	 * Default charset name for both stream output and the URL encoding and decoding of attribute
	 * values.
	 */
	public static final String ENCODING_UTF_8 = "UTF-8";

	/**
	 * Shared by all instances; tag names, attribute names and attribute values all pass through it
	 * before they are stored or dispatched.
	 */
	private static final StringCanonicalizer stringCanonicalizer = new StringCanonicalizer();

	//for faster look-up
	private final String tag;

	public EncodableObjectBase(final String tag) {
		super();
		// The tag goes through the canonicalizer so that getTag returns the canonicalized string.
		this.tag = EncodableObjectBase.stringCanonicalizer.getCanonicalString(tag);
	}

	public EncodableObjectBase(final String tag, final XMLContext xmlContext) {
		super();
		this.tag = EncodableObjectBase.stringCanonicalizer.getCanonicalString(tag);
		//it is up to the subclass to make use of the context if needed
	}

	public final String getTag() {
		return this.tag;
	}

	public void endElement() throws EXDecoderException {
		//by default do nothing
	}

	/**
	 * The URL-decoding choice comes from the ReadContext at the moment of the call, so changing
	 * the context's flag affects every element decoded after the change.
	 */
	final void setAttributesFromXMLDecoder(final Attributes attr, final ReadContext readContext) throws EXDecoderException {
		setAttributes(attr, readContext.areAttributeValuesURLEncoded());
	}

	/**
	 * For each attribute the name is taken, its value is URL-decoded if requested and
	 * canonicalized, and the pair goes through setAttribute; for example, with decoding on, the
	 * value "a%20b+c" becomes "a b c", because URLDecoder also turns '+' into a space.
	 */
	private void setAttributes(final Attributes attr, final boolean performUrlDecoding) throws EXDecoderException {
		final int attrLength = attr.getLength();
		for (int i = 0; i < attrLength; i++) {
			String name = attr.getLocalName(i);
			// SAX parsers give an empty local name when namespace processing is off, so the
			// qualified name is used instead.
			if (name == null || name.length() == 0) {
				name = attr.getQName(i);
			}
			name = EncodableObjectBase.stringCanonicalizer.getCanonicalString(name);
			String value = attr.getValue(i);

			if (performUrlDecoding) {
				value = EncodableObjectBase.urlDecode(value);
			}

			value = EncodableObjectBase.stringCanonicalizer.getCanonicalString(value);

			setAttribute(name, value);
		}
		// Runs once after all attributes are set, including when the element has no attributes at
		// all.
		attributesSet();
	}

	protected void attributesSet() {
		//by default do nothing
	}

	/**
	 * URLDecoder throws IllegalArgumentException for malformed percent sequences such as "%G1";
	 * that unchecked exception is not caught here and reaches the caller.
	 */
	private static String urlDecode(final String toDecode) throws EXDecoderException  {
		try {
			return URLDecoder.decode(toDecode, EncodableObjectBase.ENCODING_UTF_8);
		} catch (final UnsupportedEncodingException e) {
			throw new EXDecoderException("Unable to decode attribute, unsupported encoding", e);
		}
	}

	/**
	 * URLEncoder encodes a space as '+' and reserved characters as %XX, so "a b&c" becomes
	 * "a+b%26c".
	 */
	private static String urlEncode(final String toEncode) throws EXEncoderException {
		try {
			return URLEncoder.encode(toEncode, EncodableObjectBase.ENCODING_UTF_8);
		} catch (final UnsupportedEncodingException e) {
			throw new EXEncoderException("Could not encode attribute " + toEncode, e); //should never happen
		}
	}


	/**
	 * Turns an IOException into EXEncoderException, so every write helper exposes only that one
	 * checked exception type.
	 */
	private static void appendStringToXML(final WriteContext outp, final String text) throws EXEncoderException {
		try {
			outp.write(text);
		} catch (final IOException e) {
			EncodableObjectBase.rethrowWriteFailure(e);
		}
	}

	/**
	 * Writes the value without URL encoding even when the context asks for it; XML escaping is
	 * still applied.
	 */
	protected void appendAttrToXMLWithOutURLEncoding(final WriteContext outp, final String name, final String value) throws EXEncoderException{
		EncodableObjectBase.appendAttrToXMLLowLevel(outp, name, value);
	}

	/**
	 * A null name or value writes nothing. An empty value is never URL-encoded. With encoding on,
	 * the value "x y" is written as x="x+y".
	 */
	protected void appendAttrToXML(final WriteContext outp, final String name, final String value) throws EXEncoderException{
		if (name != null && value != null) {
			if (value.length() > 0 && outp.areAttributeValuesToBeURLEncoded()) {
				EncodableObjectBase.appendAttrToXMLLowLevel(outp, name, EncodableObjectBase.urlEncode(value));
			} else {
				EncodableObjectBase.appendAttrToXMLLowLevel(outp, name, value);
			}
		}
	}

	/**
	 * The leading space lets attributes follow the tag name directly, as in <tag a="1" b="2". Only
	 * the value is XML-escaped; the name is written as given.
	 */
	private static void appendAttrToXMLLowLevel(final WriteContext outp, final String name, final String value) throws EXEncoderException{
		try {
			if (name != null && value != null) {
				outp.write(" ");
				outp.write(name);
				outp.write("=\"");
				XMLEncoder.appendStringEscapedToXML(outp, value);
				outp.write("\"");
			}
		} catch (final IOException e) {
			EncodableObjectBase.rethrowWriteFailure(e);
		}
	}

	private static void rethrowWriteFailure(final IOException e) throws EXEncoderException {
		throw new EXEncoderException("Could not write to XML-Stream", e);
	}

	/**
	 * The numeric overloads turn the value into its Java decimal text and go through the String
	 * overload, so they follow the same URL-encoding rule; for example, the double 1.0E10 is
	 * written as "1.0E10".
	 */
	protected void appendAttrToXML(final WriteContext outp, final String name, final int value) throws EXEncoderException {
		appendAttrToXML(outp, name, Integer.toString(value));
	}

	protected void appendAttrToXML(final WriteContext outp, final String name, final short value) throws EXEncoderException {
		appendAttrToXML(outp, name, Short.toString(value));
	}

	protected void appendAttrToXML(final WriteContext outp, final String name, final long value) throws EXEncoderException {
		appendAttrToXML(outp, name, Long.toString(value));
	}

	protected void appendAttrToXML(final WriteContext outp, final String name, final float value) throws EXEncoderException {
		appendAttrToXML(outp, name, Float.toString(value));
	}

	protected void appendAttrToXML(final WriteContext outp, final String name, final double value) throws EXEncoderException {
		appendAttrToXML(outp, name, Double.toString(value));
	}

	/**
	 * Date.toString gives yyyy-mm-dd, which toDate parses back with Date.valueOf. A null value
	 * writes nothing.
	 */
	protected void appendAttrToXML(final WriteContext outp, final String name, final Date value) throws EXEncoderException {
		if (name != null && value != null) {
			appendAttrToXML(outp, name, value.toString());
		}
	}

	/**
	 * Timestamp.toString gives yyyy-mm-dd hh:mm:ss.fffffffff, which toTimestamp reads back through
	 * Timestamp.valueOf.
	 */
	protected void appendAttrToXML(final WriteContext outp, final String name, final Timestamp value) throws EXEncoderException {
		if (name != null && value != null) {
			appendAttrToXML(outp, name, value.toString());
		}
	}

	protected void appendAttrToXML(final WriteContext outp, final String name, final Integer value) throws EXEncoderException {
		if (name != null && value != null) {
			appendAttrToXML(outp, name, value.toString());
		}
	}

	/**
	 * Written as "true" or "false", matching what toBoolean accepts.
	 */
	protected void appendAttrToXML(final WriteContext outp, final String name, final boolean value) throws EXEncoderException {
		if (name != null) {
			appendAttrToXML(outp, name, Boolean.toString(value));
		}
	}

	///////////////////////////////////////////////


	/**
	 * appends the content of the object as string to the xml stream.
	 * the string is escaped according to the xml rules.
	 * this allows to have '<' '>' etc.in the the content
	 * <br>- if the content string contains '<' or '>' they are escaped as entities
	 */
	protected void appendContentToXML(final WriteContext outp, final Boolean value) throws EXEncoderException {
		// A null Boolean raises NullPointerException from toString; there is no null check here
		// like the one in the attribute overloads.
		appendContentToXML(outp, value.toString());
	}

	/**
	 * appends the content of the object as string to the xml stream.
	 * the string is escaped according to the xml rules.
	 * this allows to have '<' '>' etc.in the the content
	 * <br>- if the content string contains '<' or '>' they are escaped as entities
	 */
	protected void appendContentToXML(final WriteContext outp, final boolean value) throws EXEncoderException {
		appendContentToXML(outp, Boolean.toString(value));
	}

	/**
	 * appends the content string to the xml stream.
	 * the string is escaped according to the xml rules.
	 * this allows to have '<' '>' etc.in the the content
	 * <br>- if the content string contains '<' or '>' they are escaped as entities
	 */
	protected void appendContentToXML(final WriteContext outp, final String value) throws EXEncoderException {
		try {
			// Content is XML-escaped but never URL-encoded, whatever the context's attribute flag
			// says.
			XMLEncoder.appendStringEscapedToXML(outp, value);
		} catch (final IOException e) {
			EncodableObjectBase.rethrowWriteFailure(e);
		}
	}


	/**
	 * appends the content of the object as string to the xml stream.
	 * @param outp
	 * @param integer
	 * @throws EXEncoderException
	 */
	protected void appendContentToXML(final WriteContext outp, final Integer integer) throws EXEncoderException {
		// A null Integer raises NullPointerException here.
		appendContentToXML(outp, integer.toString());
	}

	protected void appendContentToXML(final WriteContext outp, final int integer) throws EXEncoderException {
		appendContentToXML(outp, Integer.toString(integer));
	}

	/**
	 * appends the content of the object as string to the xml stream.
	 * @param outp
	 * @param longValue
	 * @throws EXEncoderException
	 */
	protected void appendContentToXML(final WriteContext outp, final Long longValue) throws EXEncoderException {
		// A null Long raises NullPointerException here.
		appendContentToXML(outp, longValue.toString());
	}

	/**
	 * appends the value of a double to the xml
	 * @param outp
	 * @param doubleValue
	 * @throws EXEncoderException
	 */
	protected void appendContentToXML(final WriteContext outp, final double doubleValue) throws EXEncoderException {
		appendContentToXML(outp, Double.toString(doubleValue));
	}

	////////////////////////////////////////
	// methods to convert a string into a value
	protected int toInt(final String value) {
		// trim removes surrounding whitespace, such as the indentation and newlines of formatted
		// output, so " 42\n" parses as 42; non-numeric text throws NumberFormatException, and null
		// throws NullPointerException.
		return Integer.parseInt(value.trim());
	}

	protected short toShort(final String value) {
		return Short.parseShort(value.trim());
	}

	protected long toLong(final String value) {
		return Long.parseLong(value.trim());
	}

	protected Integer toInteger(final String value) {
		return Integer.valueOf(value.trim());
	}

	protected float toFloat(final String value) {
		return Float.parseFloat(value.trim());
	}

	protected double toDouble(final String value) {
		return Double.parseDouble(value.trim());
	}

	protected boolean toBoolean(final String value) {
		// Boolean.valueOf ignores case and returns true only for "true"; any other text, such as
		// "yes" or "1", gives false.
		return Boolean.valueOf(value.trim()).booleanValue();
	}

	protected Date toDate(final String value) {
		// Date.valueOf expects yyyy-[m]m-[d]d and throws IllegalArgumentException for any other
		// format.
		return Date.valueOf(value.trim());
	}

	protected Timestamp toTimestamp(final String value) {
		return Timestamp.valueOf(value.trim());
	}


	/////////////////////////////////////////


	public String toXMLString(final boolean formatOutput) throws EXEncoderException {
		return toXMLString(EncodableObjectBase.ENCODING_UTF_8, formatOutput, true);
	}

	public String toXMLString(final boolean formatOutput, final boolean withHeader) throws EXEncoderException {
		return toXMLString(EncodableObjectBase.ENCODING_UTF_8, formatOutput, withHeader);
	}

	public String toXMLString(final String encoding, final boolean formatOutput, final boolean withHeader) throws EXEncoderException {
		// Attribute values are written with URL encoding only if
		// URLENCODE_ATTRIBUTE_VALUES_IN_NEW_XML_FILES is set, and it is false, so they are not
		// URL-encoded here. All text is buffered in memory until getBufferContentsAsString joins
		// it.
		final StringArrayListWriteContext writeContext = new StringArrayListWriteContext(encoding, EncodableObjectBase.URLENCODE_ATTRIBUTE_VALUES_IN_NEW_XML_FILES);
		if (withHeader) {
			// The format flag is true, so with URL encoding off the header holds the XML
			// declaration followed by the com.velrevia.eobase urlencoding="false" instruction.
			writeXMLHeader(writeContext, formatOutput, true);
		}
		writeXMLBody(writeContext, formatOutput);
		// Closing the string context does nothing, but the call keeps the same order of steps as
		// the stream path.
		closeXMLStream(writeContext);
		return writeContext.getBufferContentsAsString();
	}

	public void writeToFile(final File file) throws IOException {
		writeToFile(file, EncodableObjectBase.ENCODING_UTF_8);
	}

	public void writeToFile(
		final File file,
		final String encoding
	) throws IOException {
		// writeToXMLStream closes this stream in its finally block, on success and on failure.
		final BufferedOutputStream bufferedOut = new BufferedOutputStream(new FileOutputStream(file));
		try {
			// Locks on this object, so two writeToFile calls on the same instance write one after
			// the other; other methods do not take this lock.
			synchronized (this) {
				writeToXMLStream(bufferedOut, encoding, true);
			}
		} catch(final Throwable th) { //this might include Errors and RuntimeExceptions
			final IOException ioex = new IOException("Problem while writing XML File. See causing exception for details.");
			ioex.initCause(th);
			throw ioex;
		}
	}

	public final void writeToXMLStream(final OutputStream out, final boolean formatOutput) throws EXEncoderException {
		writeToXMLStream(out, EncodableObjectBase.ENCODING_UTF_8, formatOutput);
	}

	public final void writeToXMLStream(
		final OutputStream out,
		final String encoding,
		final boolean formatOutput
	) throws EXEncoderException {
		// Errors and RuntimeExceptions are held in locals so the stream can be closed first and
		// the same exception object rethrown afterward; a checked EXEncoderException passes
		// straight through the finally block.
		Error err = null;
		RuntimeException rtEx = null;
		try {
			final WriteContext writeContext = EncodableObjectBase.openXMLStream(out, encoding, formatOutput);
			writeXMLBody(writeContext, formatOutput);
			closeXMLStream(writeContext);
		}catch(final Error e) {
			err = e;
		}catch(final RuntimeException e) {
			rtEx = e;
		}finally {
			// After an Error or RuntimeException, close failures are only logged, so the original
			// exception is still the one thrown. Otherwise an IOException from close becomes
			// EXEncoderException.
			if (rtEx != null || err != null) {
				try {
					out.close();
				} catch(final Throwable th) {
					EncodableObjectBase.logger.error("Problem while closing File Stream after unsuccessful write attempt: ",th);
				}
			} else {
				try {
					out.close();
				} catch (final IOException e) {
					throw new EXEncoderException("Problem while closing File Stream after unsuccessful write attempt: ",e);
				}
			}
		}
		if (rtEx != null) {
			throw rtEx;
		}
		if (err != null) {
			throw err;
		}
	}

	/**
	 * Writes only the XML declaration, without the com.velrevia.eobase processing instruction.
	 */
	public static final WriteContext openXMLStreamInNonVELREVIAFormat(
		final OutputStream out,
		final boolean formatOutput
	) throws EXEncoderException {
		return openXMLStream(out, EncodableObjectBase.ENCODING_UTF_8, formatOutput, false);
	}

	public static final WriteContext openXMLStream(final OutputStream out, final boolean formatOutput) throws EXEncoderException {
		return openXMLStream(out, EncodableObjectBase.ENCODING_UTF_8, formatOutput);
	}

	public static final WriteContext openXMLStream(
			final OutputStream out,
			final String encoding,
			final boolean formatOutput
			) throws EXEncoderException {
		return openXMLStream(out, encoding, formatOutput, true);
	}

	/**
	 * OutputStreamWriter rejects unknown charset names with UnsupportedEncodingException. The
	 * header is written before returning, so the caller can go straight to writeXMLBody and then
	 * closeXMLStream.
	 */
	private final static WriteContext openXMLStream(
			final OutputStream out,
			final String encoding,
			final boolean formatOutput,
			final boolean velreviaFormat
			) throws EXEncoderException {
		final WriteContext outp;
		try {
			outp = new OutputStreamWriteContext(out, encoding, EncodableObjectBase.URLENCODE_ATTRIBUTE_VALUES_IN_NEW_XML_FILES);
		} catch (final UnsupportedEncodingException e) {
			throw new EXEncoderException("unknown encoding type " + encoding, e);
		}
		writeXMLHeader(outp, formatOutput, velreviaFormat);
		return outp;
	}

	/**
	 * For a stream context this flushes and closes the underlying OutputStream; for a string
	 * context it does nothing.
	 */
	public final static void closeXMLStream(final WriteContext writeContext) throws EXEncoderException {
		try {
			writeContext.close();
		} catch (final IOException e) {
			throw new EXEncoderException(e.getLocalizedMessage(), e);
		}
	}


	/**
	 * writes the header
	 * @throws EXEncoderException
	 */
	private final static void writeXMLHeader(final WriteContext outp, final boolean formatOutput, final boolean velreviaFormat) throws EXEncoderException {
		// The encoding in the XML declaration comes from the context, so it matches the charset
		// the writer actually uses. With formatting on, each instruction ends in a newline.
		writeProcessingInstruction(outp, "xml", "version=\"1.0\" encoding=\"" + outp.getEncoding() + "\"", formatOutput);
		if (velreviaFormat && !outp.areAttributeValuesToBeURLEncoded()) {
			if (outp.areAttributeValuesToBeURLEncoded()) {
				writeProcessingInstruction(outp, XML_INSTRUCTION_TARGET, XML_INSTRUCTION_ACTIVATE_ATTRIBUTE_VALUE_URLENCODEDING, formatOutput);
			} else {
				writeProcessingInstruction(outp, XML_INSTRUCTION_TARGET, XML_INSTRUCTION_DEACTIVATE_ATTRIBUTE_VALUE_URLENCODEDING, formatOutput);
			}
		}
	}

	public final static void writeProcessingInstruction(
		final WriteContext outp,
		final String target,
		final String value,
		final boolean formatOutput
	) throws EXEncoderException {
		// The target and value are inserted without escaping, so the caller must pass text that is
		// legal inside a processing instruction.
		appendStringToXML(outp, "<?" + target + " " + value + "?>");
		if (formatOutput) {
			appendStringToXML(outp, "\n");
		}
	}

	/**
	 * -1 marks unformatted output with no indentation and no newlines; 0 is the formatted root
	 * level.
	 */
	public static int writeSplittedToXMLGetRootDepth(final boolean formatOutput) {
		final int rootdepth;
		if (formatOutput) {
			rootdepth = 0;
		} else {
			rootdepth = -1;
		}
		return rootdepth;
	}

	/**
	 * For example, parent depth 2 gives 3, while -1 stays -1, so output below an unformatted
	 * element stays unformatted at every level.
	 */
	public static int writeSplittedToXMLGetChildDepth(final int parentDepth) {
		final int childDepth;
		if (parentDepth >= 0) {
			childDepth = parentDepth + 1;
		} else {
			childDepth = -1;
		}
		return childDepth;
	}

	/**
	 * Uses the same mapping as writeSplittedToXMLGetRootDepth.
	 */
	public final void writeXMLBody(final WriteContext outp, final boolean formatOutput) throws EXEncoderException {
		final int rootdepth;
		if (formatOutput) {
			rootdepth = 0;
		} else {
			rootdepth = -1;
		}
		writeXMLBody(outp, rootdepth);
	}

	/**
	 * An element with neither children nor content is closed with "/>". Otherwise the rest of the
	 * element is written inside outp.process, so an element with content switches the context, and
	 * every descendant, to single-line mode until it returns. At depth 1 with content x the result
	 * is "\t<a>x</a>\n"; with only children at depth 0 it is "<a>\n", then the children at depth
	 * 1, then "</a>\n".
	 */
	public final void writeXMLBody(final WriteContext outp, final int depth) throws EXEncoderException {
		writeSplittedToXMLOpenElementStartTagAndWriteAttributes(outp, depth);
		if (!hasChildrenFromBase() && ! hasContentFromBase()) {
			writeSplittedToXMLCloseElementStartTagAndElement(outp, depth);
		} else {
			// Content forces single-line mode because any indentation or newline around it would
			// become part of the element's text.
			final boolean enterSingleLineMode = hasContentFromBase();
			outp.process(
				enterSingleLineMode,
				new IEncoderProcessor() {
					@Override
					public void process( final boolean singleLineMode) throws EXEncoderException {
						writeSplittedToXMLCloseElementStartTag(outp, depth, singleLineMode);
						writeSplittedToXMLWriteContentAndChildren(outp, depth, singleLineMode);
						writeSplittedToXMLCloseElement(outp, depth, singleLineMode);
					}
				}
			);
		}
	}

	/**
	 * Writes a start tag so a caller can write children itself; it must then call
	 * writeSplittedToXMLCloseElement with the same depth and singleLine so the indentation lines
	 * up.
	 */
	public final void writeSplittedToXMLOpenElement(
		final WriteContext outp,
		final int depth,
		final boolean singleLine
	) throws EXEncoderException {
		writeSplittedToXMLOpenElementStartTagAndWriteAttributes(outp,depth);
		writeSplittedToXMLCloseElementStartTag(outp,depth,singleLine);
	}

	private void writeSplittedToXMLOpenElementStartTagAndWriteAttributes(
		final WriteContext outp, final int depth
	) throws EXEncoderException {
		// Negative depth skips indentation, and appendIndentToXML is never reached with a negative
		// value.
		if (depth >= 0) {
			appendIndentToXML(outp, depth);
		}
		appendStringToXML(outp,"<");
		appendStringToXML(outp,getTag());
		appendAttributesToXMLFromBase(outp);
	}

	private static void writeSplittedToXMLCloseElementStartTagAndElement(
		final WriteContext outp,
		final int depth
	) throws EXEncoderException {
		// The newline after "/>" is added only in formatted mode.
		appendStringToXML(outp,"/>");
		if (depth >= 0) {
			appendStringToXML(outp,"\n");
		}
	}

	private static void writeSplittedToXMLCloseElementStartTag(
		final WriteContext outp,
		final int depth,
		final boolean singleLine
	) throws EXEncoderException {
		appendStringToXML(outp,">");
		// No newline in single-line mode, so content starts right after '>'.
		if (!singleLine && depth >= 0) {
			appendStringToXML(outp,"\n");
		}
	}

	public final void writeSplittedToXMLWriteContentAndChildren(
		final WriteContext outp, final int depth, final boolean singleLine
	) throws EXEncoderException {
		// In single-line or unformatted mode children get depth -1, so nested elements have no
		// indents or newlines; otherwise they go one level deeper.
		if (singleLine || depth < 0) {
			writeContentAndChildrenToXMLFromBase(outp, -1);
		} else {
			writeContentAndChildrenToXMLFromBase(outp, depth + 1);
		}
	}

	public final void writeSplittedToXMLCloseElement(
		final WriteContext outp,
		final int depth,
		final boolean singleLine
	) throws EXEncoderException {
		// The end tag is indented under the same condition that put a newline after the start tag.
		// The trailing newline depends only on depth, so an element that switched to single-line
		// mode still ends its own line.
		if (!singleLine && depth >= 0) {
			appendIndentToXML(outp, depth);
		}
		appendStringToXML(outp,"</");
		appendStringToXML(outp,getTag());
		appendStringToXML(outp,">");
		if (depth >= 0) {
			appendStringToXML(outp,"\n");
		}
	}

	/**
	 * The subclass hook returns false for a name it does not know; the unknown-attribute handler
	 * then gets the pair, and by default it drops it.
	 */
	public final void setAttribute(final String name, final String value) {
		if (!setAttributeFromXMLFromBase(name, value)) {
			setUnknownAttributeFromBase(name, value);
		}
	}

	/**
	 * The same fallback applies to children: anything the hook rejects goes to
	 * addUnknownChildFromBase.
	 */
	public final void addChild(final EncodableObjectBase newChild) {
		if (!addChildFromXMLFromBase(newChild)) {
			addUnknownChildFromBase(newChild);
		}
	}

	/**
	 * Content the hook rejects goes to addUnknownContentFromXMLFromBase, which ignores it by
	 * default.
	 */
	public final void addContent(final String value) throws EXDecoderException {
		if (!addContentFromXMLFromBase(value)) {
			addUnknownContentFromXMLFromBase(value);
		}
	}

        public final void destroy() {}

	/**
	 * These hooks have package-private access, so only subclasses in this package can implement
	 * them.
	 */
	abstract void appendAttributesToXMLFromBase(WriteContext outp) throws EXEncoderException ;
	abstract boolean setAttributeFromXMLFromBase(String name, String value);
	abstract boolean hasChildrenFromBase();
	abstract void writeContentAndChildrenToXMLFromBase(WriteContext outp, int depth) throws EXEncoderException;
	abstract boolean addChildFromXMLFromBase(EncodableObjectBase newChild);
	abstract boolean hasContentFromBase();
	abstract boolean addContentFromXMLFromBase(String value);
	abstract boolean canHaveBinaryContentFromBase();

	void setUnknownAttributeFromBase(final String name, final String value) {
		//do nothing
	}

        void addUnknownChildFromBase(final EncodableObjectBase newChild) {
                //do nothing: unknown children are dropped
        }

	void addUnknownContentFromXMLFromBase(final String value) {
		//do nothing
	}

	abstract void beginReadingBinaryContentFromBase() throws EXDecoderException;
	abstract void readPartOfBinaryContentFromBase(final char[] buffer, final int startIndex, final int length) throws EXDecoderException;
	abstract void endReadingBinaryContentFromBase() throws EXDecoderException;


	/**
	 * Writes one tab per level. Above 10, it writes ten tabs and recurses on the rest, so depth 23
	 * gives 10, 10 and then 3 tabs. A negative depth writes nothing; the assertion only fires when
	 * assertions are enabled.
	 */
	protected void appendIndentToXML(final WriteContext outp, final int depth) throws EXEncoderException {
		switch (depth) {
			case 0:
				break;
			case 1:
				appendStringToXML(outp,"\t");
				break;
			case 2:
				appendStringToXML(outp,"\t\t");
				break;
			case 3:
				appendStringToXML(outp,"\t\t\t");
				break;
			case 4:
				appendStringToXML(outp,"\t\t\t\t");
				break;
			case 5:
				appendStringToXML(outp,"\t\t\t\t\t");
				break;
			case 6:
				appendStringToXML(outp,"\t\t\t\t\t\t");
				break;
			case 7:
				appendStringToXML(outp,"\t\t\t\t\t\t\t");
				break;
			case 8:
				appendStringToXML(outp,"\t\t\t\t\t\t\t\t");
				break;
			case 9:
				appendStringToXML(outp,"\t\t\t\t\t\t\t\t\t");
				break;
			case 10:
				appendStringToXML(outp,"\t\t\t\t\t\t\t\t\t\t");
				break;
			default:
				if (depth >= 10) {
					appendStringToXML(outp, "\t\t\t\t\t\t\t\t\t\t");
					appendIndentToXML(outp, depth - 10);
				} else {
					assert false : "Can not produce negative indent.";
				}
		}
	}


	/**
	 * Holds the charset name and the URL-encoding flag, both fixed at construction, plus a
	 * single-line mode that process changes. Subclasses supply write and close.
	 */
	public static abstract class WriteContext {
		private final String encoding;
		private final boolean areAttributeValuesToBeURLEncoded;
		private boolean singleLineMode = false;

		public WriteContext(
				final String encoding,
				final boolean areAttributeValuesToBeURLEncoded
		) {
			super();
			this.encoding = encoding;
			this.areAttributeValuesToBeURLEncoded = areAttributeValuesToBeURLEncoded;
		}

		/**Write a raw String as-is (without escaping or any preparation into a valid XML structure).
		 *
		 * @param string
		 * @throws IOException
		 */
		public void writeRawString(
				final String string
		) throws IOException {
			write(string);
		}

			/**
			 * Write raw data from the given Reader as-is (without interpreting the given data), without escaping or any preparation into a valid XML structure.
			 * The given Reader is closed after the data has been written.
			 *
			 * @param source
			 * @throws IOException
			 */
			public void writeRawData(
					final Reader source
			) throws IOException {
				//NOTE: Implementations are allowed to override this implementation with a more efficient version
				
				final char[] buf = new char[1<<16];
				// read returns -1 at end of stream, which ends the loop, and reads of zero
				// characters are skipped. Each chunk of up to 65536 characters is copied into a
				// new String for write.
				int read = source.read(buf);
				while(read >= 0) {
					if (read > 0) { //ignore reads of zero characters
						write(new String(buf, 0, read));
					}
					read = source.read(buf);
				}
				
				// The reader is closed once end of stream has been reached.
				source.close();
			}

		abstract void write(String string) throws IOException ;
		abstract void close() throws IOException;
		String getEncoding() {
			return this.encoding;
		}
		/**
		 * Though private, this is still callable from the enclosing class, which is where
		 * appendAttrToXML and writeXMLHeader read it.
		 */
		private boolean areAttributeValuesToBeURLEncoded() {
			return this.areAttributeValuesToBeURLEncoded;
		}

		public boolean isSingleLineMode() {
			return this.singleLineMode;
		}

		/**
		 * The previous mode is saved and restored in finally, so single-line mode lasts only for
		 * this processor call, even when it throws. Because the new mode is an OR, a nested call
		 * can turn single-line mode on but never off.
		 */
		public void process(
			final boolean enterSingleLineMode,
			final IEncoderProcessor encoderProcessor
		)
		throws EXEncoderException
		{
			final boolean oldMode = this.singleLineMode;
			try {
				this.singleLineMode = oldMode || enterSingleLineMode;
				encoderProcessor.process(this.singleLineMode);
			} finally {
				this.singleLineMode = oldMode;
			}
		}
	}

	/**
	 * The constructor is private, so instances come only from openXMLStream.
	 */
	public static final class OutputStreamWriteContext extends WriteContext {
		private final OutputStreamWriter outputStreamWriter;

		private OutputStreamWriteContext(
			final OutputStream outputStream,
			final String encoding,
			final boolean areAttributeValuesToBeURLEncoded
		) throws UnsupportedEncodingException {
			super(encoding, areAttributeValuesToBeURLEncoded);
			this.outputStreamWriter = new OutputStreamWriter(outputStream, encoding);
		}

		@Override
		void write(final String string) throws IOException  {
			this.outputStreamWriter.write(string);
		}

		@Override
		void close() throws IOException  {
			// Flush runs first; close runs even if flush fails, and the flush exception is
			// rethrown afterward.
			IOException flushIoEx = null;
			try {
				this.outputStreamWriter.flush();
			} catch (final IOException ioex) {
				flushIoEx = ioex;
			}
			this.outputStreamWriter.close();
			if (flushIoEx != null) {
				throw flushIoEx;
			}
		}

		@Override
		public void writeRawData(
				final Reader source
		) throws IOException {
			try {
				// Copies the reader straight into the writer through DataCopyHelper instead of
				// using write, and converts the helper's exception back to an IOException.
				DataCopyHelper.copyCharactersLeavingDestinationOpen(source, this.outputStreamWriter);
			} catch (final JvmExternalResourceInteractionException e) {
				throw e.toIOException();
			}
		}
	}

	/**
	 * Collects written pieces in an array and joins them once at the end, keeping a running total
	 * length so the result is allocated only once.
	 */
	public static final class StringArrayListWriteContext extends WriteContext {
		private String[] strings = new String[500];
		private int nextWritePos = 0;
		private int cummulatedResultLength = 0;

		private StringArrayListWriteContext(final String encoding, final boolean areAttributeValuesToBeURLEncoded) {
			super(encoding, areAttributeValuesToBeURLEncoded);
		}

		@Override
		void write(final String string) throws IOException  {
			// When the array is full its capacity doubles: 500, then 1000, then 2000.
			final int stringsLength = this.strings.length;
			if (this.nextWritePos == stringsLength) {
				final String[] moreStrings = new String[stringsLength * 2];
				System.arraycopy(this.strings, 0, moreStrings, 0, stringsLength);
				this.strings = moreStrings;
			}
			this.strings[this.nextWritePos] = string;
			this.cummulatedResultLength += string.length();
			this.nextWritePos++;
		}

		@Override
		void close() throws IOException  {
			//do nothing
		}

		public String getBufferContentsAsString() {
			// The result array has exactly the total length, and each piece is copied in at a
			// running offset, in write order.
			final char[] result = new char[this.cummulatedResultLength];
			int resultWritePos = 0;
			for (int pos = 0; pos < this.nextWritePos; ++pos) {
				final String s = this.strings[pos];
				final int slength = s.length();
				s.getChars(0, slength, result, resultWritePos);
				resultWritePos += slength;
			}
			return new String(result);
		}
	}

	/**
	 * The URL-decoding flag starts from the constructor's default and can be changed through the
	 * setter; setAttributesFromXMLDecoder reads it for each element.
	 */
	static class ReadContext {
		/**
		 * true means: attributes values in XML documents are URL encoded
		 */
		private boolean attributeValuesAreURLEncoded;

		public ReadContext(final boolean areAttributeValuesByDefaultURLEncoded) {
			super();
			this.attributeValuesAreURLEncoded = areAttributeValuesByDefaultURLEncoded;
		}

		public boolean areAttributeValuesURLEncoded() {
			return this.attributeValuesAreURLEncoded;
		}

		public void setAttributeValuesAreURLEncoded(final boolean attributeValuesAreURLEncoded) {
			this.attributeValuesAreURLEncoded = attributeValuesAreURLEncoded;
		}
	}

	/**
	 * A callback run by WriteContext.process; it receives the effective single-line mode, which is
	 * the outer mode ORed with the requested one.
	 */
	interface IEncoderProcessor {
		void process( boolean singleLineMode )
				throws EXEncoderException
				;
	}
}
