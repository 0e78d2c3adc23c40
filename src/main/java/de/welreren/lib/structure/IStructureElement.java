/*
 * A node that exposes its direct parents and direct children.
 */
package de.welreren.lib.structure;

import java.util.Collection;

public interface IStructureElement {
  public Collection getParents();
  public Collection getChildren();
}
