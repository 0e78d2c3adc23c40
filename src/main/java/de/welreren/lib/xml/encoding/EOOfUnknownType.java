/*
 * Keeps an element whose tag no factory recognized, with every XML attribute and child exactly as
 * decoded, so it can be written back or converted later. Attributes are written back in HashMap
 * order, and children in decode order. convert hands the collected data over to an object built by
 * another factory.
 */
package de.welreren.lib.xml.encoding;

import com.velrevia.lib.codec.EXDecoderException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class EOOfUnknownType extends EOEncodableObject {
	
	private final Map<String, String> attributes = new HashMap<>();
	private final List<EncodableObjectBase> children = new ArrayList<>();

	public EOOfUnknownType(final String originalXMLName) {
		super(originalXMLName);
	}

	// Encoding
	//-------------
	protected void appendAttributesToXML(final WriteContext writeContext) throws EXEncoderException {
		for(final Entry<String, String> entry : this.attributes.entrySet()) {
			appendAttrToXML(writeContext, entry.getKey(), entry.getValue());
		}
	}

	// Decoding
	//-------------
   protected boolean setAttributeFromXML(final String name, final String value) {
      // A repeated attribute name keeps the last value.
      this.attributes.put(name, value);
      return true;
   }

	//-------------
	// CHILDS
	//-------------
   protected boolean hasChildren() {
      // False for an element with no children, so nothing is written for them.
      return !this.children.isEmpty();
   }

   protected void writeChildrenToXML(final WriteContext writeContext, final int indent) throws EXEncoderException {
      for(final EncodableObjectBase child : this.children) {
         child.writeXMLBody(writeContext, indent);
      }
   }

   protected boolean addChildFromXML(final EncodableObjectBase newChild) {
      this.children.add(newChild);
      return true;
   }
   
   public Map<String, String> getAttributes() {
   	return this.attributes;
   }
   
   public List<EncodableObjectBase> getChildren() {
   	return this.children;
   }

	/**
	 * Converts this object to the encodable object type the given factory creates for its tag.
	 * Returns itself if the factory fails, and null if the factory creates no object.
	 */
	public EncodableObjectBase convert(IEncodableObjectFactory factory) {
		// The new object is built with no namespace and no parent in its context.
		XMLContext dummyXMLContext = new XMLContext(null, null);
		EncodableObjectBase encodableObjectBase;
		try {
			encodableObjectBase = factory.createEncodableObject(getTag(), dummyXMLContext);
			if(encodableObjectBase != null) {
				// copy of attributes
				for(final Entry<String, String> entry : this.attributes.entrySet())
					encodableObjectBase.setAttribute(entry.getKey(), entry.getValue());
				// children are handed over as they are
				for(final EncodableObjectBase child : getChildren())
					encodableObjectBase.addChild(child);
				// Children are passed over, not copied, so this object and the result then hold
				// the same child instances.
				return encodableObjectBase;
			}
		} catch (EXDecoderException e) {
			// No problem, just return unknown
	      encodableObjectBase = this;
		}
		// Null here means the factory made no object; after the catch it is this object.
		return encodableObjectBase;
	}


}
