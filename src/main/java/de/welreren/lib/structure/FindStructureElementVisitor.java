/*
 * Visitor that returns true only for an element equal, by equals, to the one it was built with.
 */
package de.welreren.lib.structure;

public class FindStructureElementVisitor implements IStructureElementVisitor {
  
  private final IStructureElement elementToFind;
  
  public FindStructureElementVisitor(IStructureElement elementToFind){
    assert(elementToFind != null) : "elementToFind is null";
    
    this.elementToFind = elementToFind;
  }
  
  public boolean visit(IStructureElement element) {
    return elementToFind.equals(element);
  }
}
