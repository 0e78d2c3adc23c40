/*
 * Holds a message as an ID, a map of string attributes and a list of child objects, and converts
 * it to and from XML. Decoding accepts the ID and the attributes either as XML attributes or as
 * nested EOModuleAttribute elements whose role names the key, and it keeps every other child in
 * the child list. Encoding writes no XML attributes at all: it writes the children first, then the
 * ID, then one EOModuleAttribute element per map entry. Entries come out in map order unless
 * sortAttributes was called.
 */
package de.welreren.lib.xml.encoding;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class EOGenericMessage extends EOEncodableObject {
   public static final String XML_NAME = "GenericMessage";

   /**
    * Orders map entries by key in String natural order, so keys "b" and "a" are written as "a"
    * then "b"; a single stateless shared instance serves every message.
    */
   private static class AttributeComparator implements Comparator<Entry<String, String>> {
      public static final AttributeComparator INSTANCE = new AttributeComparator();

      public int compare(final Entry<String, String> o1, final Entry<String, String> o2) {
         return o1.getKey().compareTo(o2.getKey());
      }
   }

   private final static String ATTR_TAG_MSG_ID = "msgID";

   /**
    * Null until set; decoding keeps the first ID it sees and ignores later ones, whether they
    * arrive as an attribute or as an element.
    */
   private String msgID = null;
   private boolean sortAttributes = false;
   /**
    * Keys are interned when added through this class, but setAttributes can replace the map with
    * any caller-supplied one.
    */
   Map<String, String> attributes = new HashMap<String, String>();
   /**
    * Non-attribute children in decode order; they are written back in that order, ahead of the ID.
    */
   List<EncodableObjectBase> childs = new ArrayList<EncodableObjectBase>();

   public EOGenericMessage() {
      super(XML_NAME);
   }

   public EOGenericMessage(final String xmlName) {
      super(xmlName);
   }

   public EOGenericMessage(final XMLContext xmlContext) {
      super(XML_NAME, xmlContext);
   }

   public EOGenericMessage(final String xmlName, final XMLContext xmlContext) {
      super(xmlName, xmlContext);
   }

   // Decoding
   //-------------
   @Override
   protected boolean setAttributeFromXML(final String name, final String value) {
      if (name.equals(ATTR_TAG_MSG_ID)) {
         if (this.msgID == null) {
            this.msgID = value;
         }
      } else {
         // A repeated name overwrites the earlier value, unlike msgID, where the first value wins.
         this.attributes.put(name.intern(), value);
      }
      return true;
   }

   @Override
   protected boolean hasChildren() {
      // True even with an empty child list, because the ID element is written on every encode.
      return true;
   }

   protected void writeChildrenToXML(final WriteContext writeContext, final int indent) throws EXEncoderException {
      for (int i = 0; i < this.childs.size(); i++) {
         final EncodableObjectBase eo = this.childs.get(i);
         eo.writeXMLBody(writeContext, indent); // Write the object.
      }

      EOModuleAttribute em;

      String key;
      String value;

      // A missing ID is written as an empty string, so decoding this output yields "" rather than
      // null.
      em = new EOModuleAttribute(this.msgID == null ? "" : this.msgID, ATTR_TAG_MSG_ID);
      em.writeXMLBody(writeContext, indent);

      final Set<Entry<String, String>> attributeSet = this.attributes.entrySet();

      Iterator<Entry<String, String>> i = null;

      // Sorting works on a copied list, so the map itself is left unchanged.
      if (this.sortAttributes) {
         final List<Entry<String, String>> attributeList = new ArrayList<Entry<String, String>>(attributeSet);

         Collections.sort(attributeList, AttributeComparator.INSTANCE);

         i = attributeList.iterator();
      } else {
         i = attributeSet.iterator();
      }

      while (i.hasNext()) {
         final Entry<String, String> e = i.next();

         // Null keys or values are written as empty strings.
         key = e.getKey() != null ? e.getKey().toString() : "";
         value = e.getValue() != null ? e.getValue().toString() : "";

         em = new EOModuleAttribute(value, key);
         em.writeXMLBody(writeContext, indent);
      }
   }

   protected boolean addChildFromXML(final EncodableObjectBase newChild) {
      // These objects come from EOModuleFactory, registered under EOModule_XML_NAME. They are
      // unpacked into the ID or the map and are never kept as children.
      if (newChild instanceof EOModuleAttribute) {
         final EOModuleAttribute em = (EOModuleAttribute) newChild;
         //	Is it the msgID?
         if (em.getRole().equals(ATTR_TAG_MSG_ID)) {
            if (this.msgID == null) {
               this.msgID = em.getValueString();
            }
         } else {
            this.attributes.put(em.getRole().intern(), em.getValueString());
         }
      } else {
         this.childs.add(newChild);
      }
      return true;
   }

   public String getAttribute(final String name) {
      // Returns null both for a missing key and for a key mapped to null.
      if (this.attributes.containsKey(name)) {
         return this.attributes.get(name);
      } else {
         return null;
      }
   }

   public void addAttribute(final String name, final String value) {
      this.attributes.put(name.intern(), value);
   }

   public void setMsgID(final String msgID) {
      this.msgID = msgID;
   }

   public String getMsgID() {
      return this.msgID;
   }

   /**
    * Returns the live map, so changes the caller makes show up in the next encoding.
    */
   public Map<String, String> getAttributes() {
      return this.attributes;
   }

   public List<EncodableObjectBase> getChilds() {
      return this.childs;
   }

   public void setAttributes(final Map<String, String> map) {
      // Stores the given map itself, not a copy.
      this.attributes = map;
   }

   public void setChilds(final List<? extends EncodableObjectBase> list) {
      // Copies the list, so later changes to the argument do not affect this message.
      this.childs = new ArrayList<EncodableObjectBase>(list);
   }

   public void sortAttributes() {
      // One-way switch; nothing here turns sorting off again.
      this.sortAttributes = true;
   }

   public static final AbstractEncodableObjectFactory.IFactory EOModuleFactory = new AbstractEncodableObjectFactory.IFactory() {
      public EncodableObjectBase createEO(final XMLContext xmlContext) {
         return new EOModuleAttribute(xmlContext);
      }
   };
   
   public static final String EOModule_XML_NAME = "pslib.datatype.eomodule";

   /**
    * Carries one string value plus a role. As an element it has text content and no children, and
    * its role holds the attribute key, or msgID for the ID.
    */
   private static class EOModuleAttribute extends EOEncodableObjectWithRole {
      private final static String DEFAULT_ROLE = "valueString";

      public static final String XML_NAME = "pslib.datatype.eomodule";
      private String valueString;

      public EOModuleAttribute() {
         super(XML_NAME);
         setRole(DEFAULT_ROLE);
      }

      /**
       * This constructor sets no role itself, unlike the others.
       */
      public EOModuleAttribute(final XMLContext xmlContext) {
         super(XML_NAME, xmlContext);
      }

      public EOModuleAttribute(final String valueString) {
         super(XML_NAME);
         this.valueString = valueString;
         setRole(DEFAULT_ROLE);
      }

      public EOModuleAttribute(final String valueString, final String role) {
         super(XML_NAME);
         this.valueString = valueString;
         setRole(role);
      }

      public String getValueString() {
         return this.valueString;
      }

      @Override
      protected boolean hasChildren() {
         return false;
      }

      @Override
      protected boolean addChildFromXML(final EncodableObjectBase newChild) {
         return false;
      }

      @Override
      protected void writeContentToXML(final WriteContext writeContext) throws EXEncoderException {
         appendContentToXML(writeContext, this.valueString);
      }

      @Override
      protected boolean setContentFromXML(final String value) {
         // Keeps the first text content and ignores any later pieces.
         if (this.valueString == null) {
            this.valueString = value;
         }
         return true;
      }

      @Override
      protected boolean hasContent() {
         return true;
      }
   }

   @Override
   protected void appendAttributesToXML(final WriteContext writeContext) throws EXEncoderException {
   }
}
