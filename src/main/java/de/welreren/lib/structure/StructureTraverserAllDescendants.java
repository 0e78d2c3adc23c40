package de.welreren.lib.structure;

import java.util.Collection;
import java.util.Set;

/**
 * A StructureTraverserAllDescendants traverses a hierarchy of IStructureElements 
 * starting with some IStructureElements and handling each IStructureElement and 
 * their descendants only once. 
 * On traversal each given IStructureElements is visited, then its 
 * children are visted. After each visit the supplied IStructureElementVisitor is called.
 * If the IStructureElementVisitor's visit() method returns true the traversal is canceled.
 */
public class StructureTraverserAllDescendants extends StructureTraverserAllLowerElements {
	
	public StructureTraverserAllDescendants(AbstractStructure structure, IStructureElementVisitor visitor) {
		super(structure, visitor, RelativeDescendantsAreLower.RELATIVE_INSTANCE);
	}

	/**
	 * Skipping the visited check is honoured only for TYPEHINT_NEARLY_TREE_WITH_DESCENDANT_ROOT.
	 * Any other hint forces MODE_DONT_MULTIPLE_VISITS, so a descendant reachable by several paths
	 * is visited once.
	 */
	public boolean traverse(Collection startElements, boolean mode) {		
		if (mode == AbstractStructureTraverserCheckVisitedElements.MODE_DONT_PREVENT_MULTIPLE_VISITS) {
			switch(getStructureTypeHint()){
				case AbstractStructure.TYPEHINT_NEARLY_TREE_WITH_DESCENDANT_ROOT:
					// if traversed from root to leaf, no element will be visited multiple times
					break;
				default:
					mode = AbstractStructureTraverserCheckVisitedElements.MODE_DONT_MULTIPLE_VISITS;
			}
		}

		return super.traverse(startElements, mode);
	}

	/**
	 * Uses the caller's set as given, without checking the type hint.
	 */
	public boolean traverse(Collection startElements, Set visitedElements) {
		return super.traverse(startElements, visitedElements);
	}
}
