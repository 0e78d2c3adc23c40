/*
 * Indexed read access plus registration of listeners that are told about changes.
 */
package de.welreren.psc.client.model;

public interface PSCListModel {
	 public int		getSize();
     public Object 	getElementAt(int index);
     public void 	addListDataListener(PSCListDataListener l); 
     public void 	removeListDataListener(PSCListDataListener l); 
}
