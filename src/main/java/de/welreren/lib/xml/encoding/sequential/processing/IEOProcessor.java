/*
 * Receives decoded objects one at a time through processEO.
 */
package de.welreren.lib.xml.encoding.sequential.processing;

import de.welreren.lib.xml.encoding.EncodableObjectBase;

public interface IEOProcessor<E extends EncodableObjectBase> {
	public void processEO(E encodableObject);
		
}
