/*
 * Tests StructureProxy and StructureDelegating over a small provider holding A > B > C and A > D
 * as sets of parents. The proxy wraps each provider element, answers ancestor and descendant
 * queries through its proxies, and when an element's relations are removed links its children to
 * its parents, logging created and removed relations. Putting the element back rebuilds its
 * relations from the provider and cancels the log entries. The delegating structure answers the
 * same queries with the provider's own objects.
 */
package de.welreren.lib.structure;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.welreren.lib.structure.StructureProxy.StructureElementProxy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * Structures over a hierarchy A &gt; B &gt; C and A &gt; D held by a provider: traversal, and relation changes
 * made through a proxy, which logs them.
 */
class StructureProxyTest {

	/** Keeps the parents of each element; the first argument of isAncestor is the ancestor, as the structures pass it. */
	private static final class Hierarchy implements IStructureProviderRW {
		/**
		 * Insertion order is kept, so getAllElements yields A, B, C, D in that order.
		 */
		private final Map<Object, Set<Object>> parents = new LinkedHashMap<>();

		Hierarchy() {
			for (final String element : List.of("A", "B", "C", "D")) {
				this.parents.put(element, new HashSet<>());
			}
			// Relations are built child first and parent second, so B becomes a child of A.
			createRelation(new Relation("B", "A"));
			createRelation(new Relation("C", "B"));
			createRelation(new Relation("D", "A"));
		}

		@Override
		public int getNumberOfElements() {
			return this.parents.size();
		}

		@Override
		public Collection getAllElements() {
			return this.parents.keySet();
		}

		@Override
		public Collection getParents(final Object element) {
			// A copy, so relations changed later do not alter a collection already handed out.
			return new ArrayList<>(this.parents.get(element));
		}

		@Override
		public Collection getChildren(final Object element) {
			final List<Object> children = new ArrayList<>();
			// Children are found by scanning every element's parents, since only parent links are
			// stored.
			this.parents.forEach((child, itsParents) -> {
				if (itsParents.contains(element)) {
					children.add(child);
				}
			});
			return children;
		}

		@Override
		public boolean isAncestor(final Object ancestor, final Object descendant) {
			// Climbs the parent links recursively; this ends because the hierarchy has no cycles,
			// and an element is not counted as its own ancestor here.
			for (final Object parent : this.parents.get(descendant)) {
				if (parent.equals(ancestor) || isAncestor(ancestor, parent)) {
					return true;
				}
			}
			return false;
		}

		@Override
		public int getStructureTypeHint() {
			return AbstractStructure.TYPEHINT_NONE;
		}

		@Override
		public void createRelation(final Relation relation) {
			this.parents.get(relation.getChild()).add(relation.getParent());
		}

		@Override
		public void removeRelation(final Relation relation) {
			this.parents.get(relation.getChild()).remove(relation.getParent());
		}
	}

	/**
	 * Finds the proxy wrapping an element by a linear scan and fails the test naming the element
	 * if none wraps it.
	 */
	private static StructureElementProxy proxy(final StructureProxy structure, final Object wrapped) {
		for (final Object element : structure.getAllProxyElements()) {
			if (((StructureElementProxy) element).getWrappedElement().equals(wrapped)) {
				return (StructureElementProxy) element;
			}
		}
		throw new AssertionError(wrapped);
	}

	/**
	 * Unwraps proxies into a set, so the assertions ignore order and duplicates.
	 */
	private static Set<Object> wrapped(final Collection<?> proxies) {
		final Set<Object> result = new HashSet<>();
		for (final Object element : proxies) {
			result.add(((StructureElementProxy) element).getWrappedElement());
		}
		return result;
	}

	@Test
	void proxyFindsAncestorsAndDescendantsAndLogsChanges() {
		final StructureProxy structure = new StructureProxy(new Hierarchy());
		final StructureElementProxy a = proxy(structure, "A");
		final StructureElementProxy c = proxy(structure, "C");
		// The result includes the starting element itself: ancestors of C are C, B and A, and
		// descendants of A are all four.
		assertEquals(Set.of("C", "B", "A"), wrapped(structure.getAllAncestors(List.of(c))));
		assertEquals(Set.of("A", "B", "C", "D"), wrapped(structure.getAllDescendants(List.of(a))));
		assertTrue(structure.isAncestorInStructure(a, c));
		assertFalse(structure.isAncestorInStructure(c, a));

		// taking B out links C to A directly
		structure.removeProxiedElementRelations("B");
		assertEquals(Set.of("C", "A"), wrapped(structure.getAllAncestors(List.of(c))));
		// Relations compare by value, so the logs can be checked against newly built Relation
		// objects.
		assertEquals(Set.of(new Relation("C", "A")), structure.getCreatedRelations());
		assertEquals(Set.of(new Relation("B", "A"), new Relation("C", "B")), structure.getRemovedRelations());

		// putting B back finds its place from the provider, and the log cancels out
		structure.createProxiedElementsRelations(List.of("B"));
		assertEquals(Set.of("C", "B", "A"), wrapped(structure.getAllAncestors(List.of(c))));
		// The relations removed and created by the earlier step are undone, so both logs end empty
		// instead of recording the reverse changes.
		assertEquals(Set.of(), structure.getCreatedRelations());
		assertEquals(Set.of(), structure.getRemovedRelations());
	}

	@Test
	void delegatingStructureWorksOnTheProvidersObjects() {
		final StructureDelegating structure = new StructureDelegating(new Hierarchy());
		// The starting element is included here as well: descendants of B are B and C, ancestors
		// of D are D and A.
		assertEquals(Set.of("B", "C"), new HashSet<>(structure.getAllDelegatedDescendants(List.of("B"))));
		assertEquals(Set.of("D", "A"), new HashSet<>(structure.getAllDelegatedAncestors(List.of("D"))));
	}
}
