/*
 * Records relation changes as two net sets: a creation cancels an earlier logged removal of an
 * equal relation, and a removal cancels an earlier logged creation.
 */
package de.welreren.lib.structure;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/*
 * A StructureLogging logs all changes made to its relations.
 */
public abstract class StructureLogging extends AbstractStructure {

	private final Set removedRelations = new HashSet();
	private final Set createdRelations = new HashSet();

	/**
	 * Example: if R is removed and then created, R leaves the removed set and never enters the
	 * created set. Matching depends on Relation's equals and hashCode.
	 */
	public void logRelationCreation(Relation createdRelation) {
		if (!removedRelations.remove(createdRelation)) {
			createdRelations.add(createdRelation);
		}
	}

	public void logRelationRemoval(Relation removedRelation) {
		if (!createdRelations.remove(removedRelation)) {
			removedRelations.add(removedRelation);
		}
	}

	/**
	 * Returns the internal set itself, so later logging changes what the caller holds.
	 */
	public Collection getCreatedRelations() {
		return createdRelations;
	}

	public Collection getRemovedRelations() {
		return removedRelations;
	}
}
