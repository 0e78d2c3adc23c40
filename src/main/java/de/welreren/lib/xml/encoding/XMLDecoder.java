package de.welreren.lib.xml.encoding;

import com.velrevia.lib.codec.EXDecoderException;
import com.velrevia.lib.logging.ILogger;
import com.velrevia.lib.logging.Logger;

import de.welreren.lib.util.ExceptionMessageCreater;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Receives the events of a SAX Parsing. To process the incoming data events,
 * the class extends a SAX DefaultHandler. The decoder creates a tree of Encodable
 * Objects according to the parsed XML Tags.
 */
public class XMLDecoder extends DefaultHandler {

	private static final ILogger logger = Logger.getLogger(XMLDecoder.class);
	
	// During the Parsing the XMLDecoder maintains a stack of ElementAndContent
	// Objects, each holding the related EO and String Content of a parsed
	// XML Element. Unused stack entries are kept and reused via the top()
	// method of the Stack.

	/** EO Created for XML root Element */
	private EncodableObjectBase eoRoot;

	/** ElementAndContent on the top of the EO and Content stack */
	private ElementAndContent activeElement;
	
	/** The fabric, which creates EO for XML Elements */
	private IEncodableObjectFactory abstractEOFactory;

	/** The cache which stores unused ElementAndContent Stack Entries */
	private final CachingElementStack elementStack = new CachingElementStack();

	/** The SAX Parser for parsing the received XML Data */
	private SAXParser xmlParser;
	
	/** Informations about the urlencoding of the attributes */
	private EncodableObjectBase.ReadContext readContext;

