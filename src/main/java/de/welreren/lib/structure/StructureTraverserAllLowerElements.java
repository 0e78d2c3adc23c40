package de.welreren.lib.structure;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

/**
 * A StructureTraverserAllLowerElements traverses a hierarchy of IStructureElements 
 * starting with some IStructureElements and handling each IStructureElement and 
 * their ancestors or descandandts only once. 
 * On traversal each given IStructureElements is visited, then its 
 * ancestors or children are visted. After each visit the supplied IStructureElementVisitor's is called.
 * If the IStructureElementVisitor's visit() method returns true the traversal is canceled.
 */ 

public class StructureTraverserAllLowerElements extends AbstractStructureTraverserCheckVisitedElements {
	
	/**
	 * Decides the direction: getPrecessors yields either the parents or the children.
	 */
	private final IRelative relative;

	public StructureTraverserAllLowerElements(AbstractStructure structure, IStructureElementVisitor visitor, IRelative relative) {
		super(structure, visitor);
		assert relative != null : "relative is null";
		this.relative = relative;
	}

	public boolean traverse(Collection startElements, boolean mode) {
		Set visitedElements = initializeVisitedElements(mode);
		return traverse(startElements, visitedElements);
	}

	/**
	 * One set is shared by all start elements, so elements under several of them are handled once.
	 * The first cancel stops the remaining start elements.
	 */
	public boolean traverse(Collection startElements, Set visitedElements) {
		boolean cancel = false;
		IStructureElement startElement;
		for (Iterator iterator = startElements.iterator(); !cancel && iterator.hasNext();) {
			startElement = (IStructureElement) iterator.next();
			cancel |= traverse(startElement, visitedElements);
		}
		return cancel;
	}

	/**
	 * Depth first, with each element visited before its precessors. Recursion depth grows with the
	 * longest path followed.
	 */
	private boolean traverse(IStructureElement startElement, Set visitedElements) {
		boolean cancled = false;
		boolean isToVisit = isToVisit(startElement, visitedElements);
		if (isToVisit) {	//	< preventing multiple visits
			// A true result from the visitor cancels, so this element's precessors are skipped.
			cancled |= visit(startElement);
			IStructureElement precessor; 
			Iterator iterator = relative.getPrecessors(startElement).iterator();
			for (; !cancled && iterator.hasNext();) {
				precessor = (IStructureElement) iterator.next();
				cancled |= traverse(precessor, visitedElements);
			}
		}
		return cancled;
	}
}
