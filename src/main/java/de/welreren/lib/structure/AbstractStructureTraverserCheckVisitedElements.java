/*
 * Adds optional repeat protection to traversers: a visited set exists only in
 * MODE_DONT_MULTIPLE_VISITS, and isToVisit both tests and records an element, so a second call for
 * the same element returns false.
 */
package de.welreren.lib.structure;

import java.util.HashSet;
import java.util.Set;

public class AbstractStructureTraverserCheckVisitedElements extends AbstractStructureTraverser {

  public static boolean MODE_DONT_PREVENT_MULTIPLE_VISITS = false;
  public static boolean MODE_DONT_MULTIPLE_VISITS = true;

  public AbstractStructureTraverserCheckVisitedElements(AbstractStructure structure, IStructureElementVisitor visitor) {
    super(structure, visitor);
  }
  
  protected Set initializeVisitedElements(boolean mode){
    Set visitedElements = null;
    if(mode == MODE_DONT_MULTIPLE_VISITS){
      visitedElements = new HashSet(getAllElements().size());
    }
    return visitedElements;
  }
  
  /**
   * A null set means no tracking: every element is to be visited, however often it is reached.
   */
  protected boolean isToVisit(IStructureElement element, Set visitedElements){
    assert(element != null) : "element is null";

    boolean isToVisit;
    if(visitedElements == null){
      isToVisit = true;
    }else{
      isToVisit = !visitedElements.contains(element);
    }
    
    if(isToVisit && visitedElements != null){
      visitedElements.add(element);
    }
    
    return isToVisit;
  }

}
