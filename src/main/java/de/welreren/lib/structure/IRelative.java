/*
 * Names one walk direction over parents and children, as backward and forward neighbours.
 */
package de.welreren.lib.structure;

import java.util.Collection;

public interface IRelative {
	public Collection getPrecessors(IStructureElement element);
	public Collection getSuccessors(IStructureElement element);
}
