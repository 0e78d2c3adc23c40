/*
 * Records one change to a structure: the relation concerned and whether it was created or removed.
 * The asserts reject a null relation or any other type value only when assertions are enabled.
 */
package de.welreren.lib.structure;

public class RelationModification {
  public static final int TYPE_CREATED = 1;
  public static final int TYPE_REMOVED = 2;
  
  private final Relation relation;
  private final int type;
  
  public RelationModification(Relation relation, int type){
    assert(relation != null) : "relation is null";
    assert(type == TYPE_CREATED || type == TYPE_REMOVED) : "unknown type";

    this.relation = relation;
    this.type = type;
  }

  public Relation getRelation() {
    return relation;
  }

  public int getType() {
    return type;
  }
}
