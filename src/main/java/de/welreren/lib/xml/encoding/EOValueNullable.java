/*
 * Wraps one optional string value with an explicit null flag and encodes it as a single XML
 * attribute: value when a value is set, isNull otherwise. Typed setters store the string form, and
 * typed getters parse it back. The flag and the value are separate fields, so a value can stay
 * stored while the flag says null.
 */
package de.welreren.lib.xml.encoding;

// siehe EOTuple...
public class EOValueNullable extends EOEncodableObject {
   
   public static final String XML_NAME = "ValueNullable";
   
   private String value;
   private boolean isNull = false;


   public EOValueNullable(final XMLContext xmlContext) {
      super(XML_NAME, xmlContext);
      this.isNull = true; //By default, EOValueNullable should be null.
   }
   
   public EOValueNullable() {
      super(XML_NAME);
      this.isNull = true; //By default, EOValueNullable should be null.
   }
   
   public EOValueNullable(final String value) {
      super(XML_NAME);
      if (value == null) {
         this.isNull = true;
      } else {
         this.value = value;
         this.isNull = false;
      }
   }
   
   // Encoding
   //-------------
   @Override
   protected void appendAttributesToXML(final WriteContext writeContext) throws EXEncoderException {
      // When the flag is set only isNull is written, so a stored value does not survive the round
      // trip.
      if (!this.isNull)
         appendAttrToXML(writeContext, "value", this.value);
      else
         appendAttrToXML(writeContext, "isNull", this.isNull);
   }

   // Decoding
   //-------------
   protected boolean setAttributeFromXML(final String name, final String value) {
      boolean success = true;
      if (name.equals("isNull")) {
         // If both attributes appear, the one read last decides the flag.
         this.isNull = toBoolean(value);
      }
      else if (name.equals("value")) {
         this.value = value;
         this.isNull = false;
      } else {
         // Any other attribute name is reported as not handled.
         success = false;
      }
      return success;
     
   }

   //-------------
   // CHILDS
   //-------------
   protected boolean hasChildren() {
      return false;
   }

   protected void writeChildrenToXML(final WriteContext writeContext, final int indent) throws EXEncoderException {
      // hier koennen die EO-Childs in Tags aufgewickelt werden
   }

   protected boolean addChildFromXML(final EncodableObjectBase newChild) {
      return false;
   }

   public String getValue() {
      return this.value;
   }

   /**
    * The numeric getters parse the stored string and throw if it is null or not a number of that
    * type.
    */
   public int getIntValue() {
      return Integer.parseInt(this.value);
   }

   public long getLongValue() {
	   return Long.parseLong(this.value);
   }

   public double getDoubleValue() {
      return Double.parseDouble(this.value);
   }

   public float getFloatValue() {
      return Float.parseFloat(this.value);
   }

   public boolean getBooleanValue() {
      // Only "true", in any letter case, gives true; any other string gives false, and a null
      // value throws NullPointerException.
      if (this.value.equalsIgnoreCase("true"))
         return true;
      else
         return false;
   }
   
   public boolean getIsNull() {
      return this.isNull;
   }

   public void setValue(final String value) {
      this.value = value;
      if (value == null)
         this.isNull = true;
      else
         this.isNull = false;
   }
   
   public void setValue(final int value) {
      setValue(Integer.toString(value));
   }
   
   public void setValue(final long value) {
      setValue(Long.toString(value));
   }
   
   /**
    * Stores the output of Double.toString, so 1.5 becomes "1.5".
    */
   public void setValue(final double value) {
      setValue(Double.toString(value));
   }
   
   public void setValue(final float value) {
      setValue(Float.toString(value));
   }
   
   public void setValue(final boolean value) {
      setValue(Boolean.toString(value));
   }
   
   public String toString() {
      // Returns the stored value regardless of the null flag, so the result may be null.
      return this.value;
   }
   
   public void setNull(boolean isNull) {
      // Changes only the flag; the stored value is kept and getValue still returns it.
      this.isNull = isNull;
   }
 
}
