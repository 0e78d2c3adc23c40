/*
 * Reverse direction: children are precessors and parents successors, so walks start at elements
 * without children and move upward.
 */
package de.welreren.lib.structure;

import java.util.Collection;

public class RelativeDescendantsAreLower implements IRelative {
  
  static public final IRelative RELATIVE_INSTANCE = new RelativeDescendantsAreLower();
  
  public Collection getPrecessors(IStructureElement element) {
    return element.getChildren();
  }

  public Collection getSuccessors(IStructureElement element) {
    return element.getParents();
  }

}
