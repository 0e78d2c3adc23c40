/*
 * Parses an XML document with a SAX parser and passes its events to a stack of IXMLElementWO
 * handlers. The first element's handler comes from the root factory, each later element's handler
 * from the handler on top of the stack, and endElement pops it again. A handler that comes back
 * null makes the whole subtree be skipped by counting its depth instead of pushing. Processing
 * instructions before the root go to the root factory, later ones to the current handler, and one
 * instruction target switches URL-decoding of attribute values for the elements that follow.
 * Handler failures travel through the parser wrapped in SAXException, and decode unwraps them.
 */
package com.velrevia.lib.codec.xml;

import com.velrevia.lib.java.collections.IList_;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.AbstractList;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Decodes an XML document with SAX into a tree of {@link IXMLElementWO} handlers: the root handler comes
 * from an {@link IXMLRootElementFactoryWO}, each child handler from its parent's handler.
 */
public class XMLCoDec {

	/** Processing instruction that switches the URL-decoding of attribute values, as in the EO XML format. */
	private static final String URLENCODING_INSTRUCTION_TARGET = "com.velrevia.eobase";

	private XMLCoDec() {
	}

	/**
	 * Decodes the document and closes the stream.
	 * @param areAttributeValuesByDefaultURLEncoded whether attribute values are URL-decoded, unless a
	 *        <code>&lt;?com.velrevia.eobase urlencoding="..."?&gt;</code> instruction switches it
	 */
	public static void decode(final InputStream in, final IXMLRootElementFactoryWO rootFactory, final boolean areAttributeValuesByDefaultURLEncoded) throws EXXMLDecodingFailed {
		// The try-with-resources closes the stream whether parsing succeeds or fails.
		try (InputStream input = in) {
			final SAXParserFactory factory = SAXParserFactory.newInstance();
			// Secure processing limits entity expansion, and refusing any DOCTYPE declaration
			// rules out DTDs and external entities, so a document with a DOCTYPE fails as a parser
			// failure.
			factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			factory.newSAXParser().parse(input, new Handler(rootFactory, areAttributeValuesByDefaultURLEncoded));
		} catch (final SAXException e) {
			// Handler methods wrap their EXXMLDecodingFailed in a SAXException to get it through
			// the parser; rethrowing the wrapped one keeps the handler's own message.
			if (e.getException() instanceof EXXMLDecodingFailed) {
				throw (EXXMLDecodingFailed) e.getException();
			}
			throw new EXXMLDecodingFailed("XML parser failure.", e);
		} catch (final IOException e) {
			throw new EXXMLDecodingFailed("IO failure while reading XML.", e);
		} catch (final ParserConfigurationException e) {
			throw new EXXMLDecodingFailed("XML parser not available.", e);
		}
	}

	/**
	 * Passes the SAX events to the handler of the current element.
	 */
	private static class Handler extends DefaultHandler {

		private final IXMLRootElementFactoryWO rootFactory;
		/**
		 * Not final: an instruction can switch it mid-document, and the switch affects only
		 * attributes converted after it.
		 */
		private boolean areAttributeValuesURLEncoded;
		private final List<XMLProcessingInstruction> rootProcessingInstructions = new ArrayList<XMLProcessingInstruction>();
		/**
		 * Handlers of the open elements, innermost on top; elements of a skipped subtree are never
		 * pushed.
		 */
		private final Deque<IXMLElementWO> handlers = new ArrayDeque<IXMLElementWO>();
		private boolean rootSeen = false;
		/** Depth inside a subtree whose handler is null, 0 outside. */
		private int skippedDepth = 0;

		Handler(final IXMLRootElementFactoryWO rootFactory, final boolean areAttributeValuesURLEncoded) {
			this.rootFactory = rootFactory;
			this.areAttributeValuesURLEncoded = areAttributeValuesURLEncoded;
		}