	/**
	 * Constructor of the XML Decoder
	 */
	public XMLDecoder() {
		// External general and parameter entities and external DTD loading are turned off, so the
		// parser reads only the given input. If the factory rejects a feature, the error is only
		// logged and xmlParser stays null.
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

			xmlParser = factory.newSAXParser();

		} catch (SAXException e) {
			logger.error(e);
		} catch (ParserConfigurationException e) {
			logger.error(e);
		}
	}

	/**
	 * Every tag becomes an EOGenericMessage, so the root returned by the general decodeXML always
	 * has this type or is null.
	 */
	public EOGenericMessage decodeXML(InputStream is, final boolean areAttributeValuesByDefaultURLEncoded) throws EXDecoderException {
		IEncodableObjectFactory factory = new IEncodableObjectFactory() {
			public EncodableObjectBase createEncodableObject(String name, XMLContext context) throws EXDecoderException {
				return new EOGenericMessage(name, context);
			}
		};
		return (EOGenericMessage)decodeXML(is, factory, areAttributeValuesByDefaultURLEncoded);
	}

	public EncodableObjectBase decodeXMLFile(File file, IEncodableObjectFactory factory, final boolean areAttributeValuesByDefaultURLEncoded) throws EXDecoderException, FileNotFoundException {

		EncodableObjectBase eoBase;

		try {
			InputStream inputstream = new FileInputStream(file);
			
			try {
				eoBase = decodeXML(new BufferedInputStream(inputstream), factory, areAttributeValuesByDefaultURLEncoded);
			} finally {
				try {
					inputstream.close(); // make sure that the inputStream is closed, however exception is thrown embedded SAXException
				} catch (IOException e) {
					logger.error("IOException while closing XML Input Stream.", e);
				}
			}
		} 
		
		catch (EXDecoderException e) {
			// check for known reason to replace suspect invalid xml character references
			// with a single space char, which is the basic reason to this separated try block.
			// we need to detect all 'suspect' invalid references within the whole
			// file, before we should try to repair any of it
			StringBuilder strbuf = new StringBuilder((int)file.length());
			
		    // Second pass over the same file. A FileNotFoundException here propagates in place of
		    // the first parse error.
		    InputStream is = new FileInputStream(file);
			try {
				// The text is always read as UTF-8, whatever encoding the XML declaration names.
				Reader reader = new InputStreamReader(new BufferedInputStream(is),"UTF-8");
				
				char[] buf = new char[4096];

				for(int len = reader.read(buf); len >= 0; len = reader.read(buf)) {
					strbuf.append(buf, 0, len);
				}
				
				reader.close();
	
				boolean replacedSomething = replaceAllInvalidXMLCharacterReferencesWithReplacementString(strbuf);
				
				if (!replacedSomething) {
					// Nothing was repairable, so the first parse error is rethrown unchanged.
					throw e;
				}
				
				String xmlString = strbuf.toString();
				
				// The repaired text is parsed through the String overload, which does not touch
				// the file again.
				eoBase = decodeXML(xmlString, factory, areAttributeValuesByDefaultURLEncoded);
				
				logger.debug("Successfully repaired XML file " + file.getPath() + "containg invalid XML character reference(s) which caused the following parse-error:", e);
			} 
			catch (IrrepairableXMLException e1) {
				// the original parse error is rethrown, e1 is dropped
				throw e;
			} catch (UnsupportedEncodingException e1) {
				// UnsupportedEncodingException is an IOException, so this catch must stay before
				// the IOException one. Both rethrow the first parse error.
				throw e;
			} catch (IOException e1) {
				throw e;
			} finally {
			    try {
					is.close(); // make sure that the inputStream is closed, however exception is thrown embedded SAXException
				} catch (IOException e1) {
					logger.error("IOException while closing XML Input Stream.", e1);
				}
			}
		}

		return eoBase;
	}
	
	/**
	 * Signals that some "&#" in the text cannot be read as a reference, which aborts the whole
	 * repair.
	 */
	private class IrrepairableXMLException extends Exception {
	}
	
	/** 
	 * Replaces all XML Character References in the Buffer whose code point is below 128
	 * and is an invalid XML character with a single space.
	 *  
	 * @param strBuf String buffer which contains the whole file
	 * @return Whether this alteration has been made
	 * @throws IrrepairableXMLException if a reference is not terminated or has no valid number
	 */
	private boolean replaceAllInvalidXMLCharacterReferencesWithReplacementString (StringBuilder strBuf) throws IrrepairableXMLException {
		String referencePrefix = "&#";
		String referenceSuffix = ";";
		
		boolean replacedSomething = false;
		
		int referencePrefixIdx = strBuf.indexOf(referencePrefix);
		
		// Every "&#" is checked, including ones inside comments or CDATA; one that cannot be read
		// aborts the repair for the whole file.
		while(referencePrefixIdx >= 0) {
			int numberSrtingIdx = referencePrefixIdx + referencePrefix.length();
			
			int referenceSuffixIdx = strBuf.indexOf(referenceSuffix, numberSrtingIdx);
			
			if(referenceSuffixIdx < 0) {
				throw new IrrepairableXMLException();
			}
			else {
				String numberString = strBuf.substring(numberSrtingIdx, referenceSuffixIdx);
				
				int codePoint;
				
				try {
					// Example: "&#x1F;" gives "x1F", parsed in base 16 as 31.
					if (numberString.startsWith("x") || numberString.startsWith("X")) {
						codePoint = Integer.parseInt(numberString.substring(1), 16);
					}
					else {
						codePoint = Integer.parseInt(numberString);
					}
				} catch (NumberFormatException e) {
					// Raised for "&#;", "&#x;", non-digits and values beyond the int range.
					throw new IrrepairableXMLException();
				}
				
				// Only code points below 128 are looked up in the invalid character set.
				if (codePoint<128
					&& XMLEncoder.INVALID_XML_CHARACTERS.contains((char)codePoint)) {
					
					String replacementString = " ";
					
					// The whole reference shrinks to one character. Example: "a&#x1F;b" becomes "a
					// b" if 31 is in the set.
					strBuf.replace(referencePrefixIdx, referenceSuffixIdx + referenceSuffix.length(), replacementString);
					
					replacedSomething = true;
				}
			}
			
			// Resumes one past the last prefix. That position is the inserted space if a reference
			// was replaced; otherwise the search simply skips the '&'.
			referencePrefixIdx = strBuf.indexOf(referencePrefix, referencePrefixIdx + 1);
		}
		
		return replacedSomething;
	}
	
	/**
	 * Decodes a received InputStream of XML data to a tree of Encodable Objects
	 * according to the included Tags
	 * 
	 * @param is
	 *            The Serialized XML data as InputStream
	 * @return The root Object of the parsed Tree
	 * @throws EXDecoderException
	 *             a decodation error occured
	 */
	public EncodableObjectBase decodeXML(InputStream is, IEncodableObjectFactory factory, final boolean areAttributeValuesByDefaultURLEncoded) throws EXDecoderException {
		EncodableObjectBase returnValue;

		try {
			// The decoder keeps state between SAX callbacks, so everything is reset before each
			// parse.
			abstractEOFactory = factory;
			eoRoot = null;

			elementStack.clearStackAndCache();
			readContext = new EncodableObjectBase.ReadContext(areAttributeValuesByDefaultURLEncoded);

			// PUSH
			elementStack.pushAdditionalElement();
			activeElement = null;

			try {
				xmlParser.parse(is, this);
				
			} catch (IOException e) {
				logger.error("IOException while parsing XML Input Stream", e);
				throw new EXDecoderException("IO failure.", e);
			} catch (SAXException e) {
				logger.error("SAX Exception: " + ExceptionMessageCreater.getMessageWithCauseMessages(e), e);
				
				// Handler methods wrap their EXDecoderException in a SAXException; it is unwrapped
				// here so callers see the original.
				final Throwable cause = e.getException();
				
				if (cause == null) {
					throw new EXDecoderException("Parser failure.", e);
				} else if (cause instanceof EXDecoderException) {
					throw (EXDecoderException)cause;
				} else {
					throw new EXDecoderException("Parser failure.", cause);
				}
			}

			// we expect the internal stack has one entry
			if (elementStack.size() != 1) {
				// After a complete document every element has been popped, leaving only the bottom
				// entry. A height of 3 reports 2 unclosed elements.
				throw new EXDecoderException("Parser failure. XML Stream is invalid or truncated (number of unclosed elements=" + (elementStack.size() - 1) + ")");
			}

			returnValue = eoRoot;
		} finally {
			// Drops the tree, factory and stack so a reused decoder holds no objects from the last
			// parse. The caller's stream is closed here too.
			cleanupAfterDecoding();
			
			try {
				if (is!=null) {
					is.close();
				}
			} catch (IOException e) {
				logger.error("IOException while closing XML Input Stream.", e);
			}
		}

		return returnValue;
	}

	public EncodableObjectBase decodeXML(String xmlContent, IEncodableObjectFactory factory, final boolean areAttributeValuesByDefaultURLEncoded) throws EXDecoderException {
		StringReader sr = new StringReader(xmlContent);
		InputSource is = new InputSource(sr);
		return decodeXML(is, factory, areAttributeValuesByDefaultURLEncoded);
	}
	
	/**
	 * Decodes a received InputSource of XML data to a tree of Encodable Objects
	 * according to the included Tags
	 * 
	 * @param is
	 *            The Serialized XML data as InputSource
	 * @return The root Object of the parsed Tree
	 * @throws EXDecoderException
	 *             a decodation error occured
	 */
	public EncodableObjectBase decodeXML(InputSource is, IEncodableObjectFactory factory, final boolean areAttributeValuesByDefaultURLEncoded) throws EXDecoderException {
		abstractEOFactory = factory;
		eoRoot = null;

		elementStack.clearStackAndCache();
		readContext = new EncodableObjectBase.ReadContext(areAttributeValuesByDefaultURLEncoded);

		elementStack.pushAdditionalElement();
		activeElement = null;

		try {
			xmlParser.parse(is, this);
			
		} catch (IOException e) {
			logger.debug("IOException while parsing XML Input Stream", e);
			throw new EXDecoderException("IO failure.", e);
		} catch (SAXException e) {
			logger.debug("SAX Exception: " + ExceptionMessageCreater.getMessageWithCauseMessages(e));
			final Throwable cause = e.getException();
			if (cause == null) {
				throw new EXDecoderException("Parser failure.", e);
			}
			if (cause instanceof EXDecoderException) {
				throw (EXDecoderException)cause;
			}
			throw new EXDecoderException("Parser failure.", cause);
		}

		// we expect the internal stack has one entry
		if (elementStack.size() != 1) {
			throw new EXDecoderException("Parser failure. XML Stream is invalid or truncated (number of unclosed elements=" + (elementStack.size() - 1) + ")");
		}

		EncodableObjectBase returnValue = eoRoot;
		
		// Runs only when parsing succeeded. After a failure the state is kept until the next
		// decode resets it.
		cleanupAfterDecoding();
		
		return returnValue;
	}

	/**
	 * Method inherited from DefaultHandler. Process the Beginning of an XML Tag
	 * and its attributes
	 */
	public void startElement(String nameSpaceURI, String localName, String qName, Attributes attr) throws SAXException {


		// SAX Parser could produce empty localNames (non-namespace-aware)
		// so we use qName
		final String name = (localName == null || localName.length() == 0) ? qName : localName;
		try {		

			// Text seen before this child belongs to the parent and is handed over before the
			// child entry is pushed.
			flushContent(false);
			
			// The parent must be read before the push, because the push makes the new entry the
			// top.
			final EncodableObjectBase parentEO;
			if(activeElement == null) {
				parentEO = null;
			}
			else {
				parentEO = activeElement.eo;
			}
			
			// PUSH
			elementStack.pushAdditionalElement();
			activeElement = elementStack.top();
			
			final XMLContext context = new XMLContext(nameSpaceURI, parentEO);
			activeElement.parenteo = parentEO;
			activeElement.eo = abstractEOFactory.createEncodableObject(name, context);

			if (activeElement.eo == null) {
				throw new EXDecoderException("Was not able to create EO for tag <" + name + "/>");
			}
			
			activeElement.eo.setAttributesFromXMLDecoder(attr, readContext);
			
			if (activeElement.eo.canHaveBinaryContentFromBase()) {
				activeElement.eo.beginReadingBinaryContentFromBase();
			}

			// Only the first element started becomes the root.
			if (eoRoot == null) {
				eoRoot = activeElement.eo;
			}

		} catch (EXDecoderException e) {
			logger.debug("EXDecoderException in startElement: " + ExceptionMessageCreater.getMessageWithCauseMessages(e), e);
			// Wrapped so that decodeXML can unwrap it again.
			throw new SAXException(e);
		} catch (Exception e) {
			logger.debug("Exception in startElement: " + ExceptionMessageCreater.getMessageWithCauseMessages(e), e);
			throw new SAXException(e);
		}

	}
	
	private void flushContent(boolean endElement) throws EXDecoderException {
		if (activeElement != null) {
			String untrimmed = activeElement.currentStringContent.toString();

			// Leading whitespace is trimmed only for an element's first chunk and trailing
			// whitespace only at its end. For "<a> x <b/> y </a>", a receives "x " and then " y".
			boolean trimBeginning = !activeElement.isFurtherStringContent;
			boolean trimEnd = endElement;

			String trimmed = trim(untrimmed, trimBeginning, trimEnd);

			if(activeElement.eo != null) {
				activeElement.eo.addContent(trimmed);
			}
			// Empty chunks are still passed to addContent.
			activeElement.currentStringContent.setLength(0);
			activeElement.isFurtherStringContent = true;
		}
	}

	private static String trim(String untrimmed, boolean trimBeginning, boolean trimEnd) {
		
		// similar to String.trim()
		// but here we want to trim only at the beginning and/or end of the String.
		
		int endIndex = untrimmed.length();
		int startIndex = 0;
		
		if(trimBeginning) {
			// As with String.trim, every char up to ' ' counts as whitespace, control characters
			// included.
			while ((startIndex < endIndex) && (untrimmed.charAt(startIndex) <= ' ')) {
				startIndex++;
			}			
		}
		
		if (trimEnd) {
			while ((startIndex < endIndex) && (untrimmed.charAt(endIndex - 1) <= ' ')) {
				endIndex--;
			}
		}
		
		// The same String instance is returned when nothing was trimmed.
		if (startIndex > 0 || endIndex < untrimmed.length()) {
			return untrimmed.substring(startIndex, endIndex);
		}
		else {
			return untrimmed;
		}
	}

	/**
	 * End of an XML Tag
	 * 
	 * @param nameSpaceURI
	 *            unused
	 * @param localName
	 *            unused
	 * @param qName
	 *            unused
	 * @see org.xml.sax.helpers.DefaultHandler#endElement(String, String, String)
	 * @throws SAXException
	 *             An exception occurred
	 */
	public void endElement(String nameSpaceURI, String localName, String qName) throws SAXException {
		try {
			if (activeElement.eo != null) {
				// Binary content went straight to the EO in characters(), so there is no buffered
				// text to flush.
				if (activeElement.eo.canHaveBinaryContentFromBase()) {
					activeElement.eo.endReadingBinaryContentFromBase();
				} else {
					flushContent(true);
				}
				activeElement.eo.endElement();
				
				// A child is attached only after its own endElement, so the parent receives it
				// complete.
				if (activeElement.parenteo != null) {
					activeElement.parenteo.addChild(activeElement.eo);
				}
			}
			
			// POP
			elementStack.pop();

			// An empty stack means more end tags than start tags were seen.
			if (elementStack.isEmpty()) {
				throw new SAXException("endElement reached without startElement!");
			}

			// Once the root closes, the top is the null bottom entry, so activeElement becomes
			// null.
			activeElement = elementStack.top();
			
		} catch (Exception e) {
			logger.debug("Exception in endElement: " + ExceptionMessageCreater.getMessageWithCauseMessages(e));
			throw new SAXException(e);
		}
	}
	
	private void cleanupAfterDecoding() {
		abstractEOFactory = null;
		eoRoot = null;
		
		activeElement = null;
		elementStack.clearStackAndCache();
		
		readContext = null;
	}

	/**
	 * This method is called by the SAX parser to process the String content of
	 * an Element
	 * 
	 * @param ch
	 *            The Characters of this Element
	 * @param start
	 *            Begin of the characters in the array
	 * @param length
	 *            Number of characters to use from the array
	 * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
	 */
	public void characters(char[] ch, int start, int length) throws SAXException {

		// Text outside the root element is ignored.
		if (activeElement != null) {
			if (activeElement.eo.canHaveBinaryContentFromBase()) {
				try {
					activeElement.eo.readPartOfBinaryContentFromBase(ch, start, length);
				} catch (EXDecoderException e) {
					throw new SAXException(e);
				}
			} else {
				activeElement.currentStringContent.append(ch, start, length);
			}
		}
	}
	
	
	/**
	 * This method is called by the SAX parser if there was a processing instruction which is intended for the target application
	 * 
	 * @see org.xml.sax.helpers.DefaultHandler#processingInstruction(java.lang.String, java.lang.String)
	 */
	public void processingInstruction(String target, String data) throws SAXException {
		// If both settings appear, "false" is checked last and wins. Elements already started keep
		// the setting they were read with.
		if ("com.velrevia.eobase".equals(target) && data != null) {		
			if (data.indexOf("urlencoding=\"true\"") >= 0) {
				readContext.setAttributeValuesAreURLEncoded(true);
			}
			if (data.indexOf("urlencoding=\"false\"") >= 0) {
				readContext.setAttributeValuesAreURLEncoded(false);
			}
		}
		super.processingInstruction(target, data);
	}

	/**
	 * One entry of the XMLDecoder element stack
	 */
	private static class ElementAndContent {
		public EncodableObjectBase eo = null;
		public EncodableObjectBase parenteo = null;
		public StringBuffer currentStringContent = new StringBuffer();
		public boolean isFurtherStringContent = false;
		
		public ElementAndContent() {
		}
		
		private void reinitialize() {
			eo = null;
			parenteo = null;
			currentStringContent.setLength(0);
			isFurtherStringContent = false;
		}
	}

	/**
	 * This Class contains a Stack of ElementAndContent Objects and
	 * additional a cache of unused Stack entries.
	 */
	private static class CachingElementStack {

		ElementAndContent[] stackData = null;
		int stackheigth = 0;

		/**
		 * Ensures that the internal Stack contains enough ElementAndContent
		 * Objects. If no object is available or existing object are not enough
		 * to provide an ElementAndContent Element for each stack heigth of
		 * the next pushed Element, the Array will by enlarged and the new
		 * objects will be initialzied
		 * 
		 * The Arrays and Objects only will be enlarged, never decresed!
		 * 
		 * @param minRequiredSize
		 */
		private void ensureElementAndContentArrayIsBigEnough(final int minRequiredSize) {
			int enlargeAmount;
			int paddingStartIndex;

			if (stackData == null || stackData.length < minRequiredSize) {
				if (stackData == null) {
					// The first allocation holds 20 entries. Each growth doubles the array, so 20
					// becomes 40, then 80.
					enlargeAmount = 20;
					paddingStartIndex = 0;

					stackData = new ElementAndContent[enlargeAmount];
				} else {
					enlargeAmount = stackData.length;
					paddingStartIndex = stackData.length;
					ElementAndContent paddedStackData[] = new ElementAndContent[stackData.length + enlargeAmount];
					System.arraycopy(stackData, 0, paddedStackData, 0, stackData.length);
					stackData = paddedStackData;
				}

				for (int i = paddingStartIndex; i < paddingStartIndex + enlargeAmount; i++) {
					if (i == 0) {
						// the bottom entry stays null; it stands for the
						// state outside of the root element
						stackData[i] = null;
					} else {
						stackData[i] = new ElementAndContent();
					}
				}

			}
		}

		/**
		 * Completely clears the internal Stack and the internal cache.
		 * 
		 * This Method should be called at the end of the Parsing to avoid
		 * the leak of old XMLEncodableObjects
		 */
		private void clearStackAndCache() {
			// The array is dropped, not kept, so old EOs become unreachable. The next push
			// allocates a fresh array of 20.
			stackData = null;
			stackheigth = 0;
		}

		/**
		 * Increments the return value of size() within one and ensures, that
		 * the Array is big enough to provide one additional Element for this
		 * new Stack height.
		 * After this method it is possivle to get a new Element from the cache
		 * via top()
		 */
		private void pushAdditionalElement() {
			stackheigth++;
			ensureElementAndContentArrayIsBigEnough(stackheigth);
		}

		/**
		 * Decrements the return value of size() within one.
		 */
		private void pop() {
			if (stackheigth > 0) {
				stackheigth--;
				// The entry is cleared on pop so that its next reuse starts empty.
				stackData[stackheigth].reinitialize();
			}
		}

		/**
		 * Delivers the top-Element of the internal Stack
		 * 
		 * @return ElementAndContent Object on the top of the Stack
		 */
		private ElementAndContent top() {
			// This check runs only when assertions are enabled.
			assert stackheigth > 0 : "A Empty Stack has no top element";
			return stackData[stackheigth - 1];
		}

		/**
		 * Test if the Stack is Empty
		 * 
		 * @return stack contains no Element
		 */
		private boolean isEmpty() {
			if (stackheigth == 0)
				return true;
			return false;
		}

		/**
		 * Gives the current stack heigth.
		 * 
		 * @return Current heigth of the internal stack
		 */
		private int size() {
			return stackheigth;
		}

	}
}
