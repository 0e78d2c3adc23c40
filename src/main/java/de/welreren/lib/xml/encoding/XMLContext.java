package de.welreren.lib.xml.encoding;

/**
 * This class describes the context of an XML entity.
 * The class stores the identifier of a namespace and the parent encodable object.
 */
public class XMLContext {
   
   /**
    * Both fields may be null. EOOfUnknownType.convert builds a context with both null.
    */
   private final String nameSpace;
	private final EncodableObjectBase parent;

	
   public XMLContext(final String nameSpace, final EncodableObjectBase parent) {
   	this.nameSpace = nameSpace;
   	this.parent = parent;
   }   
   
   /**
    * Returns the identifier of the namespace or null if there is no namespace.
    */
   public String getNameSpace() {
   	return this.nameSpace;
   }
   
   /**
    * Returns the parent encodable object or null if there is no parent.
    */
   public EncodableObjectBase getParent() {
   	return this.parent;
   }
}
