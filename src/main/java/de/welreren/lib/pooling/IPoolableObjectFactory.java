/*
 * Creates and disposes of the elements that a Pool hands out.
 */
package de.welreren.lib.pooling;

public interface IPoolableObjectFactory <E>{
	public E createPoolElement();
	public void destroyPoolElement(E o);
}
