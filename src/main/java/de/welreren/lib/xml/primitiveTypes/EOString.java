/*
 * Wraps a String as an XML element, with the role "value" unless another is given. The text can
 * arrive as the "string" attribute or as element content. The attribute always overwrites, while
 * content fills only a null string, so a present attribute wins in either order. Writing emits the
 * string as element content.
 */
package de.welreren.lib.xml.primitiveTypes;

import de.welreren.lib.xml.encoding.EOEncodableObjectWithRole;
import de.welreren.lib.xml.encoding.EXEncoderException;
import de.welreren.lib.xml.encoding.EncodableObjectBase;
import de.welreren.lib.xml.encoding.XMLContext;

public class EOString extends EOEncodableObjectWithRole {

   private final static String DEFAULT_ROLE = "value"; //$NON-NLS-1$

   public final static String XML_NAME = "frame.datatype.string"; //$NON-NLS-1$
   private final static String ATTR_STRING = "string"; //$NON-NLS-1$

   private String string;

   /**
    * Leaves the string null so that it can be filled from XML.
    */
   public EOString() {
      super(XML_NAME);
      setRole(DEFAULT_ROLE);
   }

   public EOString(final XMLContext context) {
      super(XML_NAME, context);
   }

   public EOString(final String string) {
      super(XML_NAME);
      assert(string != null);
      this.string =  string;
      setRole(DEFAULT_ROLE);
   }

   public EOString(final String string, final String role) {
      super(XML_NAME);
      assert(string != null);
      this.string =  string;
      setRole(role);
   }

   public String getString() {
      return this.string;
   }
   
   @Override
   protected boolean setAttributeFromXML(final String name, final String value) {
      // Any other attribute name is handed to the superclass.
      if(name.equals(ATTR_STRING)) {
         this.string = value;
         return true;
      }
      return super.setAttributeFromXML(name, value);
   }

   @Override
   protected boolean hasChildren() {
      return false;
   }

   @Override
   protected void writeChildrenToXML(final WriteContext xmlDoc, final int indentationLevel)
         throws EXEncoderException {
   }

   @Override
   protected boolean addChildFromXML(final EncodableObjectBase newChild) {
      return false;

   }

   @Override
   protected void writeContentToXML(final WriteContext context) throws EXEncoderException {
      appendContentToXML(context, this.string);
   }

   @Override
   protected boolean setContentFromXML(final String value) {
      // Content such as "abc" is dropped if the attribute has already set a string, yet true is
      // still returned.
      if(this.string == null) {
         this.string = value;
      }
      return true;

   }

   @Override
   protected boolean hasContent() {
      return true;
   }
}
