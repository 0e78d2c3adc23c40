/*
 * Callbacks a PSCListModel calls for changed, added and removed index ranges.
 */
package de.welreren.psc.client.model;

public interface PSCListDataListener {
	 public void 	contentsChanged(PSCListDataEvent e);
     public void 	intervalAdded(PSCListDataEvent e);
     public void 	intervalRemoved(PSCListDataEvent e);
}
