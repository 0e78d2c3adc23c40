/*
 * Wraps a Long as an XML element whose text content is the number, with the role "value" unless
 * another is given. Unlike the other numeric wrappers, reading content always overwrites the
 * current value.
 */
package de.welreren.lib.xml.primitiveTypes;

import com.velrevia.lib.logging.ILogger;
import com.velrevia.lib.logging.Logger;

import de.welreren.lib.xml.encoding.EOEncodableObjectWithRole;
import de.welreren.lib.xml.encoding.EXEncoderException;
import de.welreren.lib.xml.encoding.XMLContext;

public class EOLong extends EOEncodableObjectWithRole {

   private static final ILogger logger = Logger.getLogger( EOLong.class );

   private final static String DEFAULT_ROLE = "value"; //$NON-NLS-1$

   public final static String XML_NAME = "frame.datatype.long"; //$NON-NLS-1$

   private Long longValue;

   public EOLong(final Long longValue) {
      this(longValue, DEFAULT_ROLE);
   }

   public EOLong(final Long longValue, final String role) {
      super(XML_NAME);
      this.longValue = longValue;
      setRole(role);
   }

   /**
    * Boxes the primitive and delegates to the Long constructor.
    */
   public EOLong(final long longValue, final String role) {
      this(new Long(longValue), role);
   }

   /**
    * The value stays null until content is read.
    */
   public EOLong(final XMLContext context) {
      super(XML_NAME, context);
   }

   public Long getValue() {
      return this.longValue;
   }

   @Override
   protected boolean hasContent() {
      return true;
   }

   @Override
   protected void writeContentToXML(final WriteContext context) throws EXEncoderException {
      appendContentToXML(context, this.longValue);
   }

   @Override
   protected boolean setContentFromXML(final String value) {
      // Each call replaces longValue, so the last content read wins.
      try {
         this.longValue = new Long(Long.parseLong(value));
      }
      catch(final NumberFormatException e) {
         // The offending text is quoted in the log, and the value then falls back to 0.
         logger.error("invalid format in xml file: \""+value+"\"", e); //$NON-NLS-1$ //$NON-NLS-2$
         this.longValue = new Long(0);
      }
      return true;
   }
}
