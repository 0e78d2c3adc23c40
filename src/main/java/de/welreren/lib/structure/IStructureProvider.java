/*
 * Read-only structure view over plain objects; isAncestor takes the element first and the
 * candidate ancestor second.
 */
package de.welreren.lib.structure;

import java.util.Collection;

public interface IStructureProvider {
  public int getNumberOfElements();
  public Collection getAllElements();
  public Collection getParents(Object element);
  public Collection getChildren(Object element);
  public boolean isAncestor(Object element, Object ancestorCandidate);
  public int getStructureTypeHint();
}
