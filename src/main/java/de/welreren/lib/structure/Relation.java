package de.welreren.lib.structure;

import java.util.Objects;

/**
 * A parent-child relation between two structure elements. Two relations are equal if they have
 * equal children and equal parents.
 */
public class Relation {
	private final Object child;
	private final Object parent;

	public Relation(final Object child, final Object parent) {
		this.child = child;
		this.parent = parent;
	}

	public Object getChild() {
		return this.child;
	}

	public Object getParent() {
		return this.parent;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof Relation)) {
			return false;
		}
		final Relation other = (Relation) obj;
		return Objects.equals(this.child, other.child) && Objects.equals(this.parent, other.parent);
	}

	@Override
	public int hashCode() {
		return Objects.hash(this.child, this.parent);
	}
}
