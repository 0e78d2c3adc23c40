/*
 * Walks from an element toward its children, with parents as precessors; AbstractStructure seeds
 * such walks at elements that have no parents.
 */
package de.welreren.lib.structure;

import java.util.Collection;

public class RelativeAncestorsAreLower implements IRelative {
  
  public static final IRelative RELATIVE_INSTANCE = new RelativeAncestorsAreLower();
  
  public Collection getPrecessors(IStructureElement element) {
    return element.getParents();
  }

  public Collection getSuccessors(IStructureElement element) {
    return element.getChildren();
  }

}
