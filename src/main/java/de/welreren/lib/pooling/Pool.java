/*
 * Reuses objects made by a factory. acquireObject takes an idle object, or makes a new one when
 * none is idle, and records it as in use. releaseObject moves it back to the idle list, and
 * destroy passes every object, idle or in use, to the factory for disposal. acquireObject,
 * releaseObject, destroy and poolsize all lock the pool, so the two lists change together. Nothing
 * limits how many objects are created.
 */
package de.welreren.lib.pooling;

import com.velrevia.lib.logging.ILogger;
import com.velrevia.lib.logging.Logger;

import java.util.Iterator;
import java.util.LinkedList;

public class Pool<E> {
	private static final ILogger logger = Logger.getLogger(Pool.class);
	
	
	
	public Pool(IPoolableObjectFactory<E> elementFactory) {
		this.elementFactory = elementFactory;
	}
	
	public synchronized E acquireObject(){
		E e;
		if (availableElements.size() > 0){
			e = availableElements.removeFirst();
		} else {
			e = elementFactory.createPoolElement();
		}
		
		occupiedElements.add(e);
		
		return e;
	}

	
	
	/**
	 * Matching is by identity, not equals, and the whole in-use list is scanned; an object this
	 * pool did not hand out is only logged.
	 */
	public synchronized void releaseObject(E e2release) {
		E e;
		boolean found = false;
		Iterator<E> it = occupiedElements.iterator();
		while (it.hasNext()){
			e = it.next();
			if (e2release == e){
				it.remove();
				found = true;
			}
		}
		
		if (found){
			availableElements.add(e2release);
		} else {
			logger.error("Attempt to release a \"alien\" object. The object to release was not allocated from this pool.");
		}
	}

	
	public synchronized void destroy(){
		Iterator<E> it = availableElements.iterator();
		while (it.hasNext()){
			E e = it.next();
			elementFactory.destroyPoolElement(e);
		}
		availableElements.clear();
		
		it = occupiedElements.iterator();
		while (it.hasNext()){
			E e = it.next();
			elementFactory.destroyPoolElement(e);
		}
		occupiedElements.clear();
	}
	
	public synchronized int poolsize(){
		return availableElements.size() + occupiedElements.size(); 
	}
	
	private final LinkedList<E> availableElements = new LinkedList<E>();
	private final LinkedList<E> occupiedElements = new LinkedList<E>();
	private final IPoolableObjectFactory<E> elementFactory;
}
