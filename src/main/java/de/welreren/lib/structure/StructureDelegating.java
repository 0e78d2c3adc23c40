/*
 * Presents another structure's elements as IStructureElements by wrapping each provider object in
 * a StructureElementDelegate created on demand. Nothing is cached: every call that returns
 * elements wraps the provider's current objects anew, so parents and children always come from the
 * provider. Relation changes and ancestry checks unwrap the delegates and go straight to the
 * provider. The public ancestor and descendant methods take and return plain provider objects,
 * converting to wrappers before the inherited traversal and back afterwards.
 */
package de.welreren.lib.structure;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/*
 * A StructureDelegating provides the opportunity to traverse the relations represented
 * by another structure. The StructureDelegatings implementation of getParents() and
 * getChildren() uses the data provided by the original structure. All changes are delegated
 * to the original structure.
 */
public class StructureDelegating extends AbstractStructure {

	/**
	 * The read-write provider that holds the real relations. Every query and change in this class
	 * ends up here.
	 */
	private final IStructureProviderRW structureProvider;

	public StructureDelegating(IStructureProviderRW structureProvider) {
		this.structureProvider = structureProvider;
	}

	/**
	 * Wraps the start objects, runs the inherited ancestor search on the wrappers, then unwraps
	 * the result, so callers never see StructureElementDelegate.
	 */
	public Collection getAllDelegatedAncestors(Collection startElements) {
		Collection delegatingStartElements = getDelegatingElements(startElements);
		return getDelegatedElements(getAllAncestors(delegatingStartElements));
	}

	public Collection getAllDelegatedDescendants(Collection startElements) {
		Collection delegatingStartElements = getDelegatingElements(startElements);
		return getDelegatedElements(getAllDescendants(delegatingStartElements));
	}

	/**
	 * Makes a new wrapper for each object on every call. The inner class defines equality by the
	 * wrapped object, so wrappers made at different times for the same object compare and hash
	 * equal.
	 */
	private Collection getDelegatingElements(Collection delegatedElements) {
		Collection delegatingElements = new ArrayList(delegatedElements.size());
		for (Iterator iterator = delegatedElements.iterator(); iterator.hasNext();) {
			Object delegated = iterator.next();
			delegatingElements.add(new StructureElementDelegate(delegated));
		}
		return delegatingElements;
	}

	/**
	 * Casts every element, so the collection must hold only wrappers made by this class; any other
	 * element raises ClassCastException.
	 */
	private Collection getDelegatedElements(Collection delegatingElements) {
		Collection delegatedElements = new ArrayList(delegatingElements.size());
		for (Iterator iterator = delegatingElements.iterator(); iterator.hasNext();) {
			StructureElementDelegate delegate = (StructureElementDelegate) iterator.next();
			delegatedElements.add(delegate.getDelegated());
		}
		return delegatedElements;
	}

	protected Collection getAllElements() {
		Collection allDelegatedElements = structureProvider.getAllElements();
		return getDelegatingElements(allDelegatedElements);
	}

	/**
	 * Taken from the provider directly, with no wrapping.
	 */
	protected int getNumberOfElements() {
		return structureProvider.getNumberOfElements();
	}

	/**
	 * Unwraps both ends and passes a plain Relation, child first, to the provider. This class
	 * records no change of its own.
	 */
	protected void createRelation(StructuredRelation relation) {
		StructureElementDelegate childDelegate = (StructureElementDelegate) relation.getStructuredChild();
		StructureElementDelegate parentDelegate = (StructureElementDelegate) relation.getStructuredParent();
		Relation delegatedRelation = new Relation(childDelegate.getDelegated(), parentDelegate.getDelegated());
		structureProvider.createRelation(delegatedRelation);
	}

	protected void removeRelation(StructuredRelation relation) {
		StructureElementDelegate childDelegate = (StructureElementDelegate) relation.getStructuredChild();
		StructureElementDelegate parentDelegate = (StructureElementDelegate) relation.getStructuredParent();
		Relation delegatedRelation = new Relation(childDelegate.getDelegated(), parentDelegate.getDelegated());
		structureProvider.removeRelation(delegatedRelation);
	}

	/**
	 * Asks the provider about the unwrapped objects rather than walking the wrappers.
	 */
	protected boolean isAncestor(IStructureElement ancestor, IStructureElement descendant) {
		StructureElementDelegate ancestorDelegate = (StructureElementDelegate) ancestor;
		StructureElementDelegate descendantDelegate = (StructureElementDelegate) descendant;
		return structureProvider.isAncestor(ancestorDelegate.getDelegated(), descendantDelegate.getDelegated());
	}

	protected int getStructureTypeHint() {
		return structureProvider.getStructureTypeHint();
	}

	/**
	 * Non-static so that it can reach the outer structureProvider and getDelegatingElements. The
	 * only state it holds is the wrapped object.
	 */
	private class StructureElementDelegate implements IStructureElement {
		private final Object delegated;

		public StructureElementDelegate(Object delegated) {
			this.delegated = delegated;
		}

		public Object getDelegated() {
			return delegated;
		}

		/**
		 * Queries the provider on each call and returns fresh wrappers, so later changes made
		 * through the provider show up immediately.
		 */
		public Collection getParents() {
			return getDelegatingElements(structureProvider.getParents(delegated));
		}

		public Collection getChildren() {
			return getDelegatingElements(structureProvider.getChildren(delegated));
		}

		/**
		 * Two wrappers are equal when their wrapped objects are equal, whichever wrapper instance
		 * holds them.
		 */
		public boolean equals(Object obj) {
			if (obj == null) {
				return false;
			}
			else if (obj == this) {
				return true;
			}
			else if (obj instanceof StructureElementDelegate) {
				StructureElementDelegate delegate = (StructureElementDelegate) obj;
				return delegated.equals(delegate.getDelegated());
			}
			else {
				return false;
			}
		}

		/**
		 * Kept consistent with equals by hashing the wrapped object.
		 */
		public int hashCode() {
			return delegated.hashCode();
		}

		public String toString() {
			return "StructureElementDelegate to " + delegated.toString();
		}
	}
}
