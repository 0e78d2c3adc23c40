/*
 * Keeps elements linked by parent and child relations so that each element hangs directly below
 * its nearest ancestors and above its nearest descendants, and drops a direct link when a longer
 * path now covers it. Subclasses supply the elements, the placement test isAncestor and the raw
 * link operations; this class decides which links to make or remove. Inserting an element searches
 * down from the roots for its nearest ancestors and up from the leaves for its nearest
 * descendants, links it there, then prunes the links it bridges. Removing an element joins its
 * parents straight to its children. Traversers walk the existing links for ancestry checks and for
 * ancestor or descendant sets.
 */
package de.welreren.lib.structure;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public abstract class AbstractStructure {
  /**
   * The type hint TYPEHINT_NONE indicates that no assumptions about the
   * underlying graph should be made.
   */
  public static final int TYPEHINT_NONE = 1;

  /**
   * The type hint TYPEHINT_NEARLY_TREE_WITH_ANCESTOR_ROOT indicates that the underlying
   * graph is close to a tree (each element has at most one parent, but several
   * children) with a single root element (top-level element). This base class
   * will use an optimized algorithm for searching an ancestor
   */
  public static final int TYPEHINT_NEARLY_TREE_WITH_ANCESTOR_ROOT = 2;

  /**
   * The type hint TYPEHINT_NEARLY_TREE_WITH_DESCENDANT_ROOT indicates that the underlying
   * graph is close to a tree (each element has at most one child, but several
   * parents) with a single root element (top-level element). This base class
   * will use an optimized algorithm for searching an descendant
   */
  public static final int TYPEHINT_NEARLY_TREE_WITH_DESCENDANT_ROOT = 3;

  /**
   * The type hint TYPEHINT_TYPICALLY_MORE_PARENTS_THAN_CHILDREN indicates that
   * the underlying graph has typically more parents than children. This base
   * class will use an optimized algorithm for searching an descendant
   */
  public static final int TYPEHINT_TYPICALLY_MORE_PARENTS_THAN_CHILDREN = 4;

  /**
   * The type hint TYPEHINT_TYPICALLY_MORE_CHILDREN_THAN_PARENTS indicates that
   * the underlying graph has typically more children than parents. This base
   * class will use an optimized algorithm for searching an ancestor
   */
  public static final int TYPEHINT_TYPICALLY_MORE_CHILDREN_THAN_PARENTS = 5;

  /**
   * Re-places the given elements: their links are removed first, so the rest of the structure no
   * longer runs through them, then each is inserted again among the other elements, one after
   * another. Example: with A above B above C, updating B first bridges C to A, then reinserts B
   * between them if isAncestor still says so.
   */
  public void updateElementsRelations(Collection elementsToUpdate) {
    assert (elementsToUpdate != null) : "elementsToCreate is null";

    Collection elementsNotToUpdate = getInverseElements(elementsToUpdate);

    removeElementsRelations(elementsToUpdate);
    createElementsRelations(elementsNotToUpdate, elementsToUpdate);
  }

  /**
   * Elements are detached in turn, so later ones see the bridges made for earlier ones.
   */
  public void removeElementsRelations(Collection elementsToRemove) {
    assert (elementsToRemove != null) : "elementsToRemove is null";

    Iterator i = elementsToRemove.iterator();
    while (i.hasNext()) {
      IStructureElement elementToRemove = (IStructureElement) i.next();

      removeElementRelations(elementToRemove);
    }
  }

  /**
   * Removes every link of the element and joins each of its parents to each of its children.
   * Example: parents P1 and P2 with children C1 and C2 give four candidate links, C1-P1, C1-P2,
   * C2-P1 and C2-P2.
   */
  public void removeElementRelations(IStructureElement elementToRemove) {
    assert (elementToRemove != null) : "elementToRemove is null";

    // Candidates are gathered before any removal, while the element's parent and child collections
    // still hold the links.
    Collection relationsToCreate = new ArrayList();
    Collection relationsToRemove = new ArrayList();

    for (Iterator parentIterator = elementToRemove.getParents().iterator(); parentIterator.hasNext();) {
      IStructureElement parent = (IStructureElement) parentIterator.next();

      for (Iterator childIterator = elementToRemove.getChildren().iterator(); childIterator.hasNext();) {
        IStructureElement child = (IStructureElement) childIterator.next();

        // Relations are built as (child, parent) throughout this class.
        StructuredRelation relationToCreate = new StructuredRelation(child, parent);

        relationsToCreate.add(relationToCreate);
      }
    }

    for (Iterator parentIterator = elementToRemove.getParents().iterator(); parentIterator.hasNext();) {
      IStructureElement parent = (IStructureElement) parentIterator.next();

      StructuredRelation relationToRemove = new StructuredRelation(elementToRemove, parent);

      relationsToRemove.add(relationToRemove);
    }

    for (Iterator childIterator = elementToRemove.getChildren().iterator(); childIterator.hasNext();) {
      IStructureElement child = (IStructureElement) childIterator.next();

      StructuredRelation relationToRemove = new StructuredRelation(child, elementToRemove);

      relationsToRemove.add(relationToRemove);
    }

    // The old links go first, so the ancestor test below only sees paths that avoid the removed
    // element.
    removeRelations(relationsToRemove);

    // A bridge is dropped when its parent already reaches the child another way. Example: with A
    // above X above C and also A above B above C, removing X creates no direct C-A link.
    for (Iterator i = relationsToCreate.iterator(); i.hasNext();) {
      StructuredRelation relationToCreate = (StructuredRelation) i.next();

      if (isAncestorInStructure(relationToCreate.getStructuredParent(), relationToCreate.getStructuredChild())) {
        i.remove();
      }
    }
    createRelations(relationsToCreate);
  }

  /**
   * Inserts the given elements one by one, each placed against every other element of the
   * structure and against the given ones inserted before it.
   */
  public void createElementsRelations(Collection elementsToCreate) {
    assert (elementsToCreate != null) : "elementsToCreate is null";

    Collection allElements = getInverseElements(elementsToCreate);

    createElementsRelations(allElements, elementsToCreate);
  }

  /**
   * allElements grows as elements are placed, so a later element can link to an earlier one; it
   * must be mutable, which the list from getInverseElements is.
   */
  private void createElementsRelations(Collection allElements, Collection elementsToCreate) {
    for (Iterator i = elementsToCreate.iterator(); i.hasNext();) {
      IStructureElement element = (IStructureElement) i.next();
      createElementRelations(allElements, element);
      allElements.add(element);
    }
  }

  /**
   * Places one element: clears its links, finds its nearest ancestors and nearest descendants
   * among allElements by isAncestor, links it to them, then removes links from its new children to
   * its new parents that now pass through it.
   */
  private void createElementRelations(Collection allElements, IStructureElement elementToCreate) {
    Collection relationsToCreate = new ArrayList();
    Collection relationsToRemove = new ArrayList();

    // The iterator is fetched anew after each removal, so the loop ends only when removeRelation
    // takes the parent out of getParents(); this also avoids iterating a collection that has
    // changed.
    for (Iterator i = elementToCreate.getParents().iterator(); i.hasNext(); i = elementToCreate.getParents().iterator()) {
      IStructureElement parent = (IStructureElement) i.next();

      removeRelation(new StructuredRelation(elementToCreate, parent));
    }

    // Same for children: removeRelation must drop the child from getChildren(), or this loop never
    // ends.
    for (Iterator i = elementToCreate.getChildren().iterator(); i.hasNext(); i = elementToCreate.getChildren().iterator()) {
      IStructureElement child = (IStructureElement) i.next();

      removeRelation(new StructuredRelation(child, elementToCreate));
    }

    IRelativeComperator ancestorsAreLowerComperator = new AncestorsAreLowerComperator();
    IRelativeComperator descendantsAreLowerComperator = new DescendantsAreLowerComperator();

    // parents are ancestors none of whose children is also an ancestor; children are descendants
    // none of whose parents is also a descendant.
    Collection parents = getPrecessors(allElements, elementToCreate, ancestorsAreLowerComperator);
    Collection children = getPrecessors(allElements, elementToCreate, descendantsAreLowerComperator);

    for (Iterator i = parents.iterator(); i.hasNext();) {
      IStructureElement parent = (IStructureElement) i.next();

      StructuredRelation relationToCreate = new StructuredRelation(elementToCreate, parent);

      relationsToCreate.add(relationToCreate);
    }

    for (Iterator i = children.iterator(); i.hasNext();) {
      IStructureElement child = (IStructureElement) i.next();

      StructuredRelation relationToCreate = new StructuredRelation(child, elementToCreate);

      relationsToCreate.add(relationToCreate);
    }

    // New links are made before pruning, so the element's parent and child collections already
    // hold them below.
    createRelations(relationsToCreate);

    Collection parentCollection = elementToCreate.getParents();
    // Copied into a hash set for quick lookups while every parent of every child is checked.
    Set parentSet = new HashSet(parentCollection.size());
    for (Iterator i = parentCollection.iterator(); i.hasNext();) {
      IStructureElement parent = (IStructureElement) i.next();
      parentSet.add(parent);
    }

    for (Iterator childIterator = elementToCreate.getChildren().iterator(); childIterator.hasNext();) {
      IStructureElement child = (IStructureElement) childIterator.next();

      for (Iterator parentIterator = child.getParents().iterator(); parentIterator.hasNext();) {
        IStructureElement parent = (IStructureElement) parentIterator.next();

        // A child that shares a parent with the new element now reaches it through the element.
        // Example: C directly under A; inserting B with A above B above C removes the direct C-A
        // link.
        if (parentSet.contains(parent)) {
          StructuredRelation relationToRemove = new StructuredRelation(child, parent);

          relationsToRemove.add(relationToRemove);
        }
      }
    }

    // Removal waits until the scan ends, so no parent collection changes while it is being
    // iterated.
    removeRelations(relationsToRemove);
  }

  /**
   * Returns every structure element not in the argument, in getAllElements order, as a new mutable
   * list. The argument should hold distinct elements of this structure; if it has more entries
   * than the structure, the capacity is negative and the ArrayList constructor throws
   * IllegalArgumentException.
   */
  private Collection getInverseElements(Collection elementsToUpdate) {
    Collection allElements = getAllElements();
    int numberOfAllElements = allElements.size();
    int numberOfElementsToUpdate = elementsToUpdate.size();
    int numberOfElementsNotToUpdate = numberOfAllElements - numberOfElementsToUpdate;

    // A hash set makes each membership check constant time instead of a scan of the argument.
    Set setOfElementsToUpdate = new HashSet(numberOfElementsToUpdate);
    setOfElementsToUpdate.addAll(elementsToUpdate);

    Collection elementsNotToUpdate = new ArrayList(numberOfElementsNotToUpdate);
    for (Iterator i = allElements.iterator(); i.hasNext();) {
      IStructureElement element = (IStructureElement) i.next();

      if (!setOfElementsToUpdate.contains(element)) {
        elementsNotToUpdate.add(element);
      }
    }

    return elementsNotToUpdate;
  }

  /**
   * Tests ancestry by walking the existing links, unlike the abstract isAncestor, which only
   * guides placement. For TYPEHINT_NEARLY_TREE_WITH_DESCENDANT_ROOT and
   * TYPEHINT_TYPICALLY_MORE_PARENTS_THAN_CHILDREN the walk goes down from the ancestor; every
   * other hint, unknown values included, walks up from the descendant. Either way it looks for the
   * other element by equals.
   */
  public boolean isAncestorInStructure(IStructureElement ancestorElement, IStructureElement descendantElement) {
    boolean startWithAncestors = false;

    switch (getStructureTypeHint()) {
    case TYPEHINT_NEARLY_TREE_WITH_DESCENDANT_ROOT:
    case TYPEHINT_TYPICALLY_MORE_PARENTS_THAN_CHILDREN:{
      startWithAncestors = true;
      break;
    }
    default:
      break;
    }

    IStructureElement startElement;
    StructureTraverserAllLowerElements traverser;

    if (startWithAncestors) {
      startElement = ancestorElement;
      IStructureElementVisitor visitor = new FindStructureElementVisitor(descendantElement);
      traverser = new StructureTraverserAllDescendants(this, visitor);
    } else {
      startElement = descendantElement;
      IStructureElementVisitor visitor = new FindStructureElementVisitor(ancestorElement);
      traverser = new StructureTraverserAllAncestors(this, visitor);
    }

    // No visited set is kept, so an element reachable by several paths may be visited more than
    // once.
    return traverser.traverse(Collections.singleton(startElement), AbstractStructureTraverserCheckVisitedElements.MODE_DONT_PREVENT_MULTIPLE_VISITS);
  }

  /**
   * Setup for finding nearest ancestors: precessors are parents, successors are children, and an
   * element is lower when it is an ancestor of the one being placed.
   */
  private class AncestorsAreLowerComperator extends RelativeAncestorsAreLower implements IRelativeComperator {
    public boolean isLower(IStructureElement lowerElement, IStructureElement higherElement) {
      return isAncestor(lowerElement, higherElement);
    }
  }

  /**
   * Mirror setup for nearest descendants: precessors are children, successors are parents, and an
   * element is lower when it is a descendant of the one being placed.
   */
  private class DescendantsAreLowerComperator extends RelativeDescendantsAreLower implements IRelativeComperator {
    public boolean isLower(IStructureElement lowerElement, IStructureElement higherElement) {
      return isAncestor(higherElement, lowerElement);
    }
  }

  /**
   * Adds the lower-than test to a walk direction, so getPrecessors serves both directions.
   */
  private interface IRelativeComperator extends IRelative {
    public boolean isLower(IStructureElement lowerElement, IStructureElement higherElement);
  }

  /**
   * Returns the elements of allElements that are lower than element while none of their successors
   * is. It starts from elements without precessors and follows successors only while they stay
   * lower; each isLower result is cached in surelyLower or surelyNotLower. Example with ancestors
   * lower: roots R and S, R above A above element, S unrelated; R is lower and S is not; R's child
   * A is lower, so R is dropped; A has no lower child, so A is returned.
   */
  private Collection getPrecessors(Collection allElements, IStructureElement element, IRelativeComperator comperator) {
    final int sizeHint = allElements.size();

    Collection surelyNotLower = new HashSet(sizeHint);
    Collection surelyLower = new HashSet(sizeHint);

    Collection possiblePrecessors = new HashSet();

    for (Iterator i = allElements.iterator(); i.hasNext();) {
      IStructureElement currentElement = (IStructureElement) i.next();

      // Only elements without precessors seed the search: roots when looking for ancestors, leaves
      // when looking for descendants.
      if (comperator.getPrecessors(currentElement).isEmpty()) {
        if (comperator.isLower(currentElement, element)) {
          surelyLower.add(currentElement);
          possiblePrecessors.add(currentElement);
        } else {
          surelyNotLower.add(currentElement);
        }
      }
    }

    Collection precessors = new ArrayList();

    for (Iterator getter = possiblePrecessors.iterator(); getter.hasNext();) {
      IStructureElement possiblePrecessor = (IStructureElement) getter.next();

      // Taken out before its successors are examined, because the set may grow during this round.
      getter.remove();

      boolean atLeastOneSuccessorIsLower = false;

      for (Iterator i = comperator.getSuccessors(possiblePrecessor).iterator(); i.hasNext();) {
        IStructureElement currentSuccessor = (IStructureElement) i.next();

        if (surelyNotLower.contains(currentSuccessor)) {
          continue;
        }
        if (surelyLower.contains(currentSuccessor)) {
          atLeastOneSuccessorIsLower = true;
          continue;
        }

        if (comperator.isLower(currentSuccessor, element)) {
          surelyLower.add(currentSuccessor);

          possiblePrecessors.add(currentSuccessor);

          atLeastOneSuccessorIsLower = true;
        } else {
          surelyNotLower.add(currentSuccessor);
        }
      }

      // Only an element with no lower successor is nearest to element.
      if (!atLeastOneSuccessorIsLower) {
        precessors.add(possiblePrecessor);
      }

      // A fresh iterator each round, since adding to the set invalidates the old one; the loop
      // ends when the set is empty.
      getter = possiblePrecessors.iterator();
    }

    return precessors;
  }

  private void createRelations(Collection relations) {
    for (Iterator i = relations.iterator(); i.hasNext();) {
      StructuredRelation relation = (StructuredRelation) i.next();

      createRelation(relation);
    }
  }

  private void removeRelations(Collection relations) {
    for (Iterator i = relations.iterator(); i.hasNext();) {
      StructuredRelation relation = (StructuredRelation) i.next();

      removeRelation(relation);
    }
  }

  /**
   * Collects every ancestor of the start elements into a set sized for the whole structure;
   * NOPVisitor matches nothing, so it only serves to drive the walk.
   */
  public Collection getAllAncestors(Collection startElements) {
    assert startElements != null : "startElements is null";

    Set allAncestors = new HashSet(getNumberOfElements());

    StructureTraverserAllAncestors traverser = new StructureTraverserAllAncestors(this, NOPVisitor.INSTANCE);
    traverser.traverse(startElements, allAncestors);

    return allAncestors;
  }

  /**
   * Same as getAllAncestors, walking down to descendants instead.
   */
  public Collection getAllDescendants(Collection startElements) {
    assert startElements != null : "startElements is null";

    Set allDescendants = new HashSet(getNumberOfElements());

    StructureTraverserAllDescendants traverser = new StructureTraverserAllDescendants(this, NOPVisitor.INSTANCE);
    traverser.traverse(startElements, allDescendants);

    return allDescendants;
  }

  /**
   * Every element of the structure; supplies insertion candidates and the complements built by
   * getInverseElements.
   */
  protected abstract Collection getAllElements();

  protected abstract int getNumberOfElements();

  /**
   * Must make the link visible at both ends, because createElementRelations reads the new parent
   * and child collections right after this call.
   */
  protected abstract void createRelation(StructuredRelation relation);

  /**
   * Must remove the link from both ends' collections; the clearing loops in createElementRelations
   * re-read them and would not end otherwise.
   */
  protected abstract void removeRelation(StructuredRelation relation);

  /**
   * The placement rule: decides where an inserted element goes, independent of the links already
   * present.
   */
  protected abstract boolean isAncestor(IStructureElement ancestor, IStructureElement descendant);

  /**
   * One of the TYPEHINT_ values; isAncestorInStructure uses it to choose the walk direction.
   */
  protected abstract int getStructureTypeHint();
}
