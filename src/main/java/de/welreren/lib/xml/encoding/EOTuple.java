/*
 * Holds a fixed-length array of string values and encodes it as a dim attribute plus one attribute
 * per slot, named v0, v1 and so on. Decoding collects the slot attributes in arrival order in two
 * parallel lists and builds the array only when endElement is called. Until then values stays null
 * and getDimension returns 0.
 */
package de.welreren.lib.xml.encoding;

import com.velrevia.lib.codec.EXDecoderException;

import java.util.ArrayList;

public class EOTuple extends EOEncodableObject {

	public static final String XML_NAME = "Tuple";

   // Dimension = Anzahl Attribute
   private String [] values;

   
   /**
    * Raw decoded values, parallel to indexList; both lists are created on the first attribute and
    * dropped by endElement.
    */
   private ArrayList constructionList;
   private ArrayList indexList;
   /**
    * -1 means no dim attribute has been read yet, and endElement then fails.
    */
   private int decodedDimension = -1;

   
   public EOTuple(int n) {
      super(XML_NAME);
      this.values = new String[n];
   }
   
   public EOTuple(final XMLContext xmlContext) {
      super(XML_NAME, xmlContext);
   }

   public void endElement () throws EXDecoderException {
      if (decodedDimension < 0)
         throw new EXDecoderException("EOTuple: invalid dimension!");
      // The number of slot attributes must equal dim, so a missing slot attribute fails here as
      // well as an extra one.
      if (decodedDimension != constructionList.size())
         throw new EXDecoderException("EOTuple: more elements than expected!");
      
      values = new String[decodedDimension];
      
      // Runs once per collected value and always takes the head of both lists, so indices and
      // values are paired by arrival order. Example: dim=2, v1="b", v0="a" gives indexList [1,0],
      // then values[1]="b" and values[0]="a". An index given twice overwrites its slot and leaves
      // another slot null.
      for (int i = constructionList.size()-1; i >= 0; i--) {
         int pos = ((Integer)indexList.remove(0)).intValue();
         
         if (pos < 0 || pos >= values.length)
            throw new EXDecoderException("EOTuple: element index out of range!");
         
         values[pos] = (String)constructionList.remove(0);
      }
      
      constructionList = null;
      indexList = null;
   }
   
   // Encoding
   //-------------
   @Override
   protected void appendAttributesToXML(final WriteContext writeContext) throws EXEncoderException {
   	appendAttrToXML(writeContext, "dim", getDimension());
      for (int i = 0; i < values.length; i++)
         appendAttrToXML(writeContext, "v" + i, values[i]);
   }

   // Decoding
   //-------------
   protected boolean setAttributeFromXML(final String name, final String value) {
      if (constructionList == null) {
         constructionList = new ArrayList();
         indexList = new ArrayList();
      }
         
      if (name.equals("dim")) {
         // A non-numeric dim throws NumberFormatException.
         decodedDimension = Integer.parseInt(value);
      } 
      else {
         // Drops the first character and parses the rest, so "v12" gives index 12; a non-numeric
         // suffix throws NumberFormatException.
         indexList.add(new Integer(name.substring(1)));
         constructionList.add(value);
      }
      return true;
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

   /**
    * The index must lie in 0..n-1 for the n given to the constructor, or the array access throws.
    */
   public void addValue(final int index, final String value) {values[index] = value;}
   public void addValue(final int index, final int value) {values[index] = Integer.toString(value);}
   public void addValue(final int index, final float value) {values[index] = Float.toString(value);}
   public void addValue(final int index, final double value) {values[index] = Double.toString(value);}
   public void addValue(final int index, final boolean value) {values[index] = Boolean.toString(value);}

   public String[] getValues() {return this.values;}
   
   public int getDimension() {
     if (values == null) {
       return 0;
     } else {
       return values.length;
     }
   }
   
   /**
    * Liefert die Summe der Laengen aller Werte
    */
   public long getNumberOfBytes() {
	   // Counts String characters and skips null slots: "ab", null and "xyz" give 5.
	   long toReturn = 0;

	   if (values == null)
		   return toReturn;

	   for (final String element : values) {
		   if (element != null){
			   toReturn += element.length();
		   }
	   }

	   return toReturn;
   }

}
