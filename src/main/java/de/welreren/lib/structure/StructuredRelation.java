/*
 * Holds a parent/child Relation between two IStructureElements, offering typed getters for both
 * ends.
 */
package de.welreren.lib.structure;

public class StructuredRelation extends Relation {
	
	public StructuredRelation(IStructureElement child, IStructureElement parent) {
		super(child, parent);
	}
	
	public IStructureElement getStructuredChild(){
		return (IStructureElement)getChild();
	}
	public IStructureElement getStructuredParent(){
		return (IStructureElement)getParent();
	}
}
