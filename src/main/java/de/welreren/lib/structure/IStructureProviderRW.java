/*
 * Structure view that can also add and remove single relations.
 */
package de.welreren.lib.structure;

public interface IStructureProviderRW extends IStructureProvider{
  public void createRelation(Relation relation);
  public void removeRelation(Relation relation);
}
