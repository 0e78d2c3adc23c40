/*
 * Wraps a Double as XML element content, with the role "value" unless another is given. A decoded
 * instance starts with a null value, which setContentFromXML fills once.
 */
package de.welreren.lib.xml.primitiveTypes;

import com.velrevia.lib.logging.ILogger;
import com.velrevia.lib.logging.Logger;

import de.welreren.lib.xml.encoding.EOEncodableObjectWithRole;
import de.welreren.lib.xml.encoding.EXEncoderException;
import de.welreren.lib.xml.encoding.XMLContext;

public class EODouble extends EOEncodableObjectWithRole {

   private static final ILogger logger = Logger.getLogger( EODouble.class );

   public final static String XML_NAME = "frame.datatype.double"; //$NON-NLS-1$

   private final static String DEFAULT_ROLE = "value"; //$NON-NLS-1$

   private Double value = null;

   /**
    * The value stays null so that the first content read can set it.
    */
   public EODouble(final XMLContext context) {
      super(XML_NAME, context);
   }

   public EODouble(final Double value, final String role) {
      super(XML_NAME);

      assert(value != null);
      assert(role != null);

      this.value = value;
      setRole(role);
   }

   public EODouble(final Double value) {
      this(value, DEFAULT_ROLE);
   }

   public Double getValue() {
      return this.value;
   }

   @Override
   protected boolean setContentFromXML(final String strValue) {
      // Content is taken only while no value is set; later calls return false and leave the value
      // as it was.
      if(this.value == null) {
         try {
            this.value = new Double(Double.parseDouble(strValue));
         }
         catch (final NumberFormatException e) {
            logger.error("wrong number format", e); //$NON-NLS-1$
            // Unparsable text such as "abc" logs an error and yields 0.0 instead of failing the
            // read.
            this.value = new Double(0);
         }
         return true;
      }
      return false;
   }

   @Override
   protected void writeContentToXML(final WriteContext context) throws EXEncoderException {
      // This unboxes the value, so it must be non-null here.
      appendContentToXML(context, this.value.doubleValue());

   }

   @Override
   protected boolean hasContent() {
      return true;
   }
}
