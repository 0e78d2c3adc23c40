/*
 * XML-encodable parameter set that holds a trust store and its password as two string attributes
 * of a TrustedParameter element. When writing, the base encoder uses appendAttributesToXML, and
 * when reading it uses setAttributeFromXML for each attribute. The element never has children.
 */
package de.welreren.psc.client.communication;

import de.welreren.lib.xml.encoding.EXEncoderException;
import de.welreren.lib.xml.encoding.EncodableObjectBase;
import de.welreren.lib.xml.encoding.XMLContext;
import de.welreren.lib.xml.parameter.EOParameterSet;

public class EOTrustedParameter extends EOParameterSet{

   /**
    * Element name given to both constructors. It is a non-final public static, so assigning it
    * changes the name used by instances created afterwards.
    */
   public static String XML_NAME = "TrustedParameter";
   
   private final static String ATTR_TAG_TRUSTSTORE = "trustStore";
   private final static String ATTR_TAG_TRUSTSTOREPWD = "trustStorePassword";
   
   public String trustStore;
   public String trustStorePassword;

   //------------------------------------------------------------------------
   public EOTrustedParameter(XMLContext context) {
      super(XML_NAME, context);
   }

   //------------------------------------------------------------------------
   public EOTrustedParameter() {
      super(XML_NAME);
   }

   @Override
   protected void appendAttributesToXML(WriteContext context) throws EXEncoderException {
      appendAttrToXML(context, ATTR_TAG_TRUSTSTORE, trustStore);
      appendAttrToXML(context, ATTR_TAG_TRUSTSTOREPWD, trustStorePassword);
   }

   @Override
   protected boolean setAttributeFromXML(String name, String value) {
      // Any attribute name other than the two tags returns false and leaves both fields untouched.
      boolean result = true;
      if (name.equals(ATTR_TAG_TRUSTSTORE)) {
         trustStore = value;
      } 
      else if (name.equals(ATTR_TAG_TRUSTSTOREPWD)) {
         trustStorePassword = value;
      }
      else {
         result = false;
      }
      return result;            
   }

   /**
    * Because there are no children, writeChildrenToXML does nothing and addChildFromXML rejects
    * every child by returning false.
    */
   @Override
   protected boolean hasChildren() {
      return false;
   }

   @Override
   protected void writeChildrenToXML(WriteContext context, int level) throws EXEncoderException {
   }

   @Override
   protected boolean addChildFromXML(EncodableObjectBase newChild) {
      return false;
   }

   public String getTrustStore() {
      return trustStore;
   }

   public String getTrustStorePassword() {
      return trustStorePassword;
   }

   public void setTrustStore(String trustStore) {
      this.trustStore = trustStore;
   }

   public void setTrustStorePassword(String password) {
      this.trustStorePassword = password;
   }

   public void reset() {
   }
}
