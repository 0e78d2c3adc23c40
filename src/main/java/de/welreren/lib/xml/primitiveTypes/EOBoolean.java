/*
 * Wraps a nullable Boolean as an encodable XML element named by XML_NAME, with an optional role
 * from its superclass. The value is written as element content by writeContentToXML and read back
 * by setContentFromXML. The attribute and child hooks hand straight to the superclass, so only the
 * content is handled here.
 */
package de.welreren.lib.xml.primitiveTypes;

import de.welreren.lib.xml.encoding.EOEncodableObjectWithRole;
import de.welreren.lib.xml.encoding.EXEncoderException;
import de.welreren.lib.xml.encoding.EncodableObjectBase;
import de.welreren.lib.xml.encoding.XMLContext;

public class EOBoolean extends EOEncodableObjectWithRole {

   /**
    * Shared preset instances built with the value-only constructor, so they carry no explicit
    * role.
    */
   public static final EOBoolean TRUE = new EOBoolean(Boolean.TRUE);
   public static final EOBoolean FALSE = new EOBoolean(Boolean.FALSE);

   public final static String XML_NAME = "frame.datatype.boolean"; //$NON-NLS-1$

   private Boolean value = null;

   /**
    * Sets no role, unlike the role-taking constructor below.
    */
   public EOBoolean(final Boolean value) {
      super(XML_NAME);
      this.value = value;
   }

   /**
    * Leaves the value null until setContentFromXML supplies it.
    */
   public EOBoolean(final XMLContext context) {
      super(XML_NAME, context);
   }

   public EOBoolean(final Boolean value, final String role) {
      super(XML_NAME);
      this.value = value;
      setRole(role);
   }

   public Boolean getBoolean() {
      return this.value;
   }

   public void setBoolean(final Boolean value) {
      this.value = value;
   }

   @Override
   protected void appendAttributesToXML(final WriteContext context) throws EXEncoderException {
      super.appendAttributesToXML(context);
   }

   @Override
   protected boolean hasContent() {
      return true;
   }

   @Override
   protected boolean setContentFromXML(final String valueString) {
      // Boolean.valueOf yields true only for "true" in any letter case. Any other text, including
      // "1" or "yes", becomes false, so reading never fails.
      this.value = Boolean.valueOf(valueString);
      return true;
   }

   @Override
   protected boolean setAttributeFromXML(final String name, final String value) {
      return super.setAttributeFromXML(name, value);
   }

   @Override
   protected boolean hasChildren() {
      return super.hasChildren();
   }

   @Override
   protected void writeContentToXML(final WriteContext context) throws EXEncoderException {
      appendContentToXML(context, this.value);
   }

   @Override
   protected void writeChildrenToXML(final WriteContext context, final int childrenIndentatinLevel) throws EXEncoderException {
      super.writeChildrenToXML(context, childrenIndentatinLevel);
   }

   @Override
   protected boolean addChildFromXML(final EncodableObjectBase child) {
      return super.addChildFromXML(child);
   }
}
