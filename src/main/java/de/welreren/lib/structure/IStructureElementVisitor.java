/*
 * Called for each element a traverser reaches; returns a match flag.
 */
package de.welreren.lib.structure;

public interface IStructureElementVisitor {
  public boolean visit(IStructureElement element);
}
