/*
 * Visitor that never matches; one shared instance suffices because it holds no state.
 */
package de.welreren.lib.structure;

public class NOPVisitor implements IStructureElementVisitor {
	
	public static final NOPVisitor INSTANCE = new NOPVisitor(); 
	
	public boolean visit(IStructureElement element) {
		return false;
	}
}
