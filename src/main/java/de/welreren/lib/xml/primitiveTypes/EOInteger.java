/*
 * Wraps an Integer as an XML element whose text content is the number, with the role "value"
 * unless another is given. A decoded instance starts with a null integer, which setContentFromXML
 * fills once. The element takes no children: it rejects any that are offered and writes none.
 */
package de.welreren.lib.xml.primitiveTypes;

import com.velrevia.lib.logging.ILogger;
import com.velrevia.lib.logging.Logger;

import de.welreren.lib.xml.encoding.EOEncodableObjectWithRole;
import de.welreren.lib.xml.encoding.EXEncoderException;
import de.welreren.lib.xml.encoding.EncodableObjectBase;
import de.welreren.lib.xml.encoding.XMLContext;

public class EOInteger extends EOEncodableObjectWithRole {

   private static final ILogger logger = Logger.getLogger( EOInteger.class );

   private final static String DEFAULT_ROLE = "value"; //$NON-NLS-1$

   public final static String XML_NAME = "frame.datatype.integer"; //$NON-NLS-1$

   private Integer integer;

   public EOInteger(final Integer integer) {
      super(XML_NAME);
      this.integer = integer;
      setRole(DEFAULT_ROLE);
   }

   public EOInteger(final Integer integer, final String role) {
      super(XML_NAME);
      this.integer = integer;
      setRole(role);
   }

   /**
    * Boxes the primitive and delegates to the Integer constructor.
    */
   public EOInteger(final int integer, final String role) {
      this(new Integer(integer), role);
   }

   /**
    * The integer stays null until content is read.
    */
   public EOInteger(final XMLContext context) {
      super(XML_NAME, context);
   }

   public Integer getInteger() {
      return this.integer;
   }

   @Override
   protected void writeContentToXML(final WriteContext context) throws EXEncoderException {
      appendContentToXML(context, this.integer);
   }

   @Override
   protected boolean hasContent() {
      return true;
   }

   @Override
   protected boolean setContentFromXML(final String value) {
      // Only the first content read sets the value; once it is set, further content returns false
      // and is ignored.
      if(this.integer == null) {
         try {
            this.integer = Integer.valueOf(value);
         }
         catch (final NumberFormatException e) {
            // Bad text such as "12x", or a number beyond Integer.MAX_VALUE such as "3000000000",
            // logs an error and falls back to 0.
            logger.error("wrong number format in XML", e); //$NON-NLS-1$
            this.integer = new Integer(0);
         }
         return true;
      }
      return false;
   }


   @Override
   protected boolean hasChildren() {
      return false;
   }

   @Override
   protected void writeChildrenToXML(final WriteContext xmlDoc, final int indentationLevel)
         throws EXEncoderException {
      // no children
   }

   @Override
   protected boolean addChildFromXML(final EncodableObjectBase newChild) {
      // Returning false reports that no child is accepted.
      return false;
   }
}
