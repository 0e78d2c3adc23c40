/*
 * Base for walks over an AbstractStructure: holds the structure and a visitor, forwards each
 * element to the visitor, and gives subclasses the structure's protected element list and type
 * hint.
 */
package de.welreren.lib.structure;

import java.util.Collection;

public abstract class AbstractStructureTraverser {
	
  private final IStructureElementVisitor visitor;
  private final AbstractStructure structure;
	
  public AbstractStructureTraverser(AbstractStructure structure, IStructureElementVisitor visitor){
    assert(structure != null) : "strucutre is null";
    assert(visitor != null) : "visitor is null";
	  
    this.structure = structure;
    this.visitor = visitor;
  }
	
  protected boolean visit(IStructureElement element){
    return visitor.visit(element);
  }
  
  protected Collection getAllElements(){
    return structure.getAllElements();
  }
  
  protected int getStructureTypeHint(){
    return structure.getStructureTypeHint();
  }
}