		@Override
		public void startElement(final String uri, final String localName, final String qName, final Attributes attributes) throws SAXException {
			if (skippedDepth > 0) {
				skippedDepth++;
				return;
			}
			try {
				final XMLElementName elementName = new XMLElementName(qName);
				final IList_<XMLAttribute> attributeList = toAttributeList(attributes);
				final IXMLElementWO handler;
				if (!rootSeen) {
					rootSeen = true;
					// Nothing is added to the instruction list once the root has started, so the
					// root factory sees exactly the instructions before the root.
					handler = rootFactory.createRootElement(new ReadOnlyList<XMLProcessingInstruction>(rootProcessingInstructions), elementName, attributeList);
				} else {
					// The parent element's handler is the one on top of the stack.
					handler = handlers.peek().createChildElement(elementName, attributeList);
				}
				if (handler == null) {
					// Example: a child handler is null, so depth 1; a nested start gives 2, the
					// nested end 1, the skipped element's own end 0, and endElement pops nothing
					// because nothing was pushed.
					skippedDepth = 1;
				} else {
					handlers.push(handler);
				}
			} catch (final EXXMLDecodingFailed e) {
				// Wrapped so it can pass through the parser; decode unwraps it.
				throw new SAXException(e);
			}
		}

		@Override
		public void endElement(final String uri, final String localName, final String qName) throws SAXException {
			if (skippedDepth > 0) {
				skippedDepth--;
				return;
			}
			try {
				handlers.pop().endElement();
			} catch (final EXXMLDecodingFailed e) {
				throw new SAXException(e);
			}
		}

		@Override
		public void characters(final char[] ch, final int start, final int length) throws SAXException {
			// The parser may report one text node in several calls, so a handler can receive its
			// text in pieces; text while no handler is open is dropped.
			if (skippedDepth > 0 || handlers.isEmpty()) {
				return;
			}
			try {
				handlers.peek().characters(new String(ch, start, length));
			} catch (final EXXMLDecodingFailed e) {
				throw new SAXException(e);
			}
		}

		@Override
		public void processingInstruction(final String target, final String data) throws SAXException {
			// The switch is applied before the skip test, so it also works inside a skipped
			// subtree; if the data holds both settings, the second check wins and values are not
			// decoded.
			if (URLENCODING_INSTRUCTION_TARGET.equals(target) && data != null) {
				if (data.indexOf("urlencoding=\"true\"") >= 0) {
					areAttributeValuesURLEncoded = true;
				}
				if (data.indexOf("urlencoding=\"false\"") >= 0) {
					areAttributeValuesURLEncoded = false;
				}
			}
			final XMLProcessingInstruction instruction = new XMLProcessingInstruction(target, data);
			if (!rootSeen) {
				rootProcessingInstructions.add(instruction);
			} else if (skippedDepth == 0 && !handlers.isEmpty()) {
				try {
					handlers.peek().processingInstruction(instruction);
				} catch (final EXXMLDecodingFailed e) {
					throw new SAXException(e);
				}
			}
		}

		private IList_<XMLAttribute> toAttributeList(final Attributes attributes) throws EXXMLDecodingFailed {
			final List<XMLAttribute> result = new ArrayList<XMLAttribute>(attributes.getLength());
			for (int i = 0; i < attributes.getLength(); i++) {
				String value = attributes.getValue(i);
				if (areAttributeValuesURLEncoded) {
					try {
						// Example: a%20b+c becomes "a b c"; a malformed escape such as %zz raises
						// IllegalArgumentException.
						value = URLDecoder.decode(value, StandardCharsets.UTF_8);
					} catch (final IllegalArgumentException e) {
						throw new EXXMLDecodingFailed("Invalid URL-encoded value of attribute " + attributes.getQName(i), e);
					}
				}
				// The attribute is named by its qualified name as written, prefix included.
				result.add(new XMLAttribute(new XMLAttributeName(attributes.getQName(i)), new XMLAttributeValue(value)));
			}
			return new ReadOnlyList<XMLAttribute>(result);
		}
	}

	/**
	 * An unmodifiable {@link IList_} over a list.
	 */
	private static class ReadOnlyList<E> extends AbstractList<E> implements IList_<E> {

		private final List<E> elements;

		/**
		 * Wraps the list without copying it.
		 */
		ReadOnlyList(final List<E> elements) {
			this.elements = elements;
		}

		/**
		 * With only get and size implemented, AbstractList's add, set and remove throw
		 * UnsupportedOperationException.
		 */
		@Override
		public E get(final int index) {
			return elements.get(index);
		}

		@Override
		public int size() {
			return elements.size();
		}
	}
}
